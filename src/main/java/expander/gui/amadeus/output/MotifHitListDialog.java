package expander.gui.amadeus.output;

import amadeus.genesData.expression.GenesExpressionData;
import amadeus.genesData.expression.GenesMultExpressionData;
import amadeus.genesData.sequence.GenesSeqData;
import amadeus.gui.AmadeusGui;
import amadeus.hitlist.Hit;
import amadeus.hitlist.HitList;
import amadeus.io.AmadeusInputHandler.DataType;
import amadeus.score.CwmEnrichmentScore;
import amadeus.score.ModuleMultExprScoreFuncEnum;
import amadeus.score.MultExprScoreFuncEnum;
import amadeus.score.ScoreSugg;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.gui.display.expTable.GradientColorMethod;
import edu.tau.compbio.gui.display.expTable.MatrixDataViewer;
import edu.tau.compbio.interaction.view.expression.MultipleChartMainPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * Display the hit_list of a motif/module, marking genes that overlap with the CWM.
 * Conditioning to gene expression is displayed if it is available. 
 */
public class MotifHitListDialog extends ChildDialog
{
	private int m_orgId;
	private int m_motifId;
	
	static private final int GENE_ID_WIDTH = 20;
	static private final int GENE_LLID_WIDTH = 8;
	static private final int GENE_SYM_WIDTH = 15;
	static private final int GENE_EXPR_WIDTH = 5;
	static private final int GENE_BG_TAR_WIDTH = 6; // for "Target" string
	static private final int GENE_CWM_WIDTH = 5;

	/**
	 * Builds the dialog. dataType must be one of the four handled types, because only those assign
	 * the header. When multExprData is given together with scoreSugg, dataType must be MULT_EXPR
	 * so that the CWM info and overlap set below are filled in.
	 */
	public MotifHitListDialog(AmadeusDialog parent, DataType dataType, boolean modulesDialog,
			ScoreSugg scoreSugg, int motifId,	
			int organismId, GenesSeqData genesData, GenesExpressionData SingleExprData,
			GenesMultExpressionData multExprData, ArrayList<Integer> hitArrayList)
	{
		super(parent);
		
		JLabel header= null;
		JPanel hitListPanel = new JPanel();
		m_orgId = organismId;
		m_motifId = motifId;
		
		Container c = this.getContentPane();
		// Without a score suggestion there is no hit list; bgCover is then 0 and the text area is
		// empty.
		HitList hitList = (scoreSugg == null)? null : scoreSugg.getHitList();
		int bgCover = (hitList == null)? 0 : hitList.getBgCoverage();
		
		// a vector of the names of all hit genes (in background/training set)
		Vector<String> bgSet = new Vector<String>(bgCover);
		
		// used only in case of CWM-enrichment score
		CwmEnrichmentScore.Info cwmEnrichScoreInfo = null;
		Set<Integer> cwmOverlapGenes = null;
		
		// the hit-list panel is added to the dialog either directly,
		// or within a split-pane
		hitListPanel.setLayout(new BoxLayout(hitListPanel, BoxLayout.Y_AXIS));
		hitListPanel.setBackground(AmadeusGui.BG_COLOR);
		c.setBackground(AmadeusGui.BG_COLOR);
		
		// set the title strings (which fields from gene-data in displayed)
		if (dataType.equals(DataType.PBM_DATA)){
			// Header and rows use the same width constants, so in the fixed font the titles sit
			// above their columns.
			Object strs[] = {"Kmer rank","BG/Target-set"};
			header = new JLabel(String.format("%-"+GENE_ID_WIDTH+"s %-"+GENE_BG_TAR_WIDTH+"s",strs));
		}
		else if (dataType.equals(DataType.TARGET_SET)) {
			Object strs[] = {"Ensembl-id","Entrez-id","Symbol","BG/Target-set"};
			header = new JLabel(String.format("%-"+GENE_ID_WIDTH+"s %-"+GENE_LLID_WIDTH+
					"s %-"+GENE_SYM_WIDTH+"s %-"+GENE_BG_TAR_WIDTH+"s",strs));
		} else if (dataType.equals(DataType.EXPR_OR_CHIP)) {
			Object strs[] = {"Ensembl-id","Entrez-id","Symbol","Expression"};
			header = new JLabel(String.format("%-"+GENE_ID_WIDTH+"s %-"+GENE_LLID_WIDTH+
					"s %-"+GENE_SYM_WIDTH+"s %-"+GENE_EXPR_WIDTH+"s",strs)); 
		} else if (dataType.equals(DataType.MULT_EXPR)) {
			
			Object strs[] = {"Ensembl-id","Entrez-id","Symbol","CWM"};
			header = new JLabel(String.format("%-"+GENE_ID_WIDTH+"s %-"+GENE_LLID_WIDTH+
					"s %-"+GENE_SYM_WIDTH+"s %-"+GENE_CWM_WIDTH+"s",strs)); 
			
			// if coming from CWM-enrichment score, get the genes that overlap the motif
			// from the evaluation object (if it exists, could be null for the motif's page)
			if (scoreSugg != null){
				// The function id is an enum ordinal, and motifs and modules number their score
				// functions with different enums.
				if (modulesDialog == false)
					cwmEnrichScoreInfo = (CwmEnrichmentScore.Info)scoreSugg.getScoreInfoByFuncId(MultExprScoreFuncEnum.Cwm_Enrichment.ordinal());
				else // moduels dialog
					cwmEnrichScoreInfo = (CwmEnrichmentScore.Info)scoreSugg.getScoreInfoByFuncId(ModuleMultExprScoreFuncEnum.Cwm_Enrichment.ordinal());
				
				// Holds promoter indices, matched against Hit.getPromoterIdx in createText.
				cwmOverlapGenes = cwmEnrichScoreInfo != null ? cwmEnrichScoreInfo.getClusterHitListGenes() : null;
			}	
		}
		header.setBackground(AmadeusGui.BG_COLOR);
		header.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		header.setFont(new Font(AmadeusGui.FIXED_FONT_NAME,Font.BOLD,14));
		
		// create the text area with the hit list info
		JTextArea textArea = new JTextArea(createText(hitList, dataType,
				genesData, SingleExprData, cwmOverlapGenes, bgSet, hitArrayList));
		textArea.setFont(new Font(AmadeusGui.FIXED_FONT_NAME,Font.BOLD,14));
		JScrollPane scrollPane = new JScrollPane(textArea,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS ,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		textArea.setEditable(false);
		// Matching the header width keeps the list as wide as its column titles.
		scrollPane.setPreferredSize(new Dimension(header.getPreferredSize().width,160));
		
		// add the hit list information
		hitListPanel.add(header);
		hitListPanel.add(scrollPane);
		
		// add to the dialog the complete hit-list panel
		if (multExprData == null){
			c.add(hitListPanel);
		}else{
			
			// expression data is available, create split panel
			JSplitPane splitMainPane = null;
			
			// if a module with CWM info was selected, also display the CWM hits
			if (cwmEnrichScoreInfo != null){
				
				// get the vectors with the genes in BG, and in cluster
				Vector<String> inputSets[] = new Vector[2];
				inputSets[0] = bgSet;
			
				Iterator<Integer> overlapIter = cwmOverlapGenes.iterator();
				Vector<String> overlapSet = new Vector<String>(cwmOverlapGenes.size());
				while(overlapIter.hasNext())
					overlapSet.add(genesData.getGeneName(overlapIter.next()));
				inputSets[1] = overlapSet;

				// get the lables for the sets
				String[] setsLabels = new String[2];
				setsLabels[0] = "All Targets (" + inputSets[0].size() + ")";
				setsLabels[1] = "Cwm Targets (" + inputSets[1].size() + ")";
				
				MultipleChartMainPanel expGraphPanel = new MultipleChartMainPanel(null,
						multExprData.getDataMatrix(),inputSets, setsLabels);
				
				// now add the cwm matrix beside the expression graphs
				MatrixData cwmMatrixData = cwmEnrichScoreInfo.getCwm().getMatrixData();
				SimpleMatrixDataViewer cwmViewer = new SimpleMatrixDataViewer(null);
				cwmViewer.setImageDir("/pics/SimpleMatrixDataViewer/images");
				cwmViewer.setShowToolBarFlag(false);
				cwmViewer.setDrawSeriesLabelsFlag(false);
				cwmViewer.setColorScaleLoc(MatrixDataViewer.ColorScaleLocation.NONE);
				// CWM values are coloured on a yellow-to-blue scale over the range -1 to 1.
				cwmViewer.getColorLookupTable().addGradientColor("CWM",220,-1.0f,1.0f,GradientColorMethod.YELLOW_BLUE);
				cwmViewer.setMatrix(cwmMatrixData,220);
				cwmViewer.setTopMargins(100);
				cwmViewer.setSideMargins(30);
				
				JSplitPane expressionPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
						cwmViewer, expGraphPanel);
				expressionPane.setDividerLocation(expressionPane.getPreferredSize().width/2);
				splitMainPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
						hitListPanel, expressionPane); 
				
			} else{ 
				// a panel for only displaying the datatable
				Vector<String> inputSets[] = new Vector[1];
				inputSets[0] = bgSet;
			
				String[] setsLabels = new String[1];
				setsLabels[0] = "All Targets";
				
				MultipleChartMainPanel expGraphPanel = new MultipleChartMainPanel(null,
						multExprData.getDataMatrix(),inputSets, setsLabels);
				// join
				splitMainPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
						hitListPanel, expGraphPanel);				
			}
	
			splitMainPane.setDividerLocation(splitMainPane.getPreferredSize().width/4);
			c.add(splitMainPane);
		}
		
		// pack() runs first; setSize then overrides the packed size when expression charts are
		// shown.
		pack();
		// if expression data is available, give it more space in the dialog 
		if (multExprData != null){
			this.setSize(600,400);
		}
	
	}
	
	/**
	 * create the hit-list text to add to the gui.
	 * basically creates the tabular text, with the lines sorted by target status,
	 * expression value or overlap with the CWM
	 * @param o_set collects the names of the hit genes
	 * @return the hit-list text
	 */
	private String createText(HitList hitList, DataType dataType, GenesSeqData genesData,
			GenesExpressionData exprData, Set<Integer> cwmOverlapGenes,	Vector<String> o_set,
			ArrayList<Integer> hitArrayList) 
	{
		
		// bgSet stays empty in this case.
		if (hitList == null)
			return "";
		
		String ret = "";
		Object linesAndVals[][] = new Object[hitList.getBgCoverage()][2];
		int prevGeneIdx = -1;
		int currGeneIdx = -1;
		
		int orderedInd = 0;
		String geneName, geneLlid, geneSymbol;
		HashSet llids = new HashSet(10000); 
		Iterator hitsIter = hitArrayList.iterator();

		while (orderedInd != linesAndVals.length && hitsIter.hasNext()){
			
			int hit = ((Integer)hitsIter.next()).intValue();

			// Only consecutive hits are merged. Hits of one gene must be adjacent, or the gene is
			// listed again: promoter indices 3,3,5,3 give rows 3, 5, 3.
			currGeneIdx = Hit.getPromoterIdx(hit);
			
			if (currGeneIdx != prevGeneIdx)
			{
				geneName = genesData.getGeneName(currGeneIdx);
				geneLlid = genesData.getGeneLlid(currGeneIdx);
				geneSymbol = genesData.getGeneSymbol(currGeneIdx);
				
				if (dataType.equals(DataType.PBM_DATA))
				{
					String valStr = (Hit.getTarFlag(hit) == 1)? "Target" : "Bg";
					// The sort key is 1.0 for targets and 0.0 for background, so targets come
					// first.
					linesAndVals[orderedInd][0] = new Double(Hit.getTarFlag(hit));
					Object strs[] = {geneName,valStr};
					linesAndVals[orderedInd][1] = String.format("%-" + GENE_ID_WIDTH + "s %-" +
						GENE_BG_TAR_WIDTH + "s",strs);
				}
				else if (dataType.equals(DataType.TARGET_SET))
				{
					String valStr = (Hit.getTarFlag(hit) == 1)? "Target" : "Bg";
					linesAndVals[orderedInd][0] = new Double(Hit.getTarFlag(hit));
					Object strs[] = {geneName,geneLlid,geneSymbol,valStr};
					// For example "%-20s %-8s %-15s %-6s" pads each field on the right, making a
					// row at least 20+1+8+1+15+1+6 = 52 characters.
					linesAndVals[orderedInd][1] = String.format("%-" + GENE_ID_WIDTH + "s %-" +
							GENE_LLID_WIDTH + "s %-" + GENE_SYM_WIDTH + "s %-" + GENE_BG_TAR_WIDTH + "s",strs);
					
				}
				else if (dataType.equals(DataType.EXPR_OR_CHIP))
				{
					linesAndVals[orderedInd][0] = new Double(exprData.getGeneValue(currGeneIdx));
					Object strs[] = {geneName,geneLlid,geneSymbol,exprData.getGeneValue(currGeneIdx)};
					linesAndVals[orderedInd][1] = String.format("%-" + GENE_ID_WIDTH + "s %-" +
							GENE_LLID_WIDTH + "s %-" + GENE_SYM_WIDTH + "s %-6.2f",strs); 				
				}
				else if (dataType.equals(DataType.MULT_EXPR))
				{
					String valStr = "-";
					// Without an overlap set, every key is 0 and "-" is shown, so the hit order is
					// kept.
					linesAndVals[orderedInd][0] = 0.0;
					if (cwmOverlapGenes != null){
						valStr = (cwmOverlapGenes.contains(currGeneIdx))? "1" : "0";
						linesAndVals[orderedInd][0] = (cwmOverlapGenes.contains(currGeneIdx))? 1.0 : 0.0;
					}
					Object strs[] = {geneName,geneLlid,geneSymbol,valStr};
					linesAndVals[orderedInd][1] = String.format("%-" + GENE_ID_WIDTH + "s %-" +
							GENE_LLID_WIDTH + "s %-" + GENE_SYM_WIDTH + "s %-" + GENE_CWM_WIDTH + "s",strs); 				
				}
	
				
				if ((geneLlid != null) && (geneLlid.length() > 0)){
					llids.add(geneLlid);
				}
				
				// will contain the names of the genes in bg list
				o_set.add(geneName);
				prevGeneIdx = currGeneIdx;
				++orderedInd;
				
			}
	
		}
		
		// sort by bg/target status, expression value, or by overlap/dis-overlap with cwm
		Arrays.sort(linesAndVals, new Comparator<Object[]>(){

			public int compare(Object[] o1, Object[] o2) {
			
				if ((Double)o1[0] > (Double)o2[0])
					return -1;
				if ((Double)o1[0] < (Double)o2[0])
					return 1;
				
				return 0;
			}
			
		});
		
		// Lines are joined with newlines and no trailing newline.
		for (int i=0;i<linesAndVals.length;++i){
			ret += (String)linesAndVals[i][1];
			if (i != linesAndVals.length-1){
				ret += "\n";
			}
		}
	
		return ret;
	}

	public int getOrganismId() {
		return m_orgId;
	}


	public int getMotifId() {
		return m_motifId;
	}
}
