/*
 * Builds a Swing tabbed pane whose tab 0 is a fixed output panel and whose later tabs each hold a
 * MotifsPanel for one set of motif results. Tabs added as final motifs also get a toolbar with an
 * organism combo box and buttons. The buttons' action commands carry the tab title, and
 * actionPerformed routes them to per-tab handlers. Each final tab gets an index into parallel
 * vectors that keep its phase output, score manager, per-organism promoters and TFBS names.
 * setMotifToHits must be called before the hit-list, TFBS-viewer and target-export handlers run,
 * since they read that map. clear() drops every tab but the output tab.
 */
package expander.gui.amadeus.output;

import amadeus.genesData.expression.GenesMultExpressionData;
import amadeus.genesData.sequence.GenesSeqData;
import amadeus.gui.AmadeusGui;
import amadeus.gui.output.ExpressionMatrixViewer;
import amadeus.gui.output.OutputPanel;
import amadeus.hitlist.Hit;
import amadeus.hitlist.HitList;
import amadeus.io.AmadeusInputHandler;
import amadeus.io.AmadeusInputHandler.DataType;
import amadeus.io.DbgLevel;
import amadeus.io.LogFileManager;
import amadeus.kmersTable.KmersTable;
import amadeus.motif.Motif;
import amadeus.phase.PhaseInputOutput;
import amadeus.score.AdvScoreSugg;
import amadeus.score.CwmEnrichmentScore;
import amadeus.score.ModuleScoreFunctionMgr;
import amadeus.score.ScoreFunctionMgr;
import amadeus.score.ScoreSugg;

import edu.tau.compbio.ds.Promoter;
import edu.tau.compbio.ds.Sequence;
import edu.tau.compbio.gui.display.PromoterViewFrame;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TabbedOutputPanel extends JPanel implements ActionListener
{
	/**
	 * Prefixes for action commands. The sender appends space-separated arguments: tab title, then
	 * motif id, then organism id. actionPerformed matches the prefix with startsWith and takes
	 * arguments with split(" "), so a tab title must be one word. No prefix here is a prefix of
	 * another, so the order of the checks does not matter.
	 */
	public final static String TFBS_VIEW_COMMAND = "TFBS_VIEW_AC", EXP_DAT_VIEW_COMMAND = "EXP_DATA_VIEW_AC", EXPORT_TARGETS_COMMAND = "EXPORT_TARGETS_AC", EXPORT_CLUSTERS_COMMAND = "EXPORT_CLUSTERS_AC", PRINT_RESULTS_COMMAND = "PRINT_RESULTS_AC", DISP_MOTIF_KMERS_COMMAND = "DISP_MOTIF_KMERS_AC", DISP_MOTIF_HITLIST_COMMAND = "DISP_MOTIF_HITLIST_AC", DISP_KNOWN_MOTIF_COMMAND = "DISP_KNOWN_MOTIF_AC", MOTIF_REVCOMP_COMMAND = "MOTIF_REVCOMP_AC", DISP_MOTIF_LOC_GRAPH = "DISP_MOTIF_LOC_GRAPH_AC", DISP_MOTIF_EXP_PAT = "DISP_MOTIF_EXP_PAT_AC";
	/**
	 * Alt-key mnemonics for the first nine tabs. Tabs from the tenth on get none, which the check
	 * in addMotifsTab enforces.
	 */
	private final static int[] m_shortcutKeys = {KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4, KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8, KeyEvent.VK_9};
	private AmadeusInputHandler m_amadeusInput;
	private JTabbedPane m_tabbedPane = null;

	/**
	 * Hands out the pane itself, typed only as a JComponent.
	 */
	public JComponent getM_tabbedPane()
	{
		return m_tabbedPane;
	}

	/**
	 * Always tab 0; clear() removes only the tabs after it.
	 */
	private OutputPanel m_outputPanel = null;
	/**
	 * Tab title to MotifsPanel for every motifs tab, final or not. The raw table stores Objects,
	 * so each lookup casts back to MotifsPanel.
	 */
	private Hashtable m_motifsPanels;
	/**
	 * Title to final-panel index; that index selects the entry in m_finalPhaseOutput,
	 * m_finalPanelsOrgsCombos, m_finalPanelsOrgsProms, m_finalTabsTFBSNames and
	 * m_finalScoreFuncMgr.
	 */
	private Hashtable<String, Integer> m_finalPanelsIdx;
	/**
	 * Number of final tabs so far, which is also the index the next final tab receives.
	 */
	private int m_nFinalPanels;
	/**
	 * Tabs in the pane including the output tab; since tabs are only appended, it is the index of
	 * the next tab.
	 */
	private int m_nTabs = 0;
	private Vector<PhaseInputOutput> m_finalPhaseOutput;
	private Vector<JComboBox> m_finalPanelsOrgsCombos;
	/**
	 * Per final tab, one slot per organism holding that organism's Promoter vector; a slot stays
	 * null until the TFBS viewer first opens for it.
	 */
	private Vector<Vector[]> m_finalPanelsOrgsProms;
	/**
	 * Per final tab, the TFBS names built on the first createTarPromoters call for that tab and
	 * shared by all its organisms.
	 */
	private Vector<String[]> m_finalTabsTFBSNames;
	/**
	 * Overwritten by each addMotifsTab call, so every viewer labels and indexes organisms with the
	 * names from the most recent tab.
	 */
	private String[] m_orgNames;
	private GenesMultExpressionData[] m_expData;
	private Vector<ScoreFunctionMgr> m_finalScoreFuncMgr;
	/**
	 * Title of the last tab added with displayStandardScores; setMotifsStandardScores updates that
	 * panel.
	 */
	private String m_motifPanelToUpdateId;
	private AmadeusDialog m_gui = null;

	/**
	 * Also pushes the new dialog into every panel already stored; panels created later receive it
	 * through addMotifsTab.
	 */
	public void setM_gui(AmadeusDialog m_gui){
		this.m_gui = m_gui;
		for (Object obj : this.m_motifsPanels.values()){
			((MotifsPanel)obj).setM_gui(m_gui);
		}
	}


	/**
	 * A single chooser, starting in the working directory, serves every save dialog.
	 */
	private JFileChooser m_browser = new JFileChooser(".");
	/**
	 * Set from the score manager of the last added tab. It hides the TFBS button and the p-value
	 * note, and it is passed to the target export.
	 */
	private boolean m_modulesMode;
	/**
	 * Motif consensus to the packed hit ints that the static Hit methods decode (target flag,
	 * promoter index, location).
	 */
	private Hashtable<String,ArrayList<Integer>> motifToHits;
	public TabbedOutputPanel(AmadeusDialog gui, AmadeusInputHandler amadeusInput)
	{
		m_amadeusInput = amadeusInput;
		m_gui = gui;
		m_nTabs = 0;
		m_tabbedPane = new JTabbedPane();
		setBackground(AmadeusGui.BG_COLOR);
		m_outputPanel = new OutputPanel();
		m_tabbedPane.addTab("<html><B>Output</B></html>", m_outputPanel);
		// Index 0 always lies within the shortcut array, so no bounds check is needed here.
		m_tabbedPane.setMnemonicAt(m_nTabs, m_shortcutKeys[m_nTabs]);
		m_nTabs++;
		m_motifsPanels = new Hashtable(10);
		m_nFinalPanels = 0;
		m_finalPanelsIdx = new Hashtable(3);
		m_finalPanelsOrgsProms = new Vector();
		m_finalPanelsOrgsCombos = new Vector();
		m_finalPhaseOutput = new Vector();
		m_finalScoreFuncMgr = new Vector<ScoreFunctionMgr>();
		m_finalTabsTFBSNames = new Vector<String[]>();
		add(m_tabbedPane);
	}
	
	// this function adds motifs panel to the tabbed panel.
	public void addMotifsTab(String title, PhaseInputOutput phaseOutput, String[] orgNames, 							 
							 KmersTable.LocationDistData[] locationDistData, GenesMultExpressionData[] expData,
							 ScoreFunctionMgr scoreFuncMgr, boolean displayAllScores, 
						     boolean displayStandardScores, boolean areFinalMotifs ) throws Exception
	{
		// Becomes true only for final tabs outside module mode, so only those tabs are selected
		// when added.
		boolean selectTab=false;
		m_modulesMode = scoreFuncMgr instanceof ModuleScoreFunctionMgr;
		m_orgNames = orgNames;
		m_expData = expData;
		// The expression-pattern option is on only for final tabs on MULT_EXPR data.
		MotifsPanel motifsPanel = new MotifsPanel(m_amadeusInput, m_gui, this, title, locationDistData, 
												  displayAllScores,  areFinalMotifs && m_amadeusInput.getDataType().equals(DataType.MULT_EXPR), displayStandardScores); 
		
		if (displayStandardScores)
				m_motifPanelToUpdateId = title;
		motifsPanel.setMotifs(phaseOutput, orgNames, scoreFuncMgr);
		// A repeated title replaces the earlier table entry while both tabs stay in the pane.
		m_motifsPanels.put(title, motifsPanel);		
		
		
		JPanel tabPanel;
		if (areFinalMotifs)
		{
			// Stored before m_nFinalPanels is incremented at the end of this branch, so the first
			// final tab gets index 0.
			m_finalPanelsIdx.put(title, m_nFinalPanels); // keep the index of final motif panel in the hash
			// A new holder whose fields point to the same motif, score and known-motif arrays as
			// the phase output.
			PhaseInputOutput copyOutput = new PhaseInputOutput();
			copyOutput.m_motifs = phaseOutput.m_motifs;
			copyOutput.m_scores = phaseOutput.m_scores;
			copyOutput.m_knownSimilarMotifs = phaseOutput.m_knownSimilarMotifs;
			m_finalPhaseOutput.add(copyOutput);
			m_finalScoreFuncMgr.add(scoreFuncMgr);
			// One null slot per organism; openTFBSViewer fills a slot on first use.
			m_finalPanelsOrgsProms.add(new Vector[m_orgNames.length]);
			// Placeholder that keeps this vector aligned with the final-panel index until
			// createTarPromoters sets the names.
			m_finalTabsTFBSNames.add(null);
			
			
			
			JPanel topPanel = new JPanel();
			topPanel.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.NONE;
            // organism combo box
			JComboBox orgsCombo = new JComboBox();
			// Items follow orgNames order, so the combo's selected index is the organism index
			// used with m_orgNames, m_expData and the input handler.
			for(int orgIdx=0;orgIdx<orgNames.length;orgIdx++)
				orgsCombo.addItem(orgNames[orgIdx]);
			// The vector's size equals m_nFinalPanels here, so this insert is an append.
			m_finalPanelsOrgsCombos.add(m_nFinalPanels,orgsCombo);
			
			// buttons
			JButton TFBSButton = new JButton("View TFBSs");
			TFBSButton.setActionCommand(TFBS_VIEW_COMMAND+" "+title);
            TFBSButton.addActionListener(this);
            TFBSButton.setFont(AmadeusGui.DISPLAY_FONT);
            
            JButton ExportTargetsButton = new JButton("Export targets");
			ExportTargetsButton.setActionCommand(EXPORT_TARGETS_COMMAND+" "+title);
            ExportTargetsButton.addActionListener(this);
            ExportTargetsButton.setFont(AmadeusGui.DISPLAY_FONT);
            

			orgsCombo.setFont(AmadeusGui.DISPLAY_FONT);
			topPanel.setBackground(AmadeusGui.BG_COLOR);
			// organism combo box
			c.insets = new Insets(5,1,5,1);
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.LINE_START;
			// For MULT_EXPR the combo spans two rows, because a second row of buttons is added
			// below.
			if (m_amadeusInput.getDataType().equals(DataType.MULT_EXPR))
			{
				c.gridheight = 2;
				c.ipady = 30;
			}
			topPanel.add(orgsCombo, c);
			// Reset so that later components take one row with no extra height.
			c.gridheight = 1;
			c.ipady = 0;
			c.gridx++;
			// In module mode the TFBS button is left out and Export targets moves into column 1.
			if (!m_modulesMode)
			{
				topPanel.add(TFBSButton, c);
				c.gridx++;
				selectTab = true;
			}
			topPanel.add(ExportTargetsButton, c);
			
			// for PBM data, do not view TFBSs or export targets
			if(m_amadeusInput.getDataType() == DataType.PBM_DATA)
			{
				TFBSButton.setEnabled(false);
				TFBSButton.setVisible(false);
				ExportTargetsButton.setEnabled(false);
				ExportTargetsButton.setVisible(false);
			}
			
			// Save as image goes in the next free column of row 0.
			c.gridx++;
			JButton printButton = new JButton("Save as image");
			printButton.setActionCommand(PRINT_RESULTS_COMMAND+" "+title);
            printButton.addActionListener(this);
            printButton.setFont(AmadeusGui.DISPLAY_FONT);
            c.insets = new Insets(5,3,5,1);
            topPanel.add(printButton, c);
            
            if (m_amadeusInput.getDataType().equals(DataType.MULT_EXPR))
            {
            	// view expression button
            	JButton expMatrixButton = new JButton("View expression");
            	expMatrixButton.setActionCommand(EXP_DAT_VIEW_COMMAND+" "+title);
            	expMatrixButton.addActionListener(this);
            	expMatrixButton.setFont(AmadeusGui.DISPLAY_FONT);
            	// Row 1, columns 1 and 2, beside the lower half of the two-row combo.
            	c.gridx = 1;
            	c.gridy = 1;
            	topPanel.add(expMatrixButton, c);

            	// export clusters button
            	JButton exportClustersButton = new JButton("Export clusters");
            	exportClustersButton.setActionCommand(EXPORT_CLUSTERS_COMMAND+" "+title);
            	exportClustersButton.addActionListener(this);
            	exportClustersButton.setFont(AmadeusGui.DISPLAY_FONT);
            	c.gridx = 2;
            	c.gridy = 1;
            	topPanel.add(exportClustersButton, c);
            }
            // display warning about inflated significance values
            if (!displayStandardScores && !m_modulesMode)
            {
            	JLabel noteLabel = new JLabel("p-values are not corrected for multiple testing (bootstrapping wasn't selected)");
            	noteLabel.setFont(AmadeusGui.LABEL_FONT_BOLD);
            	// Spans four columns on the row after the last one used: row 2 when expression
            	// buttons sit in row 1, otherwise row 1.
            	c.gridwidth = 4;
            	c.gridx = 0;
            	c.gridy++;
            	topPanel.add(noteLabel, c);
            }
            
            tabPanel = new JPanel();
            tabPanel.setLayout(new BoxLayout(tabPanel, BoxLayout.Y_AXIS));
            // The wrapper takes the motifs panel's preferred size; the toolbar sits above it on
            // the Y axis.
            tabPanel.setPreferredSize(motifsPanel.getPreferredSize());
            tabPanel.add(topPanel);
            tabPanel.add(motifsPanel);
			// Incremented only after every parallel vector has its entry for this tab.
			m_nFinalPanels++;
		}
		else
		{
			// A non-final tab shows the panel alone, with no toolbar and no final-panel index, so
			// the handlers that look up m_finalPanelsIdx cannot serve it.
			tabPanel = motifsPanel;
		}
		
		m_tabbedPane.addTab("<html><B>" + title + "</B></html>", tabPanel);
		if (m_nTabs < m_shortcutKeys.length)
			m_tabbedPane.setMnemonicAt(m_nTabs, m_shortcutKeys[m_nTabs]);
		if (selectTab)
		{
			// m_nTabs is still the index of the tab just added, because it is incremented after
			// this.
			m_tabbedPane.setSelectedIndex(m_nTabs);
		}
		m_nTabs++;
	}

	public OutputPanel getOutputPanel()
	{
		return m_outputPanel;
	}

	public void clear()
	{
		// Removing index 1 again and again works because later tabs shift left each time. For
		// example, m_nTabs = 4 removes three tabs and leaves only the output tab.
		for(int i=1;i<m_nTabs;i++)
			m_tabbedPane.removeTabAt(1);
		m_nTabs = 1;
		m_nFinalPanels     = 0;
		m_motifsPanels.clear();
		m_finalPanelsIdx.clear();
		m_finalPanelsOrgsProms.clear();
		m_finalPanelsOrgsCombos.clear();
		m_finalPhaseOutput.clear();
		m_finalScoreFuncMgr.clear();
		m_finalTabsTFBSNames.clear();
	}

	private void createTarPromoters(int tabIdx, int orgIdx, Motif[] motifs, AdvScoreSugg[] scores,
									HashSet orgTarSets, GenesSeqData orgPromNames, 
									Hashtable orgPromsSeq, int startPos, int endPos, int alignBySide)
	{
		// Builds one Promoter per target gene of one organism for final tab tabIdx. It stores them
		// in that tab's organism slot and adds a TFBS for every target hit of every motif that
		// scores in this organism.
		Vector motifNames = new Vector();
		// This is the array held in m_finalPanelsOrgsProms, so filling a slot caches the promoters
		// for later openTFBSViewer calls.
		Vector[] orgProms = m_finalPanelsOrgsProms.get(tabIdx);
		// create the promoters
		orgProms[orgIdx] = new Vector(orgTarSets.size());
		// Short gene name to Promoter, so hits can find their promoter by the name decoded from
		// the hit.
		Hashtable promsHash = new Hashtable(orgTarSets.size());
		Iterator tarIter = orgTarSets.iterator();
		while(tarIter.hasNext())
		{
			String promName = (String)tarIter.next();
			String promFullName = orgPromNames.getGeneFullName(promName);
			// The sequence table holds raw bytes, which become a String in the platform default
			// charset.
			String promSeq = new String((byte[])orgPromsSeq.get(promName));
			Promoter currProm;
			// align the promoter by its start position or by its end position
			if (alignBySide == 1)
			{
				currProm = new Promoter(promFullName, new Sequence(promSeq.toCharArray()), startPos, startPos+promSeq.length()-1);
			}
			else
			{
				currProm = new Promoter(promFullName, new Sequence(promSeq.toCharArray()), endPos-promSeq.length()+1, endPos);
			}
			orgProms[orgIdx].add(currProm);
			promsHash.put(promName, currProm);
		}

		// check if the motif-names were already computed
		String[] tfbsNames = m_finalTabsTFBSNames.get(tabIdx);
		// add TFBSs
		for(int i=0;i<motifs.length && motifs[i]!=null;i++)
		{
			int motifLen = motifs[i].getMotifLength();
			String motifName = "("+(i+1)+") "+motifs[i].getConsensus();
			// Every motif gets a name even if it has no score for this organism, so numbering
			// stays the same across organisms.
			if (tfbsNames == null)
			{
				motifNames.add(motifName);
			}
			// add the TFBSs only if the motif has a score for this organism
			if (scores[i].getScoreSugg(orgIdx) != null)
			{
				
				motifs[i].getConsensus();

				// Hits are found by consensus string. Hits with a zero target flag are skipped, so
				// every remaining hit names a promoter in promsHash.
				Iterator hitsIter = this.motifToHits.get(motifs[i].getConsensus()).iterator();
				while(hitsIter.hasNext())
				{
					int currHit = ((Integer)hitsIter.next()).intValue();
					if (Hit.getTarFlag(currHit) == 0)
						continue;
					String promName = orgPromNames.getGeneName(Hit.getPromoterIdx(currHit));
					Promoter currProm = (Promoter)promsHash.get(promName);
					// The hit location is relative to the promoter start. With start -1000 and
					// location 10, the site runs from -990 to -990+motifLen-1.
					int fromPos = Hit.getLocation(currHit)+currProm.getStartPos();

					// A site the promoter refuses is logged and skipped; the loop carries on.
					if (!currProm.addTFBS(fromPos, fromPos+motifLen-1, motifName, false))
						LogFileManager.getLogFile().write("TabbedOutputPanel", "createTarPromoters", 
														  "Error adding The TFB- "+motifName+" to promoter-"+promName+
														  " from pos: "+fromPos+" to pos: "+(fromPos+motifLen-1), new DbgLevel(0));

				}
			}
		}
		// Only the first call for a tab stores names; later organisms reuse them.
		if (tfbsNames == null)
		{
			// put the TFBS names
			int nMotifs = motifNames.size();
			tfbsNames = new String[nMotifs];
			for(int i=0;i<nMotifs;i++)
				tfbsNames[i] = (String)motifNames.get(i);
			m_finalTabsTFBSNames.set(tabIdx, tfbsNames);
		}		
	}
		
	/**
	 * Delegates to the panel stored under the tab title. The known-motif id stays a string, unlike
	 * the int ids of the other windows.
	 */
	public void openKnownMotifWin(String tab, String motifId, int x, int y)
	{
		((MotifsPanel)m_motifsPanels.get(tab)).openKnownMotifWin(motifId,x,y);
	}
	
	public void openMotifKmersWin(String tab, int motifId, int x, int y)
	{
		((MotifsPanel)m_motifsPanels.get(tab)).openMotifKmersWin(motifId,x,y);
	}
	
	public void showMotifRevcomp(String tab, int motifId)
	{
		((MotifsPanel)m_motifsPanels.get(tab)).reverseComplementMotifLogo(motifId);
	}	
	
	public void openMotifHitListWin(String tab, int motifId, int orgId, int x, int y)
	{
		// Only final tabs have an index here. The motif index selects a consensus, whose hit list
		// goes to the panel.
		int finalTabIdx = m_finalPanelsIdx.get(tab).intValue();
		
		PhaseInputOutput motifsData = m_finalPhaseOutput.get(finalTabIdx);
		((MotifsPanel)m_motifsPanels.get(tab)).openMotifHitListWin(motifId, orgId,x,y,motifToHits.get(motifsData.m_motifs[motifId].getConsensus()));
	}
	
	
	public void openMotifExpressionPattern(String tab, int motifId, int orgId,
										   int x, int y)
	{
		((MotifsPanel)m_motifsPanels.get(tab)).openMotifDetailedExpPatWin(motifId,orgId,x,y);
	}

	public void openMotifLocationDistWin(String tab, int motifId, int x, int y)
	{
		((MotifsPanel)m_motifsPanels.get(tab)).openMotifLocGraphWin(motifId,x,y);
	}
	
	/**
	 * Goes to the panel recorded as m_motifPanelToUpdateId.
	 */
	public void setMotifsStandardScores(int[] ranks, double[] pVals)
	{
		((MotifsPanel)m_motifsPanels.get(m_motifPanelToUpdateId)).setMotifsBootstrapScores(ranks, pVals);
	}
	
	public void printResults(String tab, String outFileName)
	{
		((MotifsPanel)m_motifsPanels.get(tab)).print(outFileName);
	}
	
	/**
	 * Promoters for a (tab, organism) pair are built once, on the first open; later opens reuse
	 * the cached vector and the tab's TFBS names.
	 */
	public void openTFBSViewer(String tab)
	{
		int finalTabIdx = m_finalPanelsIdx.get(tab).intValue();
		int orgIdx = m_finalPanelsOrgsCombos.get(finalTabIdx).getSelectedIndex();
		Vector[] orgsProms = m_finalPanelsOrgsProms.get(finalTabIdx);
		if (orgsProms[orgIdx] == null)
		{
			// create the promoters and TFBSs
			PhaseInputOutput motifsData = m_finalPhaseOutput.get(finalTabIdx);
			createTarPromoters(finalTabIdx, orgIdx, motifsData.m_motifs, motifsData.m_scores, 
							   (HashSet)m_amadeusInput.getOrgTarSet(orgIdx), m_amadeusInput.getOrgPromNames(orgIdx),
							   m_amadeusInput.getOrgPromSeq(orgIdx), m_amadeusInput.getFromPos(), m_amadeusInput.getToPos(),
							   m_amadeusInput.getAlignBySide());
		}
		
		String[] tfbsNames = m_finalTabsTFBSNames.get(finalTabIdx);
		// The viewer loads its images from /pics/TFBSViewer/ on the classpath, and the tab title
		// is added to its window title.
		PromoterViewFrame TFBSViewer = new PromoterViewFrame(m_orgNames[orgIdx]+" "+tab, 
				 											 orgsProms[orgIdx],
				 											 null,
				 											 tfbsNames,
				 											 getClass().getResource("/pics/TFBSViewer/"));
		TFBSViewer.setZeroPosLabel(m_amadeusInput.getAlignFieldName());
	}
	
	public void openExpMatrixViewer(String tab)
	{
		int finalTabIdx = m_finalPanelsIdx.get(tab).intValue();
		int orgIdx = m_finalPanelsOrgsCombos.get(finalTabIdx).getSelectedIndex();
		PhaseInputOutput motifsData = m_finalPhaseOutput.get(finalTabIdx);
		AdvScoreSugg[] scores = motifsData.m_scores;
		// Sized like the score array. Entries after the first null score, and entries for motifs
		// with no score for the organism, stay null.
		CwmEnrichmentScore.Info[] motifCwmsData = new CwmEnrichmentScore.Info[scores.length];
		HitList[] hitLists = new HitList[scores.length];
		ScoreFunctionMgr scoreFuncMgr = m_finalScoreFuncMgr.get(finalTabIdx);
		// The CWM function's index comes from passing the manager a new CwmEnrichmentScore; it is
		// then used to pick that function's info from each score.
		int cwmScoreFuncId = scoreFuncMgr.getScoreFuncIdx(new CwmEnrichmentScore(1.0, null,null,false));
		for(int i=0;i<scores.length && scores[i]!=null;i++)
		{
			ScoreSugg orgScore = scores[i].getScoreSugg(orgIdx);
			if (orgScore != null)
			{
				hitLists[i] = orgScore.getHitList();
				motifCwmsData[i] = (CwmEnrichmentScore.Info)orgScore.getScoreInfoByFuncId(cwmScoreFuncId);
			}
			else
			{
				motifCwmsData[i] = null;
				hitLists[i] = null;
			}
		}
		// The viewer is built and no reference to it is kept here.
		ExpressionMatrixViewer EMViewer = 
			new ExpressionMatrixViewer(m_orgNames[orgIdx], m_expData[orgIdx], motifsData.m_motifs, motifCwmsData, hitLists);
		
	}
	
	public void exportClustersToFile(String tab)
	{
		// Writes, for the selected organism, one tab-separated line per cluster gene: gene name,
		// Llid and the 1-based motif number; motif index 2 writes "…\t…\t3".
		int finalTabIdx = m_finalPanelsIdx.get(tab).intValue();
		int orgIdx = m_finalPanelsOrgsCombos.get(finalTabIdx).getSelectedIndex();
		PhaseInputOutput motifsData = m_finalPhaseOutput.get(finalTabIdx);
		AdvScoreSugg[] scores = motifsData.m_scores;
		ScoreFunctionMgr scoreFuncMgr = m_finalScoreFuncMgr.get(finalTabIdx);
		int cwmScoreFuncId = scoreFuncMgr.getScoreFuncIdx(new CwmEnrichmentScore(1.0, null,null,false));
		// Missing scores are only logged, and no dialog opens.
		if (scores == null)
		{
			LogFileManager.getLogFile().write("TabbedOutputPanel", "exportClustersToFile", 
											  "Error getting clusters for "+tab, new DbgLevel(0));
			return;
		}
		String clFilename = getSaveFileName("Save clusters as", "Amadeus_clusters.txt");
		// A null name means the user cancelled the dialog.
		if (clFilename == null)
			return;
		File clFile = new File(clFilename);
		// The check result only goes to the log; writing is attempted anyway and an error lands in
		// the catch below.
		if (!clFile.canWrite())
			LogFileManager.getLogFile().write("TabbedOutputPanel", "exportClustersToFile", "Cannot write to file "+clFile.getAbsolutePath(), 
								                      new DbgLevel(0));
		
		// write the clusters; the file is closed also when writing fails
		try (BufferedWriter output = new BufferedWriter(new FileWriter(clFile)))
		{
			GenesSeqData genesData = m_amadeusInput.getOrgPromNames(orgIdx);
			for(int i=0;i<scores.length && scores[i]!=null;i++)
			{
				ScoreSugg orgScore = scores[i].getScoreSugg(orgIdx);
				if (orgScore != null){
					CwmEnrichmentScore.Info cwmInfo = (CwmEnrichmentScore.Info)orgScore.getScoreInfoByFuncId(cwmScoreFuncId);
				
					// Motifs lacking CWM info or a cluster add no lines.
					if (cwmInfo != null)
					{
						int clId = i+1;
						Set<Integer> cluster = cwmInfo.getCwmCluster();
						if (cluster != null)
							for (int g : cluster)
							{
								output.write(genesData.getGeneName(g)+"\t"+genesData.getGeneLlid(g)+"\t"+clId+"\n");
								// Flushing after each line puts already written rows in the file
								// even if a later write fails.
								output.flush();
							}
						}
					}
			}
			output.close();
		}
		catch(IOException e)
		{
			// Write errors are logged, not rethrown, so the GUI keeps running.
			LogFileManager.getLogFile().write("TabbedOutputPanel", "exportClustersToFile", "Error writing motifs cluster to file "+clFile.getAbsolutePath()+
												              ": "+e.getMessage(), new DbgLevel(0));
		}
	}
	
	public void exportTargetsToFile(String tab)
	{
		// Uses the organism selected in the tab's combo, the shared hit map and the current module
		// flag.
		int finalTabIdx = m_finalPanelsIdx.get(tab).intValue();
		int orgIdx = m_finalPanelsOrgsCombos.get(finalTabIdx).getSelectedIndex();
		PhaseInputOutput motifsData = m_finalPhaseOutput.get(finalTabIdx);
		AdvScoreSugg[] scores = motifsData.m_scores;
		String tarFilename = getSaveFileName("Save targets as", "Amadeus_targets.txt");
		if (tarFilename == null)
			return;
		ExportFuncs.exportTargetsToFile(scores, motifsData.m_motifs, this.motifToHits, orgIdx, m_amadeusInput, m_modulesMode, tarFilename);
	}

	/**
	 * Returns the chosen path, or null when the dialog ends with anything but approval. The
	 * default name is preset each time.
	 */
	public String getSaveFileName(String title, String defaultFilename)
	{
		m_browser.setDialogTitle(title);
		m_browser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		m_browser.setDialogType(JFileChooser.SAVE_DIALOG);
		m_browser.setSelectedFile(new File(defaultFilename));
		if (m_browser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			return m_browser.getSelectedFile().toString();
		}
		else
			return null;
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Tokens after the prefix are tab title, then motif id, then organism id. Window positions
		// come from the screen location of the source, which is cast to JButton, so these commands
		// must come from a visible button.
		String command = event.getActionCommand();
		if (command.startsWith(DISP_MOTIF_KMERS_COMMAND))
		{
			openMotifKmersWin(command.split(" ")[1],
							  Integer.parseInt(command.split(" ")[2]),
							  ((JButton)event.getSource()).getLocationOnScreen().x,
							  ((JButton)event.getSource()).getLocationOnScreen().y);
		}
		else if (command.startsWith(DISP_MOTIF_LOC_GRAPH))
		{
			openMotifLocationDistWin(command.split(" ")[1],
					                 Integer.parseInt(command.split(" ")[2]),
									 ((JButton)event.getSource()).getLocationOnScreen().x,
									 ((JButton)event.getSource()).getLocationOnScreen().y);
		}
		else if (command.startsWith(DISP_KNOWN_MOTIF_COMMAND))
		{
			openKnownMotifWin(command.split(" ")[1],
							  command.split(" ")[2],
							  ((JButton)event.getSource()).getLocationOnScreen().x,
							  ((JButton)event.getSource()).getLocationOnScreen().y);
		}
		else if (command.startsWith(MOTIF_REVCOMP_COMMAND))
		{
			showMotifRevcomp(command.split(" ")[1],
                             Integer.parseInt(command.split(" ")[2]));
		}
		else if (command.startsWith(DISP_MOTIF_HITLIST_COMMAND))
		{
			openMotifHitListWin(command.split(" ")[1],
					            Integer.parseInt(command.split(" ")[2]),
							    Integer.parseInt(command.split(" ")[3]),
					            ((JButton)event.getSource()).getLocationOnScreen().x,
					            ((JButton)event.getSource()).getLocationOnScreen().y);
		}
		else if (command.startsWith(DISP_MOTIF_EXP_PAT))
		{
			openMotifExpressionPattern(command.split(" ")[1],
                    				   Integer.parseInt(command.split(" ")[2]),
                    				   Integer.parseInt(command.split(" ")[3]),
                    				   ((JButton)event.getSource()).getLocationOnScreen().x,
                    				   ((JButton)event.getSource()).getLocationOnScreen().y);
		}
		else if (command.startsWith(PRINT_RESULTS_COMMAND))
		{
			// The file dialog comes first; cancelling it skips saving.
			String outFile = getSaveFileName("Save results as", "Amadeus_results.jpg");
			if (outFile != null)
				printResults(command.split(" ")[1], outFile);
		}
		else if (command.startsWith(TFBS_VIEW_COMMAND))
		{
			openTFBSViewer(command.split(" ")[1]);
		}
		else if (command.startsWith(EXP_DAT_VIEW_COMMAND))
		{
			openExpMatrixViewer(command.split(" ")[1]);
		}
		else if (command.startsWith(EXPORT_CLUSTERS_COMMAND))
		{
			exportClustersToFile(command.split(" ")[1]);
		}
		else if (command.startsWith(EXPORT_TARGETS_COMMAND))
		{
			exportTargetsToFile(command.split(" ")[1]);
		}

	}

	/**
	 * The map is kept by reference and shared by the hit-list window, the TFBS viewer and the
	 * target export.
	 */
	public void setMotifToHits(Hashtable<String, ArrayList<Integer>> motifToHits) {
		this.motifToHits = motifToHits;
		
	}
}
