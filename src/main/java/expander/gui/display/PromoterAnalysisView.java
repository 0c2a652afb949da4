/*
 * Shows promoter-analysis enrichment results as a table of gene sets and their enriched factors,
 * and opens binding-site viewer frames for a chosen set. The toolbar button opens a dialog that
 * lists this view's enrichment sub-view titles. On OK, the chosen title is mapped to its set
 * index. Promoters are then built for that set's genes, with hit positions of each enriched factor
 * added as binding sites, and are shown in a new PromoterViewFrame. Every frame opened this way is
 * remembered and disposed when the view closes. The used-color counter is static, so all instances
 * share it.
 */
package expander.gui.display;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.Promoter;
import edu.tau.compbio.ds.Sequence;
import edu.tau.compbio.gui.display.PromoterViewFrame;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.io.PrimaSeqFileReader;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.RefCountHashtable;
import edu.tau.compbio.util.StringOps;

import expander.ds.OrganismInfo;
import expander.ds.PromoterAnalSol;
import expander.gui.dialog.EnrichmentSolAssocViewDlg;
import expander.operations.GeneSetsOp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

public class PromoterAnalysisView extends EnrichmentView
{
	/**
	 * Column order must match the order in which createEnrichmentTable fills each row; this set
	 * adds the corrected p-value column used when the solution reports corrected p-values.
	 */
	protected static final String[] COL_TITLES_CORRECT = 
		new String[] { "Set", "Enriched with", "#genes",  "Empirical p-Value", "Corrected p-Value", "Enrichment factor", "Gene List"};
	protected static final String[] COL_TITLES_NO_CORRECT = 
		new String[] { "Set", "Enriched with", "#genes",  "Empirical p-Value", "Enrichment factor", "Gene List"};
	
	
	/**
	 * The colors used by promoter views belonging to promoter analysis objects
	 * will be numbered from this index.
	 */
	private static int numOfUsedColors = 0;
	/**
	 * May be null; then promoters get neither a sequence nor a gene symbol.
	 */
	private PrimaSeqFileReader seqReader;

	/**
	 * list of frames with open promoter view displays
	 */
	private ArrayList promViewFrames;
	
	/**
	 * 
	 * @param owner
	 */
	public PromoterAnalysisView(JFrame owner, PromoterAnalSol sol, 
			OrganismInfo orgInfo, PrimaSeqFileReader seqReader, boolean commonYScale, boolean showDiagrams) 
	{
		super(owner,sol,orgInfo,commonYScale,showDiagrams);
		this.seqReader = seqReader;
		// Filled by displayBindingSites(Vector) and emptied of live windows by onClose.
		promViewFrames = new ArrayList();
	}
	
	
	protected void initView() 
	{
		super.initView();
				
	}
	
	/**
	 * 
	 * @return
	 */
	protected JToolBar createToolBar()
	{
		JToolBar res = new JToolBar();
		
		// A relative path, so the icon is looked up against the process working directory.
		String imageIconsLoc = "./images/";
		
			JButton viewBSsBtn = (JButton)res.add(new JButton
					(new ImageIcon(imageIconsLoc + "viewTFBSs.gif")));
			viewBSsBtn.setToolTipText("View Binding Sites");
			viewBSsBtn.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					onActionShowTFBSs();
				}
				
			});						
		
		
		return res;
	}


	/**
	 * Without a dialog listener nothing happens, because closing the dialog depends on the
	 * listener's dialog stack.
	 */
	private void onActionShowTFBSs()
	{
		if (dlgListener == null) return;
		
		ActionListener al = new ActionListener()
			{
				public void actionPerformed(ActionEvent e) 
				{
					String op = e.getActionCommand();
					
					// The dialog is taken from the top of the listener's stack rather than
					// captured, so it must have been registered with dlgOpened before the user can
					// press a button.
					EnrichmentSolAssocViewDlg dlg = 
						(EnrichmentSolAssocViewDlg)dlgListener.getTopStackDlg();
					
					if (op.equals("Cancel")) 
					{
						dlgListener.dlgClosed(dlg);
						dlg.dispose();
					}
					
					if (op.equals("OK"))
					{
						// Invalid input returns early and leaves the dialog open for correction.
						if (!dlg.validateInput()) return;
						dlg.getSelectedSolName();
						String setName = dlg.getSelectedSetName();
						dlg.getSelectedSolKey();

						dlgListener.dlgClosed(dlg);
						dlg.dispose();
						
						
						
						getViewByTitle(setName);
						
						// The overload taking a title resolves it to the set index itself.
						displayBindingSites(setName);
			
					}
				}
			};
		
		// Only this one solution is offered; the single row of set names holds the titles of this
		// view's enrichment sub-views.
		String[] promAnalSolNames = new String[]{getName()};
		String[] promAnalSolKeys = new String[]{sol.getKey()};
		String[][] setNames = new String[][]{getEnrichmentViewTitles()};
		
				
		EnrichmentSolAssocViewDlg dlg = new EnrichmentSolAssocViewDlg(ownerFrame, "View binding sites", 
				promAnalSolNames, promAnalSolKeys, setNames, promAnalSolNames[0], al);
		
		/**
		 * to handle dialog closure
		 */
		dlgListener.dlgOpened(dlg);
		
		// Shown only after registration with the listener, so the OK and Cancel handlers can find
		// it on the stack.
		dlg.pack();
		dlg.setLocationRelativeTo(this);
		dlg.show();
					
	}	
	
	
		
	/**
	 * Maps a sub-view title to its set index, builds that set's promoters with binding sites, and
	 * opens a viewer for them.
	 */
	public void displayBindingSites(String viewTitle)  
	{
		SingleEnrichmentView relevantView = 
			getViewByTitle(viewTitle);
		
		int setInd = relevantView.getSetInd();
		Vector proms = createPromsList(setInd);
		displayBindingSites(proms);

	}


	/**
	 * 
	 * @param setInd
	 * @return
	 */
	private Vector createPromsList(int setInd) 
	{
		// The hash and the returned vector hold the same Promoter objects, so binding sites added
		// through the hash later appear in the returned list.
		Hashtable promsHash = new Hashtable();
		Vector res = new Vector();
		
		int analRangeStart = ((PromoterAnalSol)sol).getRangeStart();
		int analRangeEnd = ((PromoterAnalSol)sol).getRangeEnd();
		AbstractList geneIDs = baseSets.getSet(setInd).getGeneIds();
		
		/*
		 *  Now create a hashtable of promoters, then use it in the next stage 
		 *  (getting TFBS)
		 */
		
		/*
		 * Note: Insert a parameter for the binding sites view maximum scanned promoter length
		 *
		 */
		Hashtable geneIDsToSeqHash = null;
		// Sequences are read only for short ranges, e.g. start -1000 and end 200 give 1200, which
		// is read; longer ranges leave every promoter without a sequence but still get sites.
		if (seqReader != null && analRangeEnd-analRangeStart <= 4000) 
		{//TODO use a constant or a property for promoter length to show
			//TODO handle exception
			geneIDsToSeqHash = seqReader.getSeqs(geneIDs, analRangeStart, analRangeEnd);
		}
		
		System.out.print("SeqReader has finished reading\n");
		
		int numOfProms = geneIDs.size();

		for (int i = 0 ; i < numOfProms; i++)
		{
			// The string form is the key, and it must equal the string form of the enrichment gene
			// IDs looked up below.
			String id_i =  geneIDs.get(i).toString();
			Sequence seq_i = null;
			if (geneIDsToSeqHash != null) 
			{
				seq_i = (Sequence)geneIDsToSeqHash.get(id_i);
				System.out.print((i+1) + ") Added seq of id_i to hash\n");
			}
			Promoter prom_i = new Promoter
				(id_i, seq_i, analRangeStart, analRangeEnd);
			if (seqReader != null) 
			{
				prom_i.setSymbol(seqReader.getSymbol(id_i));
			}
			res.add(prom_i);
			promsHash.put(id_i, prom_i);
		}
		
		
		/*
		 *  Add promoter binding sites by getting enriched via PWM for this set.
		 *  For each PWM get the list of hits in the promoters.
		 *  TODO - move to promoter Analysis sol:
		 *  create a hash table of PWM lengths indexed by (i.e. mapped to by pwm name)
		 */
		EnrichmentResult enrichment = enrichments.get(setInd);
		int numOfEnrichedTFs = enrichment.sizeCategories();
		for (int i = 0 ; i < numOfEnrichedTFs; i++)
		{
			String TFName = enrichment.getCategory(i);
			// A negative length marks a factor whose PWM length is unknown.
			int pwmLength = ((PromoterAnalSol)sol).getPWMLength(TFName);
			// TFs with an unknown PWM length are skipped
			if (pwmLength < 0  ) 
				continue;
			
			Set enrichmentGenes = enrichment.getGeneIds(i);
			Object[] enrichmentGenesArr = enrichmentGenes.toArray();
			for (int j = 0; j < enrichmentGenesArr.length; j++)
			{
				String geneID = enrichmentGenesArr[j].toString();
				Promoter prom = (Promoter)promsHash.get(geneID);
				
				int[] hitLocs = ((PromoterAnalSol)sol).getHitsStartPoints(geneID, TFName);
				if (hitLocs == null) continue;
				
				for (int hitsIter = 0; hitsIter < hitLocs.length; hitsIter ++)
				{
					// The site end is inclusive, so a hit starting at 120 with a PWM of length 8
					// spans 120 to 127.
					prom.addTFBS(hitLocs[hitsIter], hitLocs[hitsIter]+pwmLength-1, 
							TFName, true);
				}
			}
		}
		
		return res;
	}

	/**
	 * Builds one row per pair of set and enriched category, across all sets in order.
	 */
	protected SortableTablePanel createEnrichmentTable() 
	{
			
		String[] titles = COL_TITLES_CORRECT; 
		
		IOStorage input = sol.getOpInput();
		// The correction method only decides which value fills the corrected column: q-values for
		// FDR, otherwise corrected p-values.
		MultipleTestingCorrection mtc = 
			(MultipleTestingCorrection)input.getVal(GeneSetsOp.MULT_TESTS_CORRECTION_INPUT);
		// The title set is picked here so its length matches the number of cells each row fills.
		boolean mtcUsed = sol.arePValsCorrected();
		if (!mtcUsed) 
			titles = COL_TITLES_NO_CORRECT;
		
		
		int numOfSets = enrichments.size();
		ArrayList<Object[]> allRows = new ArrayList<Object[]>();
		
		for (int setInd = 0 ; setInd < numOfSets; setInd ++)
		{
			EnrichmentResult enrichment = enrichments.get(setInd);
			GeneSet set = baseSets.getSet(setInd);
			String setName = set.getName();			
			AbstractList catNames = enrichment.getCategories();
			int numOfCats = catNames.size();
			for (int j = 0; j < numOfCats; j++)
			{
				int col = 0;
				// The col counter advances once per filled cell, so the optional corrected column
				// shifts the later cells right by one.
				Object[] row = new Object[titles.length];
				row[col ++] = setName;
				String catName = catNames.get(j).toString();
				row[col ++] = catName;
				Set<String> geneIDs = enrichment.getGeneIds(j);
				int numOfGenes = geneIDs.size();
				row[col ++] = numOfGenes;
				/*
				 * To be changed to a relevant no of decimal places.
				 * Float conversion used to extract meaningful information from number.
				 */
				row[col ++] = new Float(StringOps.floatToStr((float)
						enrichment.getRawPValue(j),3));
				if (mtcUsed)
				{
					if (mtc == MultipleTestingCorrection.FDR) 
						row[col ++] = new Double(StringOps.doubleToStr(
								enrichment.getQValue(j),3));
					else
						row[col ++] = new Double(StringOps.doubleToStr(
								enrichment.getPValue(j), 3));
				}
				// Values are rounded to three decimals through a string and parsed back, so the
				// cell holds a number rather than text.
				row[col ++] = new Float(StringOps.floatToStr((float)
						enrichment.getEnrichmentFactor(j),3));
				// Built as "SYM1(120,455), SYM2(30)": each gene's symbol followed by the start
				// points of this factor's hits in it.
				String genesList = "";
				for (String nextGene: geneIDs)
				{
					if (!genesList.equals("")) 
					{
						genesList += ", ";
					}
					String symbol = set.getGeneSymbol(nextGene);
					genesList += symbol + "(";
					
					int[] hitsPos = ((PromoterAnalSol)sol).getHitsStartPoints(nextGene, catName);
					for (int i = 0; i < hitsPos.length; i++)
					{
						if (i > 0) 
							genesList += ",";
						genesList += hitsPos[i];
						
					}
					
					genesList += ")";
				}
				
				row[col ++] = genesList;

				allRows.add(row);
			}
			
		}
		
		// Rows are gathered in a list first because the total count is known only after every set
		// has been scanned.
		Object[][] data = new Object[allRows.size()][];
		for (int i = 0; i< data.length; i++)
			data[i] = allRows.get(i);
		
		//TODO Perhaps it should be of PromoterAnalysisSol type.
		return new SortableTablePanel(titles, data,null,-1,true);
	}

	

	
	public void displayBindingSites(Vector inPromoters)
	{
		// A null list opens no window.
		if (inPromoters == null) return;

		try
		{
			URL url = new File ("./").toURL();
			// The frame gets this view's shared color table and the working directory as its base
			// URL.
			PromoterViewFrame frame = new PromoterViewFrame("TFBS View", 
					inPromoters, colorTable, url);
			// Kept so that onClose can dispose it.
			promViewFrames.add(frame);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
		catch (OutOfMemoryError oome)
		{
			oome.printStackTrace();
			// Only a message is shown; the view stays open.
			JOptionPane.showMessageDialog(getParent(), "Failed updateing view, not enough memory");
		}
	}
	
	public void onClose()
	{
		// Disposes every binding-site frame this view opened before the superclass closes the view
		// itself.
		int extFramesCount = promViewFrames.size();
		for (int i = 0; i < extFramesCount; i ++)
		{
			Object frame_i = promViewFrames.get(i);
			if (frame_i != null) ((JFrame)frame_i).dispose();
		}
		super.onClose();
	}

	/**
	 * @return the colorTable
	 */
	public RefCountHashtable getColorTable() 
	{
		// The same table is passed to every binding-site frame, so colors stay consistent across
		// them.
		return colorTable;
	}


	
	/**
	 * @return the numOfUsedColors
	 */
	public int getNumOfUsedColors() 
	{
		// Static, so the value is shared by every instance of this class.
		return numOfUsedColors;
	}
	/**
	 * @param inval the numOfUsedColors to set
	 */
	public void setNumOfUsedColors(int inval) 
	{
		numOfUsedColors = inval;
	}
}
