/*
 * Dialog that shows, in pattern view, the expression profiles of one motif's hit-list CWM genes,
 * cut from the complete expression matrix. The constructor builds this sub-matrix, sets up a
 * SimpleMatrixDataViewer with some toolbar tools hidden, and sets its default color range from the
 * 5th and 95th percentiles of all expression values. setExpMatrixGenesOrder then labels each row
 * with its gene's score and symbol and orders the rows by descending score.
 */
package expander.gui.amadeus.output;

import amadeus.genesData.expression.GenesMultExpressionData;
import amadeus.score.CwmEnrichmentScore;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.expression.ds.AnnotationSupplier;
import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.gui.display.expTable.MatrixDataViewer;
import edu.tau.compbio.util.SortUtils;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A dialog that displays the expression profiles of genes in a motif hits that correspond to a coherent motif cluster (CWM)
 * for some selected motif.
 */
public class MotifExpressionPatternDialog  extends ChildDialog
{
	private int m_orgId;
	private int m_motifId;
	
	public MotifExpressionPatternDialog(AmadeusDialog parent, GenesMultExpressionData completeExprData, 
										CwmEnrichmentScore.Info motifCwmData, int motifId, int organismId)
	{
		super(parent);
		
		m_orgId = organismId;
		m_motifId = motifId;
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
		
		MatrixData exprMatrixData = motifCwmData.getHitListCwmGenesExpressionMatrix(completeExprData.getDataMatrix());
		SimpleMatrixDataViewer matrixViewer = new SimpleMatrixDataViewer(null);
		
		matrixViewer.setImageDir("/pics/SimpleMatrixDataViewer/images/");
		matrixViewer.hideToolbarItem(SimpleMatrixDataViewer.ToolBarItem.EXT_VALS_TOOL);
		matrixViewer.hideToolbarItem(SimpleMatrixDataViewer.ToolBarItem.VALS_RANGE_TOOL);
		matrixViewer.hideToolbarItem(SimpleMatrixDataViewer.ToolBarItem.FIT_FRAME_TOOL);
		// Series labels are drawn only when the complete expression data has series names.
		matrixViewer.setDrawSeriesLabelsFlag(completeExprData.getSeriesNames()!=null);
		matrixViewer.setColorScaleLoc(MatrixDataViewer.ColorScaleLocation.NONE);
		matrixViewer.setAutocomputeGaps(true);
		matrixViewer.setVerticalSeriesLevels(3);
		matrixViewer.setVerticalSeriesGap(16);
		matrixViewer.setViewMode(MatrixDataViewer.ViewMode.PATTERN);

		matrixViewer.setMatrix(exprMatrixData, SimpleMatrixDataViewer.DefaultColorType.CUSTOM.getIndex());
		
		float percBot = completeExprData.getExpressionValuesPercentile(5);
		float percTop = completeExprData.getExpressionValuesPercentile(95);
		// Bounds are rounded outward: to one decimal when the 5th–95th percentile spread exceeds
		// 1, otherwise to three. For example, -1.234 and 2.567 give scale 10, so the bounds become
		// -1.3 and 2.6.
		float scale = (float)(percTop - percBot > 1.0 ? 10.0 : 1000.0);
		percBot = (float)Math.floor(percBot*scale)/scale;
		percTop = (float)Math.ceil(percTop*scale)/scale;
		matrixViewer.setDefaultBottomGEVal(percBot);
		matrixViewer.setDefaultTopGEVal(percTop);
		 
		setExpMatrixGenesOrder(exprMatrixData,matrixViewer,motifCwmData.getHitListCwmGeneNameScoreMap(completeExprData.getDataMatrix()));
		
		JToolBar toolBar = matrixViewer.getToolBar();
		// Capping the toolbar's maximum height at its preferred height keeps the vertical
		// BoxLayout from stretching it, so spare height goes to the viewer.
		toolBar.setMaximumSize(new Dimension(toolBar.getMaximumSize().width,toolBar.getPreferredSize().height));
		
		mainPanel.add(toolBar);
		mainPanel.add(matrixViewer);
		
		getContentPane().add(mainPanel);
		
		pack();
		
		// Calling setSize after pack replaces the packed size with a fixed 680x500.
		setSize(680,500);
	}
	
	/**
	 * Sets the expression data matrix viewer such that genes (rows) are sorted by descending score (using the given hashtable).
	 * 
	 * @param mat the expression matrix to set (to get genes)
	 * @param matViewer the matrix viewer to use for displaying
	 * @param geneScoreMap hashtable mapping gene name to its score
	 */
	private void setExpMatrixGenesOrder(MatrixData mat, SimpleMatrixDataViewer matViewer,
										Hashtable<String,Double> geneScoreMap)
	{
		int nGenes = mat.sizeProbes();
		double[] scores = new double[nGenes];
		int[] rows = new int[nGenes];
		
		// Declared final so the anonymous AnnotationSupplier below can read it.
		final Hashtable<String, String> annotatorHash = new Hashtable<String, String>(nGenes*2);
		
		for (int r=0; r<nGenes; r++)
		{
			String gName = mat.getProbeId(r);
			// Every probe id in mat must have an entry in geneScoreMap; a missing one makes get
			// return null and doubleValue throw a NullPointerException.
			scores[r] = geneScoreMap.get(gName).doubleValue();
			rows[r]=r;
			// The score is truncated toward zero to two decimals and followed by the gene symbol.
			// For example, 0.4567 becomes (int)45.67 = 45, giving 0.45.
			annotatorHash.put(gName,((int)(scores[r]*100)/100.0)+"   "+mat.getSymbol(r));
		}
		
		matViewer.setAnnotationSupplier( new AnnotationSupplier() 
		{ 
			
			public String getAnnotation(String id) 
			{
				return annotatorHash.get(id);
			}
				
		});
		
		matViewer.setGeneAnnotationConfig(SimpleMatrixDataViewer.GeneAnnotationConfig.PROBE_ANNOTATION);
		
		// rows is passed with scores so that it is permuted along with them. The loop below reads
		// it from the last index down, which gives the descending-score order this method is meant
		// to produce.
		SortUtils.quicksort(scores, 0, nGenes-1, rows);
		
		ArrayList<String> genesOrder = new ArrayList<String>(nGenes);
		
		for (int i=nGenes-1; i>=0; i--)
		{
			int r = rows[i];
			genesOrder.add(mat.getProbeId(r));
		}
		
		matViewer.setProbeOrder(0, genesOrder);
	}
	
	public int getOrganismId()
	{
		return m_orgId;
	}
	
	
	public int getMotifId()
	{
		return m_motifId;
	}
}
