package expander.gui.amadeus.output;

import amadeus.genesData.sequence.GenesSeqData;
import amadeus.gui.AmadeusGui;
import amadeus.gui.output.ExpressionPatternPanel;
import amadeus.gui.utils.ColumnGroup;
import amadeus.gui.utils.GroupableTableHeader;
import amadeus.gui.utils.PanelUtils;
import amadeus.hitlist.HitList;
import amadeus.hitlist.ModuleHitList;
import amadeus.io.AmadeusInputHandler;
import amadeus.io.AmadeusInputHandler.DataType;
import amadeus.io.DbgLevel;
import amadeus.io.LogFileManager;
import amadeus.kmersTable.KmersTable;
import amadeus.motif.KnownMotif;
import amadeus.motif.KnownMotifsDB;
import amadeus.motif.ModuleMotif;
import amadeus.motif.Motif;
import amadeus.phase.PhaseInputOutput;
import amadeus.score.AdvScoreSugg;
import amadeus.score.BgTarScoreFuncEnum;
import amadeus.score.BgTarScoreFuncGroupEnum;
import amadeus.score.ChromPrefScore;
import amadeus.score.CwmEnrichmentScore.Info;
import amadeus.score.ExprScoreFuncEnum;
import amadeus.score.ExprScoreFuncGroupEnum;
import amadeus.score.ModuleBgTarScoreFuncEnum;
import amadeus.score.ModuleMultExprScoreFuncEnum;
import amadeus.score.ModuleScoreFuncGroupEnum;
import amadeus.score.ModuleScoreFunctionMgr;
import amadeus.score.MotifScoreFunctionMgr;
import amadeus.score.MultExprScoreFuncEnum;
import amadeus.score.ScoreFunction;
import amadeus.score.ScoreFunctionMgr;
import amadeus.score.ScoreMgr;
import amadeus.score.ScoreSugg;
import amadeus.score.StrandBiasScore;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import edu.tau.compbio.Utils;
import edu.tau.compbio.gui.motif.MotifLogoComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/***********************************************************************************************************************************/
public class MotifsPanel extends JPanel {

	/*******************/
	/* PUBLIC CONSTANTS */
	/*******************/
	public static final int		MAX_MOTIFS = 50;
	/**
	 * Background of each motif block and of every sub-panel inside it, so the header, logo, scores
	 * and similarity sections read as one unit.
	 */
	public static final Color	TITLE_ROW_COLOR = new Color(242, 231, 189);				
	private static final String TITLE_SINGLE_MOTIF = "Motif";
	private static final String TITLE_MOTIF_MODULE = "Motif pair";
	
	/**
	 * Logo size settings are handed to MotifLogoComponent.setPreferences. LOGO_CHAR_WIDTH is also
	 * the fixed width of the spacer labels between header items.
	 */
	public static final int 	LOGO_HEIGHT = 50;
	public static final int 	LOGO_CHAR_WIDTH = 20;
	/**
	 * Height of the empty row placed above each motif block to separate consecutive motifs.
	 */
	public static final int 	SPACER_ROW_HEIGHT = 30;
	public static final int 	SIMILAR_MOTIFS_HEIGHT = 70;
	
	/**
	 * Height of each expression-profile thumbnail. EXPR_PROFILE_WIDTH caps the thumbnail width and
	 * sets the preferred width of the thumbnail column.
	 */
	public static final int		EXPR_PROFILE_HEIGHT = 50;
	public static final int		EXPR_PROFILE_WIDTH = 510;
	
	/**
	 * Classpath resource for the icon shown on every hit-list button. It is loaded once in the
	 * constructor and shared by the renderer and editor buttons.
	 */
	private static final String	HITLIST_PIC_PATH = "/pics/zoomin16.png";
	/**
	 * Header colours for the scores tables, the hits table and the similar-known-motifs table, in
	 * that order.
	 */
	private static final Color	SCORES_COLOR = new Color(10079487); 
	private static final Color	HITS_COLOR = new Color(16763955); 
	private static final Color	SIMILAR_MOTIFS_COLOR = new Color(12901376);
	public static final Font	TITLE_FONT = new Font("Tahoma", Font.PLAIN, 12);
	
	/**
	 * Only stores the data sources and flags and prepares an empty vertical container; the
	 * per-motif content is built later by setMotifs. A null locationDistData turns off every
	 * location-distribution graph and button.
	 */
	public MotifsPanel(AmadeusInputHandler amadeusInput, AmadeusDialog gui, 
		TabbedOutputPanel tabbedOutputPanel, String id, KmersTable.LocationDistData[] locationDistData,
		boolean displayAllScores, boolean displayCwms, boolean displayBootstrapScores){
	
		m_amadeusInput = amadeusInput;
		m_gui = gui;
		m_tabbedOutputPanel = tabbedOutputPanel;
		m_id = id;
		m_locationDistData = locationDistData;
		m_displayAllScores = displayAllScores;
		m_displayBootstrapScores = displayBootstrapScores;
		m_displayCwms = displayCwms;
		
		setBackground(AmadeusGui.BG_COLOR);		
		setLayout(new BorderLayout());

		// this panel will hold all the controls of displaying motifs
		m_panel = new JPanel();
		// All motif blocks and spacer rows are appended to this Y-axis box. The box sits inside
		// the scroll pane, so long result lists scroll instead of growing the window.
		m_panel.setLayout(new BoxLayout(m_panel, BoxLayout.Y_AXIS));
		
		// add the scroll bar
		JScrollPane scrolled = new JScrollPane(m_panel);
		scrolled.setBackground(AmadeusGui.BG_COLOR);
		add(scrolled);

		// getResource resolves the path against the classpath, so the icon must be packaged with
		// the classes.
		m_hitListIcon = new ImageIcon(getClass().getResource(HITLIST_PIC_PATH));

	}	// constructor
	
	/******************************************************************************************************************/
	private static final String[] m_knownMotifsTableColumnNames = 
		{"Name", "Id","Divergence", "Length", "Orientation"};

	/**
	 * Column headers for the one-row bootstrap table in each motif header. Its cells start empty
	 * and are filled only by setMotifsBootstrapScores.
	 */
	private static final String[] m_bootstrapScoresTableColumnNames = 
		{"p-value rank", "fixed p-value"};

	/**
	 * Chosen per motif inside setMotifs just before each HitsTableModel is built. The model's
	 * constructor reads this field, so the assignment must come first.
	 */
	private String[]    m_hitsTableColumnNames = null;
	/**
	 * Target-set layout: columns 1-2 are grouped under "BG" and columns 3-4 under "Target" in
	 * setMotifs.
	 */
	private static final String[] m_hitsTableColumnNamesTarSet = 
		{"Organism", "Hits", "Genes", "Hits", "Genes", "<html><B>Enrichment<BR>Factor</B></html>", "List"};

	/**
	 * Multiple-expression layout: columns 3-4 hold all CWM genes and CWM genes with the motif,
	 * grouped under "Expression CWM".
	 */
	private static final String[] m_hitsTableColumnNamesMultExpr = 
		{"Organism", "Hits", "Genes", "all genes", "with motif","<html><B>Enrichment<BR>Factor</B></html>", "List"};
	/**
	 * Must match the position of "List" in both hits header arrays.
	 */
	public static final int HIT_LIST_COL = 6;
	
	/**
	 * Orientation strings written into column 4 of each known-motifs table.
	 * reverseComplementMotifLogo swaps them by exact comparison, so both places must use these
	 * constants.
	 */
	private static final String KNOWN_MOTIFS_TABLE_STRAND_SAME = "same";
	private static final String KNOWN_MOTIFS_TABLE_STRAND_OPPOSITE = "opposite";

	// Private members
	private KnownMotifsTableModel[]				m_knownMotifTableModels;
	/**
	 * Per-motif arrays indexed by the 0-based motif index carried in the action commands. The
	 * dialog arrays act as caches in which null means no window is open for that slot.
	 */
	private ScoresTableModel[]					m_scoresTableModels;
	private MotifKmersDialog[]					m_motifKmersDialogs;
	/**
	 * Indexed [motif][organism]. The organism count comes from the input handler, not from the
	 * names array.
	 */
	private MotifHitListDialog[][]				m_motifHitListDialogs;
	private MotifExpressionPatternDialog[][]	m_motifExpPatDialogs;
	private LocationDistGraphDialog[]			m_motifLocGraphDialogs;
	/**
	 * Panel identifier placed in every action command so the listener can route the command back
	 * to this panel.
	 */
	private String  							m_id;
	private JPanel 								m_panel;
	private boolean								m_displayAllScores;
	private boolean								m_displayCwms;	
	private boolean								m_displayBootstrapScores;
	/**
	 * Allocated only when bootstrap scores are displayed; otherwise it stays null.
	 */
	private JTable[]							m_bootstrapScoresTables;
	/**
	 * Assigned in setMotifs before any ScoresTableModel is created, because that model reads it
	 * for the score-function count, names and localization test.
	 */
	private ScoreFunctionMgr					m_scoreFuncMgr;	
	private ImageIcon 							m_hitListIcon;
	private DataType							m_dataType; 	// The data type of the data set

	// data sources
	private AmadeusInputHandler 				m_amadeusInput;
	/**
	 * Parent component for every dialog this panel opens.
	 */
	private AmadeusDialog 						m_gui;			// needed for props for known motifs dialog
	private KmersTable.LocationDistData[]    	m_locationDistData;
	/**
	 * Motifs actually shown. Slots past the first null motif in the phase output remain null.
	 */
	private Motif[] 							m_displayMotifs;
	/**
	 * Filled only when all scores are displayed; openMotifHitListWin reads the score suggestion
	 * for the clicked organism from here.
	 */
	private AdvScoreSugg[] 						m_displayScores;
	/**
	 * Known motifs from every motif's similarity list, keyed by id. When two motifs share a known
	 * motif, the later put replaces the earlier entry with the same id.
	 */
	private Hashtable<String, KnownMotif>		m_displayKnownMotifs;
	/**
	 * Open known-motif dialogs keyed by known-motif id, so one known motif gets one window even if
	 * it is listed under several motifs.
	 */
	private Hashtable<String, KnownMotifDialog>	m_knownMotifDialogs;
	private TabbedOutputPanel 					m_tabbedOutputPanel;
	/**
	 * Location graphs per motif. They are built once in setMotifs and reused for the thumbnail
	 * button and the detailed dialog.
	 */
	private HitsLocationDistGraph[] 			m_locDistGraphs;
	private MotifLogoComponent[] 				m_motifLogos;
	private String[]							m_orgNames;
	/**
	 * CWM enrichment info per [motif][organism], kept for the detailed expression dialog. An entry
	 * is null where the organism had no score or no CWM info.
	 */
	private Info[][]							m_motifsCwmInfo;
	
	// Setters && getters
	public void setM_gui(AmadeusDialog m_gui) {
		this.m_gui = m_gui;
	}
	
	/**************************************************************************************************************/
	public void setMotifs(PhaseInputOutput phaseOutput, String [] orgNames, ScoreFunctionMgr scoreFuncMgr) 
		throws Exception{
		
		// Caps the display count; for example, 80 motifs in the phase output show as 50.
		int nMotifs = Math.min(phaseOutput.m_motifs.length, MAX_MOTIFS);
		m_orgNames = orgNames;
		m_displayMotifs = new Motif[nMotifs];
		// Per-run lookups are recreated on each call, but blocks are appended to m_panel without
		// removing earlier ones.
		m_displayKnownMotifs = new Hashtable<String, KnownMotif>();
		
		if (m_displayAllScores)
			m_displayScores = new AdvScoreSugg[nMotifs];
		
		m_motifLogos = new MotifLogoComponent[nMotifs];
		m_knownMotifTableModels = new KnownMotifsTableModel[nMotifs];
		m_scoresTableModels = new ScoresTableModel[nMotifs];
		m_motifKmersDialogs = new MotifKmersDialog[nMotifs];
		m_knownMotifDialogs = new Hashtable<String, KnownMotifDialog>();
		// Sizes every per-motif cache to the capped motif count, so indexes from the action
		// commands stay within bounds.
		m_motifHitListDialogs = new MotifHitListDialog[nMotifs][m_amadeusInput.getOrganismsNum()];
		m_dataType = scoreFuncMgr.getDataType();
		
		// The CWM arrays exist only when CWMs are displayed. openMotifDetailedExpPatWin therefore
		// requires displayCwms to have been true.
		if(m_displayCwms){
			m_motifExpPatDialogs =  new MotifExpressionPatternDialog[nMotifs][m_amadeusInput.getOrganismsNum()];
			m_motifsCwmInfo = 			new Info[nMotifs][m_orgNames.length];
		}
		
		// Graph storage is allocated only when distribution data exists. Every later use is
		// guarded by the same null test, and openMotifLocGraphWin requires it.
		if (m_locationDistData != null){
			m_locDistGraphs = new HitsLocationDistGraph[nMotifs];
			m_motifLocGraphDialogs = new LocationDistGraphDialog[nMotifs];
		}
		
		m_scoreFuncMgr = scoreFuncMgr;
		
		if (m_displayBootstrapScores)
			m_bootstrapScoresTables = new JTable[nMotifs];
		
		
		// For each motif we create a panel
		for (int i=0; i<nMotifs && phaseOutput.m_motifs[i] !=null; i++){
					
			m_displayMotifs[i] = phaseOutput.m_motifs[i];				
			if (m_displayAllScores)
				m_displayScores[i] = phaseOutput.m_scores[i];
			
			// Fixed-height spacer placed before each motif block.
			JPanel emptyRowPanel = new JPanel();
			emptyRowPanel.setBackground(AmadeusGui.BG_COLOR);
			emptyRowPanel.setPreferredSize(new Dimension(100, SPACER_ROW_HEIGHT));
			emptyRowPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_panel.add(emptyRowPanel);

			JButton graphButton = null;
			
			// Sections are added top to bottom in this order: header, logo, optional CWM table,
			// scores, optional hits, optional module text, optional known motifs.
			JPanel motifDataPanel = new JPanel();
			motifDataPanel.setLayout(new BoxLayout(motifDataPanel, BoxLayout.Y_AXIS));
			motifDataPanel.setBorder(BorderFactory.createRaisedBevelBorder());
			motifDataPanel.setBackground(TITLE_ROW_COLOR);				
			
			// create the motif header panel		
			JPanel headerPanel = new JPanel();
			headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
			headerPanel.setBackground(TITLE_ROW_COLOR);				
			String motifIdString;
			// Module motifs are titled as pairs and also get the module coverage section further
			// down.
			if (phaseOutput.m_motifs[i] instanceof ModuleMotif){
				motifIdString = TITLE_MOTIF_MODULE;
			} else {
				motifIdString = TITLE_SINGLE_MOTIF;
			}
			// The title is 1-based for the user, while every action command uses the 0-based index
			// i.
			JLabel motifIdLabel = new JLabel(motifIdString + " " + (i+1));
			motifIdLabel.setFont(new Font(AmadeusGui.FIXED_FONT_NAME,Font.BOLD,18));
			
			// Motifs the user supplied are shown with a blue title.
			if(phaseOutput.m_motifs[i].isUserMotif()){
				motifIdLabel.setForeground(Color.BLUE);
			}
			headerPanel.add(motifIdLabel);
			
			// Fixed-width spacer keeping the p-value away from the title. Its maximum width stops
			// the X-axis BoxLayout from stretching it.
			JLabel emptyLabel1 = new JLabel();
			emptyLabel1.setMaximumSize(new Dimension(LOGO_CHAR_WIDTH,1000));
			emptyLabel1.setPreferredSize(new Dimension(LOGO_CHAR_WIDTH, motifIdLabel.getPreferredSize().height));
			emptyLabel1.setBackground(TITLE_ROW_COLOR);
			headerPanel.add(emptyLabel1);			
			
			// The p-value shown is that of the motif's combined score object, formatted by
			// Utils.probToShortString.
			String pvalString = Utils.probToShortString(phaseOutput.m_scores[i].getPval());
			JLabel scoreLabel = new JLabel("p-value = "+pvalString);
			scoreLabel.setBackground(TITLE_ROW_COLOR);
			scoreLabel.setFont(new Font(AmadeusGui.FIXED_FONT_NAME,Font.BOLD,18));
			scoreLabel.setForeground(new Color(0xB70000));
			headerPanel.add(scoreLabel);

			if (m_displayBootstrapScores) {
				JPanel bootstrapScoresPanel = new JPanel();
				bootstrapScoresPanel.setBackground(TITLE_ROW_COLOR);			
				bootstrapScoresPanel.setLayout(new BorderLayout());

				// The anonymous subclass makes JTable create a GroupableTableHeader. The cast that
				// adds the "Bootstrap" group below depends on this.
				m_bootstrapScoresTables[i] = new JTable(new BootstrapScoresTableModel()) {
					protected JTableHeader createDefaultTableHeader() {
						return new GroupableTableHeader(columnModel);
					}				
				};
				m_bootstrapScoresTables[i].setColumnSelectionAllowed(false);
				m_bootstrapScoresTables[i].setRowSelectionAllowed(false);
				m_bootstrapScoresTables[i].getTableHeader().setReorderingAllowed(false);
				m_bootstrapScoresTables[i].getTableHeader().setFont(new Font (
					m_bootstrapScoresTables[i].getTableHeader().getFont().getName(),
						java.awt.Font.BOLD,12));
				m_bootstrapScoresTables[i].
					setFont(new java.awt.Font(AmadeusGui.FIXED_FONT_NAME,java.awt.Font.BOLD,12));
				((JLabel)m_bootstrapScoresTables[i].getDefaultRenderer(String.class)).setHorizontalAlignment(SwingConstants.CENTER);

				JLabel emptyLabel2 = new JLabel();
				emptyLabel2.setMaximumSize(new Dimension(LOGO_CHAR_WIDTH,1000));
				emptyLabel2.setPreferredSize(new Dimension(LOGO_CHAR_WIDTH, motifIdLabel.getPreferredSize().height));
				emptyLabel2.setBackground(TITLE_ROW_COLOR);
				headerPanel.add(emptyLabel2);			
				
				// Both bootstrap columns sit under one "Bootstrap" group header.
				ColumnGroup gBoot = new ColumnGroup("Bootstrap");
				TableColumnModel bootCmModel = m_bootstrapScoresTables[i].getColumnModel();
				gBoot.add(bootCmModel.getColumn(0));
				gBoot.add(bootCmModel.getColumn(1));
				((GroupableTableHeader)m_bootstrapScoresTables[i].getTableHeader()).addColumnGroup(gBoot);
				
				// The header is added by hand because a JTable shows its header automatically only
				// inside a JScrollPane. The same pattern is used for every table below.
				bootstrapScoresPanel.add(m_bootstrapScoresTables[i].getTableHeader(), BorderLayout.PAGE_START);
				bootstrapScoresPanel.add(m_bootstrapScoresTables[i], BorderLayout.CENTER);
				
				headerPanel.add(bootstrapScoresPanel);
			}
					
			headerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);						
			motifDataPanel.add(headerPanel);

			//create the logo pane.
			JPanel logoPanel = new JPanel();
			logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.X_AXIS));
			logoPanel.setBackground(TITLE_ROW_COLOR);				
			
			MotifLogoComponent logos = new MotifLogoComponent();
			logos.setPreferences(LOGO_CHAR_WIDTH, LOGO_HEIGHT, TITLE_ROW_COLOR);
			// The logo is drawn from the motif PWM's frequency matrix.
			double mat[][] = phaseOutput.m_motifs[i].getPwm().getFreqMatrix().getMatrix();
			
			// A logo failure is only reported on stderr; the block is still built, with an empty
			// logo component.
			try {
				logos.addMotif(mat);

			} catch (Exception e) {
				System.err.println("ERROR: Problems displaying motif logo: " + e.getLocalizedMessage());
			}
			
			logoPanel.setBorder(BorderFactory.createEtchedBorder());
			logoPanel.add(logos);
			// Kept so reverseComplementMotifLogo can flip this exact logo later.
			m_motifLogos[i] = logos;
				
			JPanel buttonsPanel = new JPanel();
			buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
			buttonsPanel.setBackground(TITLE_ROW_COLOR);
			
			JButton kmersButton = new JButton("Kmers");
			kmersButton.setToolTipText("press to watch the kmers the motif consists of");
			kmersButton.setHorizontalAlignment(SwingConstants.CENTER);
			kmersButton.addActionListener(m_tabbedOutputPanel);
			// The command is "<kmers command> <panel id> <motif index>", with the index 0-based.
			kmersButton.setActionCommand(TabbedOutputPanel.DISP_MOTIF_KMERS_COMMAND + " " + m_id + " " + i);
			buttonsPanel.add(kmersButton);
			
			JButton rcButton = new JButton("RC");
			rcButton.setToolTipText("Show reverse-complement motif");
			rcButton.addActionListener(m_tabbedOutputPanel);
			rcButton.setActionCommand(TabbedOutputPanel.MOTIF_REVCOMP_COMMAND + " " + m_id + " " + i);
			// Gives the RC button the Kmers button's maximum width so both buttons line up in the
			// column.
			rcButton.setMaximumSize(new Dimension(kmersButton.getMaximumSize().width, rcButton.getMaximumSize().height));
			buttonsPanel.add(Box.createVerticalGlue());
			buttonsPanel.add(rcButton);
			// Keeps the button column no taller than the logo so the logo row does not grow.
			buttonsPanel.setMaximumSize(new Dimension(buttonsPanel.getMaximumSize().width, logos.getMaximumSize().height));
			
			logoPanel.add(buttonsPanel);
			
			// create motif location distribution graph button			
			if (m_dataType != DataType.PBM_DATA && m_locationDistData != null){
	
				int fromPos = 0;
				// With alignment side 1 the axis starts at the configured fromPos.
				if (m_amadeusInput.getAlignBySide() == 1){
					fromPos = m_amadeusInput.getFromPos();
				} else {
					// Otherwise the axis ends at toPos, e.g. toPos 0 with a maximum length of
					// 1000 gives fromPos -999.
					fromPos = m_amadeusInput.getToPos() - m_amadeusInput.getMaxSeqLength() + 1;
				}
	
				// The graph's x axis starts at fromPos and uses the input's bin size.
				HitsLocationDistGraph distGraph = 
					new HitsLocationDistGraph(fromPos, m_amadeusInput.getBinSize());
				int nBins = m_amadeusInput.getNlocBins();
				double binSize = m_amadeusInput.getBinSize();
	
				// One BG series is added per organism that has a score suggestion. Organisms
				// without one are left out of the graph.
				for (int orgIdx=0; orgIdx< orgNames.length; orgIdx++){
					
					if (phaseOutput.m_scores[i].getScoreSugg(orgIdx) != null){
						
						HitList hitList = phaseOutput.m_scores[i].getScoreSugg(orgIdx).getHitList();
						// The last argument of getLocationBinsCount is 0 for the background series
						// here and 1 for the target series below. Each series is paired with that
						// organism's precomputed background or target distribution.
						distGraph.addBinsCount(orgNames[orgIdx]+" BG", 
							hitList.getLocationBinsCount(nBins, binSize, 0), 
							hitList.getBgHits(), hitList.getBgCoverage(),
							m_locationDistData[orgIdx].bgBinsCount,
							m_locationDistData[orgIdx].bgBinsCountTotal);
						
						// The target-set series is added only when the target set size differs
						// from the organism's promoter count.
						if (m_amadeusInput.getOrgTarSet(orgIdx).size() != 
							m_amadeusInput.getOrgPromNames(orgIdx).size()){
							distGraph.addBinsCount(orgNames[orgIdx]+" Target-set", 
								hitList.getLocationBinsCount(nBins, binSize, 1), 
								hitList.getTargetHits(), hitList.getTargetCoverage(),
								m_locationDistData[orgIdx].tarBinsCount,
								m_locationDistData[orgIdx].tarBinsCountTotal);
	
						}
								
					}
				}

				m_locDistGraphs[i] = distGraph;
				
			}
			
			logoPanel.setAlignmentX(Component.LEFT_ALIGNMENT);											
			motifDataPanel.add(logoPanel);

			// create the cwm expression pattern panel
		if(m_displayCwms){
			JPanel[] clusterPanels = new JPanel[m_orgNames.length];
			for (int org=0; org<m_orgNames.length; org++){
				ScoreSugg scoreSugg = phaseOutput.m_scores[i].getScoreSugg(org);
				clusterPanels[org] = null;
				if (scoreSugg != null) {									
					// The CWM info is looked up by the ordinal of Cwm_Enrichment, used as the
					// score-function id.
					Info cwmEnrichScoreInfo = (Info)scoreSugg.getScoreInfoByFuncId(MultExprScoreFuncEnum.Cwm_Enrichment.ordinal());
					// Stored even when null, so the detailed dialog can be opened later from the
					// same slot.
					m_motifsCwmInfo[i][org] = cwmEnrichScoreInfo;
					
					 if (cwmEnrichScoreInfo != null && cwmEnrichScoreInfo.getCwm()!=null) { // if not null we have the cwm's info
						// Cluster genes arrive as indexes into the organism's promoter data and
						// are turned into gene names for the expression panel.
						GenesSeqData genesData = m_amadeusInput.getOrgPromNames(org);
						Set<Integer> clusterGenes = cwmEnrichScoreInfo.getClusterHitListGenes();
			
						Vector[] sets= new Vector[1];
						Iterator<Integer> clIter = clusterGenes.iterator();
						Vector<String> clSet = new Vector<String>(clusterGenes.size());

						while(clIter.hasNext()){
							clSet.add(genesData.getGeneName(clIter.next()));
						}

						// show the multiple expression data of the cluster associated with each cwm
						ExpressionPatternPanel expGraphPanel = new ExpressionPatternPanel(
							null/*expProfilesDataset*/,
							m_amadeusInput.getGenesMulExpData(org).getDataMatrix(),
							clSet/*genesIdsList*/, "");
	
						// The off-screen frame is packed so the expression panel gets a real size
						// before its image is captured. The frame is disposed right after capture.
						final JFrame tmp = new JFrame();
						tmp.getContentPane().add(expGraphPanel);
						tmp.pack();
	
						int exprGraphWidth = expGraphPanel.getWidth();
						int exprGraphHeight = expGraphPanel.getHeight();
						// Width over height of the packed panel, used to keep the thumbnail's
						// proportions.
						double exprGraphAspectRatio = (exprGraphWidth+0.0)/exprGraphHeight;
	
						java.awt.Image thumbExpr = PanelUtils.getPanelImage(expGraphPanel);
						tmp.dispose();
						java.awt.Image scaledThumbExpr =
							thumbExpr.getScaledInstance((int)Math.min(EXPR_PROFILE_WIDTH,exprGraphAspectRatio*EXPR_PROFILE_HEIGHT*3), EXPR_PROFILE_HEIGHT, Image.SCALE_SMOOTH);
						ImageIcon exprIcon = new ImageIcon(scaledThumbExpr);
	
						JButton exprButton = new JButton(exprIcon);
						// The command also carries the organism index, since each organism row has
						// its own thumbnail.
						exprButton.setActionCommand(TabbedOutputPanel.DISP_MOTIF_EXP_PAT + " " + m_id + " " + i + " " + org);
						exprButton.addActionListener(m_tabbedOutputPanel);
						exprButton.setToolTipText("press to open detailed view of the expression profile");
	
						clusterPanels[org] = new JPanel();
						clusterPanels[org].setLayout(new GridLayout(1,1));
						clusterPanels[org].add(exprButton); 
					 }
				}
				
				// Rows without CWM info get a blank panel, so the renderer and editor always have
				// a component.
				if(clusterPanels[org] == null)					
					clusterPanels[org] = new JPanel();
				
			} // end for orgs
		
			// create the cluster collection panel
			JPanel exprMainPanel = new JPanel();
			exprMainPanel.setLayout(new BorderLayout());			
						
			// Rows are organisms. Column 1's model value is only the header text, because the
			// renderer and editor substitute the row's panel.
			CwmsTableModel exprTM = new CwmsTableModel(orgNames, "Expression profile in cluster");
			
			// The table returns an editor holding the row's panel, so a click on the painted
			// thumbnail installs the live panel and its button can receive the click.
			CwmsTable exprTable = new CwmsTable(exprTM, clusterPanels);
		   
			TableCellRenderer exprTR = new CwmsTableCellRenderer(clusterPanels);
		   
			// Class.forName("java.lang.Object") is Object.class. DefaultTableModel reports Object
			// for every column, so this renderer applies to all cells.
			exprTable.setDefaultRenderer(Class.forName("java.lang.Object"), exprTR);
			exprTable.setColumnSelectionAllowed(false);
			exprTable.setRowSelectionAllowed(false);
			exprTable.getTableHeader().setReorderingAllowed(false);
			exprTable.getTableHeader().setFont(new Font (
				exprTable.getTableHeader().getFont().getName(),
				java.awt.Font.BOLD,
				12));
			((javax.swing.table.DefaultTableCellRenderer)exprTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
			
			// A 70 px row leaves room for the 50 px thumbnail plus button borders.
			exprTable.setRowHeight(70);			
			exprTable.getColumnModel().getColumn(1).setPreferredWidth(EXPR_PROFILE_WIDTH);
			
			exprMainPanel.add(exprTable.getTableHeader(),BorderLayout.PAGE_START);
			exprMainPanel.add(exprTable,BorderLayout.CENTER);
			exprMainPanel.setAlignmentX(Component.LEFT_ALIGNMENT);			
			motifDataPanel.add(exprMainPanel);			
			
			}  // end  if	(displayCwms)
										
			// create the score table. first the title panel 
			JPanel scoresPanel = new JPanel();
			scoresPanel.setLayout(new BoxLayout(scoresPanel, BoxLayout.Y_AXIS));
			TitledBorder scoresBorder = BorderFactory.createTitledBorder("Scores");
			scoresBorder.setTitleFont(TITLE_FONT);
			scoresBorder.setTitleJustification(TitledBorder.CENTER);
			scoresPanel.setBorder(scoresBorder);
			scoresPanel.setBackground(TITLE_ROW_COLOR);
			
			// now the scores panel			
			JPanel tabRowPanel1 = new JPanel();		
			tabRowPanel1.setLayout(new BorderLayout());

			// Enrichment factors are optional; when absent, the hits table shows "-" in the
			// enrichment column for non-multiple-expression data.
			double[] enrichFactors = null;
			if (phaseOutput.m_enrichFactor !=null)
				enrichFactors = phaseOutput.m_enrichFactor[i];				

			// In full mode the flags make table1 hold every set score except localization scores.
			// In concise mode (onlyActive) table1 holds only the active scores.
			ScoresTableModel dataModel1 = new ScoresTableModel(phaseOutput.m_scores[i], 
				orgNames, enrichFactors, !m_displayAllScores, true, false);
			m_scoresTableModels[i] = dataModel1;
			JTable table1 = null;
			JTable table2 = null;
			
			// Grouped headers and the second table exist only in full mode.
			if (m_displayAllScores){
				
				table1 = new JTable(dataModel1) {
					protected JTableHeader createDefaultTableHeader() {
						return new GroupableTableHeader(columnModel);
					}				
				};
				
				TableColumnModel cm1 = table1.getColumnModel();
				
				// Motif runs get a second table with only the localization scores. Module runs
				// keep a single table.
				if (m_scoreFuncMgr instanceof MotifScoreFunctionMgr){
					
					ScoresTableModel dataModel2 = new ScoresTableModel(phaseOutput.m_scores[i], 
						orgNames, null, !m_displayAllScores, false, true);				
					table2 = new JTable(dataModel2) {
						protected JTableHeader createDefaultTableHeader() {
							return new GroupableTableHeader(columnModel);
						}				
					};
	
					TableColumnModel cm2 = table2.getColumnModel();
	
					// Each group is filled from the model that holds that column: localization
					// columns from dataModel2 and enrichment columns from dataModel1.
					if (m_dataType == DataType.TARGET_SET || m_dataType == DataType.PBM_DATA){				
						
						// create and set up the ColumnGroup for localization
						ColumnGroup gLoc = new ColumnGroup("Localization");
						ColumnGroup gEnrich = new ColumnGroup("Enrichment");
						
						// Enum ordinals are used as score-function ids, so the model can map each
						// one to its column or NULL_COL.
						for (BgTarScoreFuncEnum score : BgTarScoreFuncEnum.values()){
							if (score.getGroup().equals(
								BgTarScoreFuncGroupEnum.Localization)){
								
								int scoreCol = dataModel2.getColByScoreFuncId(score.ordinal());
								if (scoreCol != dataModel2.NULL_COL){
									gLoc.add(cm2.getColumn(scoreCol));
								}
									
							} else if (score.getGroup().equals(
								BgTarScoreFuncGroupEnum.Enrichment)){
	
								int scoreCol = dataModel1.getColByScoreFuncId(score.ordinal());
								if (scoreCol != dataModel1.NULL_COL)
									gEnrich.add(cm1.getColumn(scoreCol));
							}						
						}
						
						// These casts are valid because both tables were created with the
						// GroupableTableHeader override.
						GroupableTableHeader header1 = (GroupableTableHeader)table1.getTableHeader();
						GroupableTableHeader header2 = (GroupableTableHeader)table2.getTableHeader();
	
						header2.addColumnGroup(gLoc);
						header1.addColumnGroup(gEnrich);
	
					} else if (m_dataType == DataType.EXPR_OR_CHIP){
	
						// create and set up the ColumnGroup for scores
						ColumnGroup gExpr = new ColumnGroup("ExprBias");
						
						for (ExprScoreFuncEnum score : ExprScoreFuncEnum.values()){
							if (score.getGroup().equals(
								ExprScoreFuncGroupEnum.Expr_Bias)){
								
								int scoreCol = dataModel1.getColByScoreFuncId(score.ordinal());
								if (scoreCol != dataModel1.NULL_COL)
									gExpr.add(cm1.getColumn(scoreCol));
							}	
						}
						GroupableTableHeader header = (GroupableTableHeader)table1.getTableHeader();						
						header.addColumnGroup(gExpr);
						
					} 
					
					// The chromosomal-preference column is found by asking the manager for the id
					// of a fresh ChromPrefScore. It is widened by 25%, for example from 80 to 100,
					// to fit its two-line header and the appended chromosome text.
					int chPrefColIdx = 
						dataModel1.getColByScoreFuncId(m_scoreFuncMgr.getScoreFuncIdx(new 
						ChromPrefScore(null)));
					if (chPrefColIdx != dataModel1.NULL_COL){
						
						TableColumn chCol = cm1.getColumn(chPrefColIdx);
						chCol.setPreferredWidth((int)(chCol.getPreferredWidth()*1.25));		
					}
				} else {
					
					// create and set up the ColumnGroup for scores
					ColumnGroup gEnrich = new ColumnGroup("Enrichment");				
					
					// module scores
					if (m_scoreFuncMgr.getDataType() != DataType.MULT_EXPR){
						for (ModuleBgTarScoreFuncEnum score : ModuleBgTarScoreFuncEnum.values()){
							if (score.getGroup().equals(
								ModuleScoreFuncGroupEnum.Enrichment)){
								
								int scoreCol = dataModel1.getColByScoreFuncId(score.ordinal());
								if (scoreCol != dataModel1.NULL_COL)
									gEnrich.add(cm1.getColumn(scoreCol));
							}	
						}
					} else {
						for (ModuleMultExprScoreFuncEnum score : ModuleMultExprScoreFuncEnum.values()){
							if (score.getGroup().equals(
								ModuleScoreFuncGroupEnum.Enrichment)){
								
								int scoreCol = dataModel1.getColByScoreFuncId(score.ordinal());
								if (scoreCol != dataModel1.NULL_COL)
									gEnrich.add(cm1.getColumn(scoreCol));
							}	
						}
					}
					
					GroupableTableHeader header = (GroupableTableHeader)table1.getTableHeader();						
					header.addColumnGroup(gEnrich);
						
				}
			
			} else {
				// Concise mode uses a plain JTable without group headers.
				table1 = new JTable(dataModel1);				
			}

		    // Each table gets its own renderer bound to this motif's scores, so bold marking
		    // follows the row's organism.
		    TableCellRenderer renderer1 = new ScoresTableCellRenderer(phaseOutput.m_scores[i]);
		   
		    table1.setDefaultRenderer(Class.forName("java.lang.Object"), renderer1);
		    table1.setColumnSelectionAllowed(false);
		    table1.setRowSelectionAllowed(false);
		    table1.getTableHeader().setReorderingAllowed(false);
		    table1.getTableHeader().setFont(new Font (
		    	table1.getTableHeader().getFont().getName(),
		    	java.awt.Font.BOLD,
		    	12));
			table1.getTableHeader().setBackground(SCORES_COLOR);
			tabRowPanel1.add(table1.getTableHeader(),BorderLayout.PAGE_START);
			tabRowPanel1.add(table1,BorderLayout.CENTER);
			// Caps the width only; the table row keeps its own maximum height inside the Y-axis
			// box.
			tabRowPanel1.setMaximumSize(
				new Dimension(motifDataPanel.getMaximumSize().width, tabRowPanel1.getMaximumSize().height));

			scoresPanel.add(tabRowPanel1);

			if (table2 != null){				
				TableCellRenderer renderer2 = new ScoresTableCellRenderer(phaseOutput.m_scores[i]);

				table2.setDefaultRenderer(Class.forName("java.lang.Object"), renderer2);
				table2.setColumnSelectionAllowed(false);
				table2.setRowSelectionAllowed(false);
				table2.getTableHeader().setReorderingAllowed(false);
				table2.getTableHeader().setFont(new Font (
					table2.getTableHeader().getFont().getName(),
						java.awt.Font.BOLD,
						12));
				table2.getTableHeader().setBackground(SCORES_COLOR);
				
				// Fixed preferred widths for the first four localization columns are applied only
				// when the table has more than two columns.
				if(table2.getColumnModel().getColumnCount()>2){
				table2.getColumnModel().getColumn(0).setPreferredWidth(22);
				table2.getColumnModel().getColumn(1).setPreferredWidth(14);
				table2.getColumnModel().getColumn(2).setPreferredWidth(14);
				table2.getColumnModel().getColumn(3).setPreferredWidth(18);
				}
				
				// A small 3x3 gap separates the two score tables.
				JLabel emptyLabel2 = new JLabel();
				Dimension spaceDim = new Dimension(3,3);
				emptyLabel2.setPreferredSize(spaceDim);
				emptyLabel2.setBackground(TITLE_ROW_COLOR);
				scoresPanel.add(emptyLabel2);
				
				JPanel tabRowPanel2 = new JPanel();		
				tabRowPanel2.setLayout(new BorderLayout());

				tabRowPanel2.add(table2.getTableHeader(),BorderLayout.PAGE_START);
				tabRowPanel2.add(table2,BorderLayout.CENTER);
				tabRowPanel2.setBackground(TITLE_ROW_COLOR);

				// The localization table row, with the graph button beside it, is placed only for
				// non-PBM data.
				if (m_dataType != DataType.PBM_DATA){
					
					// add the location-based scores table 
					// next to the motif location distribution graph
					JPanel locDataPanel = new JPanel();
					locDataPanel.setLayout(new BoxLayout(locDataPanel, BoxLayout.X_AXIS));
					locDataPanel.setBackground(TITLE_ROW_COLOR);
										
					locDataPanel.add(tabRowPanel2);
					
					if (m_locationDistData != null){
						// The graph thumbnail is sized from the table row. A row with preferred
						// height 60 gives a 50 px high, 105 px wide chart. m_locDistGraphs[i] is
						// set here because the same non-PBM and non-null conditions applied when
						// it was built.
						int gHeight = (int)locDataPanel.getPreferredSize().getHeight()-10;
						int gWidth = gHeight + 55;					
						java.awt.Image graphImage = m_locDistGraphs[i].createConciseChart().createBufferedImage(gWidth, gHeight);
						ImageIcon graphIcon = new ImageIcon(graphImage);

						graphButton = new JButton(graphIcon);
						graphButton.setActionCommand(TabbedOutputPanel.DISP_MOTIF_LOC_GRAPH + " " + m_id + " " + i);
						graphButton.addActionListener(m_tabbedOutputPanel);
						graphButton.setToolTipText("press to open detailed view of the location distribution graph");
					}

					if (graphButton != null)
						locDataPanel.add(graphButton);

					scoresPanel.add(locDataPanel);
				}
				
			}
			scoresPanel.setAlignmentX(Component.LEFT_ALIGNMENT);						
			
			motifDataPanel.add(scoresPanel);		

			// The hits table exists only in full mode. The header names are chosen before the
			// model is built because its constructor reads them.
			if (m_displayAllScores){
				
				if (m_dataType == DataType.MULT_EXPR){
					m_hitsTableColumnNames = m_hitsTableColumnNamesMultExpr;
				} else {
					m_hitsTableColumnNames = m_hitsTableColumnNamesTarSet;
				}
	
				HitsTableModel hitsTableModel = new HitsTableModel(phaseOutput.m_scores[i], orgNames, enrichFactors);
				final int motifIdx = i;		
				// The motif index is passed to HitsTable so each hit-list cell editor can build a
				// command for this motif and the clicked row's organism.
				JTable hitsTable = new HitsTable(hitsTableModel, motifIdx) {
					protected JTableHeader createDefaultTableHeader() {
						return new GroupableTableHeader(columnModel);
					}				
				};
	
				TableColumnModel hitsTableCm = hitsTable.getColumnModel();
	
				// create and set up the ColumnGroup for background
				ColumnGroup gBg = null;
				if (m_dataType == DataType.MULT_EXPR)
					gBg = new ColumnGroup("Motif PWM");
				else
					gBg = new ColumnGroup("BG");
	
				// Columns 1-2 and 3-4 are grouped under one header each. The group titles depend
				// on whether the data is multiple-expression.
				gBg.add(hitsTableCm.getColumn(1));
				gBg.add(hitsTableCm.getColumn(2));
	
				// create and set up the ColumnGroup for target
				ColumnGroup gTar = null;
				if (m_dataType == DataType.MULT_EXPR)
					gTar = new ColumnGroup("Expression CWM");
				else
					gTar = new ColumnGroup("Target");
	
				gTar.add(hitsTableCm.getColumn(3));
				gTar.add(hitsTableCm.getColumn(4));
	
				// create and add the header for the hits table
				GroupableTableHeader hitsTableHeader = (GroupableTableHeader)hitsTable.getTableHeader();
				hitsTableHeader.addColumnGroup(gBg);
				hitsTableHeader.addColumnGroup(gTar);
	
				// create and add the DefaultTableCellRenderer for the hits table
				TableCellRenderer hitsTableCellRenderer = new HitsTableCellRenderer();
	
				hitsTable.setDefaultRenderer(Class.forName("java.lang.Object"), hitsTableCellRenderer);
				hitsTable.setColumnSelectionAllowed(false);
				hitsTable.setRowSelectionAllowed(false);
				hitsTable.getTableHeader().setReorderingAllowed(false);
				hitsTable.getTableHeader().setFont(new Font (
					hitsTable.getTableHeader().getFont().getName(),
						java.awt.Font.BOLD,
						12));
	
				hitsTable.getTableHeader().setBackground(HITS_COLOR);			
				// Preferred widths give the organism and enrichment columns more room than the
				// count and List columns.
				hitsTable.getColumnModel().getColumn(0).setPreferredWidth(41);
	
				hitsTable.getColumnModel().getColumn(1).setPreferredWidth(9);
				hitsTable.getColumnModel().getColumn(2).setPreferredWidth(9);
	
				hitsTable.getColumnModel().getColumn(3).setPreferredWidth(9);
				hitsTable.getColumnModel().getColumn(4).setPreferredWidth(9);
	
				hitsTable.getColumnModel().getColumn(5).setPreferredWidth(32);
				hitsTable.getColumnModel().getColumn(6).setPreferredWidth(9);
	
				JPanel hitsPanel = new JPanel();		
				hitsPanel.setLayout(new BorderLayout());
	
				hitsPanel.add(hitsTable.getTableHeader(),BorderLayout.PAGE_START);
				hitsPanel.add(hitsTable,BorderLayout.CENTER);
				hitsPanel.setBackground(TITLE_ROW_COLOR);			
				
				TitledBorder hitsBorder = BorderFactory.createTitledBorder("Hits");
				hitsBorder.setTitleFont(TITLE_FONT);
				hitsBorder.setTitleJustification(TitledBorder.CENTER);
				hitsPanel.setBorder(hitsBorder);
				hitsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);						
				motifDataPanel.add(hitsPanel);
				
			} // end if (displayAllScores)
			
			// if we are analyzing a module, 
			// add a label with the original single motif ids
			if (phaseOutput.m_motifs[i] instanceof ModuleMotif){
				ModuleMotif module = (ModuleMotif)phaseOutput.m_motifs[i];
				String moduleStr = "<html><B>Original single motifs:</B> ";
				int moduleSize = module.getModuleSize();
				for (int motifIdx=0; motifIdx<moduleSize; motifIdx++){
					if (motifIdx > 0)
						moduleStr += ", ";
					moduleStr += (module.getChildMotifId(motifIdx)+1);
				}
				
				for (int norg=0; norg<m_orgNames.length; norg++)
				{
					ScoreSugg scrSugg = 
						phaseOutput.m_scores[i].getScoreSugg(norg);
					if (scrSugg !=null && 
						m_amadeusInput.getOrgTarSet(norg)!=null){
						moduleStr += "<BR>";
						moduleStr +=
							"<B>Target-set coverage (" + 
							m_orgNames[norg] + "):" + "</B><BR>";
						moduleStr += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; Single motifs: ";
						int tars = m_amadeusInput.getOrgTarSet(norg).size();
						ModuleHitList mhl = 
							(ModuleHitList)scrSugg.getHitList();
						int moduleTars = mhl.getTargetCoverage();
						double pMod = 1.0;
						Iterator<HitList> hliter = mhl.hitListsIterator();
						int nhl=0;
						while (hliter.hasNext()){
							HitList hl = hliter.next();
							int motifTars = hl.getTargetCoverage();
							if (nhl>0) moduleStr += ", ";
							moduleStr += motifTars;
							// Expected module coverage assumes independence: target-set size times
							// the product of each member's coverage fraction, truncated. With 100
							// targets and members covering 40 and 50, pMod is 0.2 and 20 are
							// expected.
							pMod *= ((double)motifTars)/tars;
							++nhl;
						}
						moduleStr += "<BR>";
						moduleStr += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; ";
						moduleStr += TITLE_MOTIF_MODULE + ": ";
						moduleStr += moduleTars;
						moduleStr += " ";
						int expTars = (int)(tars*pMod);
						moduleStr += " (expected " + expTars + ")";
					}
				}
				
				moduleStr += "</html>";
				JPanel modulePanel = new JPanel();
				modulePanel.setBackground(TITLE_ROW_COLOR);
				JLabel moduleLabel = new JLabel();
				moduleLabel.setFont( new Font(AmadeusGui.FIXED_FONT_NAME, Font.PLAIN, 14) );
				moduleLabel.setText(moduleStr);
				modulePanel.add(moduleLabel);
				modulePanel.setAlignmentX(Component.LEFT_ALIGNMENT);									
				motifDataPanel.add(modulePanel);
			}
				
			
			// if we have some similar known motifs, create a scoreTable
			if (phaseOutput.m_knownSimilarMotifs != null && 
				phaseOutput.m_knownSimilarMotifs[i] != null){

				// create the title
				JPanel knownMotifsPanel = new JPanel();
				TitledBorder knownMotifsBorder = BorderFactory.createTitledBorder("Similarities to known motifs");
				knownMotifsBorder.setTitleFont(TITLE_FONT);
				knownMotifsBorder.setTitleJustification(TitledBorder.CENTER);
				knownMotifsPanel.setBorder(knownMotifsBorder);
				knownMotifsPanel.setBackground(TITLE_ROW_COLOR);
				knownMotifsPanel.setLayout(new BoxLayout(knownMotifsPanel, BoxLayout.Y_AXIS));
				
				// add the motifs to a hashtable (needed for the KnownMotifDialog)
				for (int kmId=0; kmId<phaseOutput.m_knownSimilarMotifs[i].length; kmId++) {
					m_displayKnownMotifs.put(phaseOutput.m_knownSimilarMotifs[i][kmId].m_motif.getId(), 
						phaseOutput.m_knownSimilarMotifs[i][kmId].m_motif);
				}
				
				KnownMotifsTableModel tableModel = new KnownMotifsTableModel(
					phaseOutput.m_knownSimilarMotifs[i]);

				// The table hands out a KnownMotifEditor for column 0, turning the motif-name cell
				// into a button that sends the known-motif command.
				KnownMotifsTable motifsTable = new KnownMotifsTable(tableModel, 
					phaseOutput.m_knownSimilarMotifs[i]) {
					protected JTableHeader createDefaultTableHeader() {
						return new GroupableTableHeader(columnModel);
					}				
				};
				// Kept so reverseComplementMotifLogo can swap the orientation column.
				m_knownMotifTableModels[i] = tableModel;

				TableCellRenderer motifsRenderer = new KnownMotifsTableCellRenderer(
					phaseOutput.m_knownSimilarMotifs[i]);					
				motifsTable.setDefaultRenderer(Class.forName("java.lang.Object"), motifsRenderer);
				motifsTable.setColumnSelectionAllowed(false);
				motifsTable.setRowSelectionAllowed(false);
				motifsTable.getTableHeader().setReorderingAllowed(false);
				motifsTable.getTableHeader().setFont(new Font (
					motifsTable.getTableHeader().getFont().getName(),
						java.awt.Font.BOLD,
						12));
				motifsTable.getTableHeader().setBackground(SIMILAR_MOTIFS_COLOR);				

				// set the table size
				motifsTable.setPreferredScrollableViewportSize(
					new Dimension(motifsTable.getPreferredScrollableViewportSize().width, 
					motifsTable.getRowHeight(0)*3));

				// Create the scroll pane and add the table to it.
				JScrollPane motifsScroller = new JScrollPane(motifsTable);	

				motifsScroller.setMaximumSize(
					new Dimension(motifDataPanel.getMaximumSize().width, 
						motifsScroller.getMaximumSize().height));

				// add the table to the knownMotifsPanel
				knownMotifsPanel.add(motifsScroller);
				
				knownMotifsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);							
				motifDataPanel.add(knownMotifsPanel);
			} else {
				// A null model tells reverseComplementMotifLogo there is no orientation column to
				// swap for this motif.
				m_knownMotifTableModels[i] = null;
			}

			// Allows the block to stretch in both directions inside the parent box.
			motifDataPanel.setMaximumSize(
				new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
			m_panel.add(motifDataPanel);
		}

	} // end method : setMotifs

	/**************************************************************************************************************
	 ******************************************* Helpers Methods & Classes ****************************************
	 *************************************************************************************************************/
	/**************************************************************************************************************/
	public void reverseComplementMotifLogo(int motifId){
		
		// Flips the logo, the strand-bias text in the scores table and the same/opposite
		// orientation of every similar known motif. Calling it twice restores the original view.
		// If the logo flip fails, the tables are still flipped.
		try{ m_motifLogos[motifId].revCompMotif(); } 
		catch (Exception e) { 
			System.err.println("ERROR: Problems displaying rev-comp motif logo: " 
				+ e.getLocalizedMessage());
		}
		m_scoresTableModels[motifId].reverseStrandBias();
		if (m_knownMotifTableModels[motifId] != null){
			for (int r=0; r<m_knownMotifTableModels[motifId].getRowCount(); r++){
				// Column 4 is the Orientation column. Rows holding any other text are left
				// unchanged.
				String strand = (String)m_knownMotifTableModels[motifId].getValueAt(r, 4);
				if (strand.equals(KNOWN_MOTIFS_TABLE_STRAND_SAME)){
					m_knownMotifTableModels[motifId].setValueAt(KNOWN_MOTIFS_TABLE_STRAND_OPPOSITE, r, 4);							
				} else if (strand.equals(KNOWN_MOTIFS_TABLE_STRAND_OPPOSITE)){
					m_knownMotifTableModels[motifId].setValueAt(KNOWN_MOTIFS_TABLE_STRAND_SAME, r, 4);														
				}
			}		
		}

	}	// reverseComplementMotifLogo
	
	/**************************************************************************************************************/	
	public void openKnownMotifWin(String motifId, int x, int y){

		// One dialog per known-motif id: an open one is brought to the front instead of creating
		// another.
		if (m_knownMotifDialogs.containsKey(motifId)){
			KnownMotifDialog dialog = m_knownMotifDialogs.get(motifId);
			dialog.toFront();
		} else {			
			KnownMotif motif = m_displayKnownMotifs.get(motifId);
			KnownMotifDialog dialog = new KnownMotifDialog(m_gui, 
				motif);
			m_knownMotifDialogs.put(motifId, dialog);
				
			dialog.setTitle(motif.getId()+"["+motif.getName()+"]");            
			// Dialogs open at x 400 and 10 px above the click's y, clamped at 0; for example, y 5
			// gives 0.
			dialog.setLocation(400,Math.max(y-10,0));
			dialog.setVisible(true);
			// The listener removes the id when the window closes, so the next request opens a
			// fresh dialog.
			dialog.addWindowListener(new WindowAdapter() {                       
				public void windowClosing(WindowEvent e){
					// The id is read back from the closing dialog, so one listener shape works for
					// any id.
					String motifId = ((KnownMotifDialog)e.getWindow()).getKnownMotifId();

					if (!m_knownMotifDialogs.containsKey(motifId)){
						LogFileManager.getLogFile().write("MotifsPanel", 
							"WindowClosing", "window wasn't registered", new DbgLevel(0));
						System.out.println("MotifsPanel Err - known motifs dialog wasn't registered");
					}

					m_knownMotifDialogs.remove(motifId);
				}
			});					
		
		 }
	}	

	/**************************************************************************************************************/
	public void openMotifKmersWin(int motifId, int x, int y){

		// One kmers dialog per motif index; a second request only raises the open window.
		if (m_motifKmersDialogs[motifId] != null){
			m_motifKmersDialogs[motifId].toFront();
		} else {			

			m_motifKmersDialogs[motifId] = new MotifKmersDialog(m_gui, 
				m_displayMotifs[motifId], motifId);

			m_motifKmersDialogs[motifId].setTitle("Motif " + (motifId+1) + 
				" ("+m_id+")");            
			m_motifKmersDialogs[motifId].setLocation(400,Math.max(y-10,0));
			m_motifKmersDialogs[motifId].setVisible(true);
			m_motifKmersDialogs[motifId].addWindowListener(new WindowAdapter() {                       
				public void windowClosing(WindowEvent e){
					// The motif index comes from the dialog itself. Clearing the slot lets the
					// next request build a new dialog.
					int motifId = ((MotifKmersDialog)e.getWindow()).getMotifId();

					if (m_motifKmersDialogs[motifId] == null){
						LogFileManager.getLogFile().write("MotifsPanel", 
							"WindowClosing", "window wasn't registered", new DbgLevel(0));
						System.out.println("MotifsPanel Err- kmers dialog wasn't registered");
					}
					m_motifKmersDialogs[motifId] = null;
				}
			});					
		
		 }
	}

	/**************************************************************************************************************/
	public void openMotifDetailedExpPatWin(int motifId, int orgId, int x, int y){
		// The slot is null when the organism had no CWM info. Thumbnail buttons, which send this
		// command, are created only where that info exists.
		Info cwmEnrichScoreInfo = m_motifsCwmInfo[motifId][orgId];
		
		// Requires the panel to have been built with displayCwms, because the dialog cache exists
		// only then.
		if (m_motifExpPatDialogs[motifId][orgId] != null){
			m_motifExpPatDialogs[motifId][orgId].toFront();
		} else {			

			m_motifExpPatDialogs[motifId][orgId] = 
				new MotifExpressionPatternDialog(m_gui, m_amadeusInput.getGenesMulExpData(orgId), 
					cwmEnrichScoreInfo, motifId, orgId);

			m_motifExpPatDialogs[motifId][orgId].setTitle("Expression pattern of motif " + (motifId+1) + " " +
				m_orgNames[orgId] + " (" + m_id +")");            
			m_motifExpPatDialogs[motifId][orgId].setLocation(400,Math.max(y-10,0));
			m_motifExpPatDialogs[motifId][orgId].setVisible(true);
			m_motifExpPatDialogs[motifId][orgId].addWindowListener(new WindowAdapter() {                       
				public void windowClosing(WindowEvent e){
					int motifId = ((MotifExpressionPatternDialog)e.getWindow()).getMotifId();
					int orgId = ((MotifExpressionPatternDialog)e.getWindow()).getOrganismId();

					if (m_motifExpPatDialogs[motifId][orgId] == null){
						LogFileManager.getLogFile().write("MotifsPanel", 
							"WindowClosing", "window wasn't registered", new DbgLevel(0));
						System.out.println("MotifsPanel Err- MotifDetailedExpPatWin wasn't registered");
					}
					m_motifExpPatDialogs[motifId][orgId] = null;
				}
			});					
		
		 }		
	}
	
	/**************************************************************************************************************/
	public void openMotifLocGraphWin(int motifId, int x, int y){

		// Requires location data at setMotifs time, since both the dialog cache and the graphs
		// exist only then.
		if (m_motifLocGraphDialogs[motifId] != null){
			m_motifLocGraphDialogs[motifId].toFront();
		} else {			

			// The dialog reuses the graph already built for this motif rather than recomputing the
			// bins.
			m_motifLocGraphDialogs[motifId] = 
				new LocationDistGraphDialog(m_gui, motifId, m_locDistGraphs[motifId]);

			m_motifLocGraphDialogs[motifId].setTitle("Motif " + (motifId+1) + 
				" location distribution");            
			m_motifLocGraphDialogs[motifId].setLocation(400,Math.max(y-10,0));
			m_motifLocGraphDialogs[motifId].setVisible(true);
			m_motifLocGraphDialogs[motifId].addWindowListener(new WindowAdapter() {                       
				public void windowClosing(WindowEvent e){
					int motifId = ((LocationDistGraphDialog)e.getWindow()).getMotifId();

					if (m_motifLocGraphDialogs[motifId] == null){
						LogFileManager.getLogFile().write("MotifsPanel", 
							"WindowClosing", "window wasn't registered", new DbgLevel(0));
						System.out.println("MotifsPanel Err- LocGraphDialog wasn't registered");
					}
					m_motifLocGraphDialogs[motifId] = null;
				}
			});					
		
		 }
	}

	/**************************************************************************************************************/
	public void openMotifHitListWin(int motifId, int orgId, int x, int y, ArrayList <Integer> hitList){

		// Requires full-score mode, because m_displayScores is filled only then. The cache is
		// keyed by motif and organism.
		if (m_motifHitListDialogs[motifId][orgId] != null){
			m_motifHitListDialogs[motifId][orgId].toFront();
		} else {			

			// The module flag tells the dialog whether the score suggestion belongs to a module
			// run. The hit list supplied by the caller is passed through unchanged.
			m_motifHitListDialogs[motifId][orgId] = 
				new MotifHitListDialog(m_gui, m_scoreFuncMgr.getDataType(),
					(m_scoreFuncMgr instanceof ModuleScoreFunctionMgr), m_displayScores[motifId].getScoreSugg(orgId),
					motifId, orgId, m_amadeusInput.getOrgPromNames(orgId), 
					m_amadeusInput.getGenesExpData(orgId), m_amadeusInput.getGenesMulExpData(orgId),
					hitList);

			m_motifHitListDialogs[motifId][orgId].setTitle("Hit List Of Motif " + (motifId+1) + 
				" " + m_orgNames[orgId] + " (" +m_id+")");            
			m_motifHitListDialogs[motifId][orgId].setLocation(400,Math.max(y-10,0));
			m_motifHitListDialogs[motifId][orgId].setVisible(true);
			m_motifHitListDialogs[motifId][orgId].addWindowListener(new WindowAdapter() {                       
				public void windowClosing(WindowEvent e){
					int motifId = ((MotifHitListDialog)e.getWindow()).getMotifId();
					int orgId = ((MotifHitListDialog)e.getWindow()).getOrganismId();

					if (m_motifHitListDialogs[motifId][orgId] == null){
						LogFileManager.getLogFile().write("MotifsPanel", 
							"WindowClosing", "window wasn't registered", new DbgLevel(0));
						System.out.println("MotifsPanel Err- MotifHitListDialog wasn't registered");
					}
					m_motifHitListDialogs[motifId][orgId] = null;
				}
			});					
		
		 }
	}

	/**************************************************************************************************************/
	public void setMotifsBootstrapScores(int[] rank, double[] pVals) {
		// rank and pVals are indexed by motif index, and either one may be null to leave that
		// column unchanged. Requires bootstrap display, since the tables array is otherwise null.
		// The loop stops at the first motif without a table.
		for (int i=0; i<m_bootstrapScoresTables.length && m_bootstrapScoresTables[i] != null; i++){ 
			if (rank!=null)
				m_bootstrapScoresTables[i].setValueAt(new Integer(rank[i]),0,0); // show p-val rank					
			if (pVals!=null) {
				m_bootstrapScoresTables[i].setValueAt(Utils.probToShortString(pVals[i]),0,1); // show fixed p-val					
			}
		}
	}

	/**************************************************************************************************************/
	public void print(String fileName){
		
		try{

			// Captures the whole motif list as an image, including blocks that are scrolled out of
			// view.
			java.awt.image.BufferedImage thumbImage = PanelUtils.getPanelImage(m_panel);

			// Now save the screen shot in jpeg format

			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
			// Encodes with the com.sun JPEG codec at 90% quality. Any failure is only printed, and
			// the file may be left partly written.
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);

			JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(thumbImage);
			int quality = 90; // Use between 1 and 100, with 100 being highest quality

			param.setQuality(quality/100.0f, false);

			encoder.setJPEGEncodeParam(param);

			encoder.encode(thumbImage);

			out.flush();
			out.close();

		}catch(Exception e){
			e.printStackTrace(); 
		}
	}
	/****************************************************************************************************************/
	protected class BootstrapScoresTableModel extends DefaultTableModel {
		
		/**
		 * One row of two empty cells, matching the two bootstrap column names.
		 */
		public BootstrapScoresTableModel() {
			super(new String[1][2], m_bootstrapScoresTableColumnNames);
		}

		/**
		 * Read-only to the user; values arrive only through setMotifsBootstrapScores.
		 */
		public boolean isCellEditable(int row, int column) {
			return false;
		}		
	}
	/****************************************************************************************************************/
	protected class CwmsTableModel extends DefaultTableModel{
		protected int 		m_nOrgs;			// number of organisms
		protected String[] 	m_orgNames;			// names of organisms
		protected String	m_cwmName;

		/**
		 * m_nOrgs is assigned before the addColumn calls because DefaultTableModel sizes its
		 * backing rows from getRowCount(), which this class overrides.
		 */
		public CwmsTableModel(String[] orgNames, String cwmName) throws Exception {

			m_orgNames = orgNames;
			m_nOrgs = m_orgNames.length;
			m_cwmName = cwmName;
			addColumn("Organism");
			addColumn(m_cwmName);

		}

		public int getRowCount(){
			return m_nOrgs;
		}

		public int getColCount(){

			return 2;
		}

		/**
		 * Column 0 is the organism name. Column 1 returns the header text, which the CWM renderer
		 * hides behind the row's panel.
		 */
		public Object getValueAt(int row, int col){

			if (col == 0)
				return m_orgNames[row];
			else
				return m_cwmName;
		}

	}

	/*****************************************************************************************************************/
	protected class CwmsTableCellRenderer extends DefaultTableCellRenderer{
		private JPanel[]	m_cwmsPanels;

		public CwmsTableCellRenderer(JPanel[] cwmsPanels){
			setHorizontalAlignment(SwingConstants.CENTER);
			m_cwmsPanels = cwmsPanels;
		}

		/**
		 * Column 1 shows the organism's prepared panel, indexed by row, so rows must follow the
		 * orgNames order used to build the panels.
		 */
		public Component getTableCellRendererComponent (JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int column)
		{

			if (column == 1){
				return m_cwmsPanels[row];
			}

			return super.getTableCellRendererComponent(table, value, isSelected,
			  hasFocus, row, column);
		}

	}
	/*****************************************************************************************************************/
	protected class CwmCellEditor extends AbstractCellEditor implements TableCellEditor
	{
		JPanel m_panel;

		public CwmCellEditor(JPanel panel1){
			m_panel = panel1;
		}

		// Implements the cell editor interface.
		public Object getCellEditorValue(){
			return new CwmCellEditorValueClass();
		}

		// Implements the cell editor interface.
		public Component	getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column){
			return m_panel;
		}
	}
	/*****************************************************************************************************************/
	protected class CwmCellEditorValueClass {
	}
	/*****************************************************************************************************************/
	protected class CwmsTable extends JTable{
		
		JPanel[] m_cwmPanel;

		public CwmsTable(CwmsTableModel model,JPanel[] cwmsPanels){

		   super(model);
		   m_cwmPanel = cwmsPanels;
		}

		/**
		 * Column 1 gets a new editor for each edit, built around that row's panel; other columns
		 * use the default editor.
		 */
		public TableCellEditor getCellEditor(int row, int col){

			if (col != 1){
				return super.getCellEditor(row, col);
			}
			return new CwmCellEditor(m_cwmPanel[row]);
		}

	}
	/*****************************************************************************************************************/
	protected class ScoresTableModel extends DefaultTableModel{
		
		protected String[][]	m_scores;			// the specific scores
		protected String[] 		m_orgNames;			// names of organisms
		protected int 			m_nOrgs;			// number of organisms
		protected int			m_nActiveScores;	// num of active scores
		protected int			m_nScores;			// number of score columns
		// Construct the table from the scores
		public ScoresTableModel(AdvScoreSugg scores,String [] orgNames, double[] enrichFactors,
			boolean onlyActive, boolean excludeLocation, boolean onlyLocation) throws Exception{
		
			m_orgNames = orgNames;
			m_nOrgs = scores.getNumOrganisms();
		
			if (m_nOrgs != m_orgNames.length) {
				throw new Exception("ERROR: Inconsistent number of organisms (" + m_nOrgs + "," + m_orgNames.length +")");
			}

			addColumn("Organism");

			// count the number of active scores
			ScoreMgr scrMgr1 = (scores.getAdvScoreMgr()).getScoreMgr(0);
			// Organism 0's score manager is the reference: every other organism must match its
			// active-score count and which functions are active.
			m_nActiveScores = scrMgr1.getNumOfActiveScores();
			for (int j=1; j<m_nOrgs; j++) {
				if ((scores.getAdvScoreMgr()).getScoreMgr(j).getNumOfActiveScores() != m_nActiveScores) {
					throw new Exception("ERROR: Organisms #1 and #" + (j+1) + 
						" use a different number of score functions - not supported yet!");
				}
			}

			if (onlyActive)
				m_nScores = m_nActiveScores;
			else
				m_nScores = scrMgr1.getNumOfScores();
			
			m_scores = new String[m_nOrgs][m_nScores];
			
			// to enable mapping between columns and score functions
			// Note: entries are initialized to 0
			m_scoreFuncIdToCol = new int[m_scoreFuncMgr.getNumOfScores()];
			m_colToScoreFuncId = new int[m_scoreFuncIdToCol.length+1];
			int curColId = 1;

			// Set the columns names
			for (int scoreFuncId=0; scoreFuncId<m_scoreFuncMgr.getNumOfScores(); scoreFuncId++) {

				boolean isScoreActive = scrMgr1.isScoreFuncActive(scoreFuncId);

				// sanity check, make sure all organisms use the same score functions
				for (int j=0; j<m_nOrgs; j++) {
					if ( (scores.getAdvScoreMgr()).getScoreMgr(j).isScoreFuncActive(scoreFuncId) != isScoreActive) {
						throw new Exception("ERROR: Organisms #1 and #" + (j+1) + 
							" use different score functions - not supported yet!");
	
					}
				}

				// set the score columns
				boolean isLocScore = false;
				// Whether a function is a localization score is asked only for full tables of
				// motif runs. Otherwise it stays false.
				if (!onlyActive && m_scoreFuncMgr instanceof MotifScoreFunctionMgr){
					
					isLocScore = ((MotifScoreFunctionMgr)m_scoreFuncMgr).isLocalizationScore(scoreFuncId);
				}
						
				// Inclusion rule: concise mode keeps the active functions. Full mode keeps
				// functions that are set, filtered by the flags: no flags keeps all,
				// excludeLocation keeps the non-localization ones and onlyLocation keeps only
				// localization ones.
				if (onlyActive && isScoreActive ||
						!onlyActive && scrMgr1.isScoreFuncSet(scoreFuncId) && 
						// exclude the localization scores
					((!excludeLocation && !onlyLocation) || (excludeLocation && !isLocScore) ||
					(onlyLocation && isLocScore)))
				{
					// Concise tables use full function names. Full tables use short names, except
					// that "Chrom pref." becomes a two-line HTML header.
					if (onlyActive)
						addColumn(m_scoreFuncMgr.getScoreFuncName(scoreFuncId));
					else if (!m_scoreFuncMgr.getScoreFuncShortName(scoreFuncId).equals("Chrom pref."))
						addColumn(m_scoreFuncMgr.getScoreFuncShortName(scoreFuncId));
					else 
						addColumn("<html><B>Chromosomal<BR>preference</B></html>");

					m_scoreFuncIdToCol[scoreFuncId] = curColId;
					m_colToScoreFuncId[curColId] = scoreFuncId;
					curColId++;
				}
				else {
					// Functions without a column map to NULL_COL, which callers test before
					// calling getColumn.
					m_scoreFuncIdToCol[scoreFuncId] = NULL_COL;
				}
			} // end for scoreFuncId


			// initialize score data
			for (int i=0; i<m_nOrgs; i++) {
				// Cells start as "-", so organisms without a suggestion, and functions that
				// organism did not score, show a dash.
				Arrays.fill(m_scores[i], "-");
				ScoreSugg scoreSugg = scores.getScoreSugg(i);

				for (int j=0; j<scrMgr1.getNumOfScores(); j++) {						
					if (scoreSugg != null) {
						// j indexes the suggestion's own score list and is mapped to a function id
						// and then to a column. The data index is col-1 because m_scores has no
						// Organism column.
						int scoreFuncId = scoreSugg.getScoreFuncId(j);
						int col = m_scoreFuncIdToCol[scoreFuncId];
						if (col != NULL_COL) {
							
							double pval = scoreSugg.getScore(j);
							m_scores[i][col-1] = Utils.probToShortString(pval);
							
							// Below the 0.1 threshold, chromosomal-preference scores get the
							// winning chromosome and side appended, and strand-bias scores get the
							// winning strand.
							if (pval < PVAL_TH){
								ScoreFunction scoreFunc = scrMgr1.getScoreFunc(scoreFuncId);								
								if (scoreFunc instanceof ChromPrefScore){
									ChromPrefScore.Info scoreInfo = (ChromPrefScore.Info)scoreSugg.getScoreInfoByScoreId(j);	
									m_scores[i][col-1] = 
										m_scores[i][col-1] + " (" +
										scoreInfo.getWinChrom() + " " + scoreInfo.getWinSide() + ")";

								} else if (scoreFunc instanceof StrandBiasScore){
									
									// The strand-bias column is remembered only when some
									// organism's strand-bias score passed the threshold. Otherwise
									// it stays -1 and reverseStrandBias does nothing.
									m_strandBiasCol = col;
									StrandBiasScore.Info scoreInfo = 
										(StrandBiasScore.Info)scoreSugg.getScoreInfoByScoreId(j);
									m_scores[i][col-1] = 
										m_scores[i][col-1] + " (" +
										scoreInfo.getWinStrand() + ")";
								}
							}
						}
					}
				} 
			} 
		} // end Constructor
	
		/*****************************************************************************************/
		public int getRowCount() {
			return m_nOrgs;
		}

		/*****************************************************************************************/
		public int getColCount() {
		
			return m_nScores;
		}

		/*****************************************************************************************/
		public Object getValueAt(int row, int col){
		
			// Column 0 comes from the organism names; other columns read m_scores shifted by one.
			if (col == 0)
				return m_orgNames[row];
			else
				return m_scores[row][col-1];
		}

		/*****************************************************************************************/
		public void reverseStrandBias(){
			
			// Swaps the appended strand marker in every organism row. Cells without "(+)" or
			// "(-)", such as "-" or scores above the threshold, are pushed back unchanged.
			if (m_strandBiasCol != -1) 
			for (int i=0; i<m_nOrgs; i++) {

				// "(+)" becomes "(-" and a closing parenthesis is appended, so "0.01 (+)" turns
				// into "0.01 (-)" when the marker ends the text.
				if (m_scores[i][m_strandBiasCol-1].contains("(+)")){
					m_scores[i][m_strandBiasCol-1] = 
						m_scores[i][m_strandBiasCol-1].replace("(+)", "(-");
					m_scores[i][m_strandBiasCol-1] = 
						m_scores[i][m_strandBiasCol-1] + ")";
				}
				else if (m_scores[i][m_strandBiasCol-1].contains("(-)")){
					m_scores[i][m_strandBiasCol-1] = 
						m_scores[i][m_strandBiasCol-1].replace("(-)", "(+)");
				}
				// Writing through DefaultTableModel fires a cell update so the table repaints. The
				// displayed value itself comes from m_scores via getValueAt.
				super.setValueAt(m_scores[i][m_strandBiasCol-1], i, m_strandBiasCol);
			} // end for
			
		} // end reverseStrandBias
		/*****************************************************************************************/
		public int getColByScoreFuncId(int scrFuncId) {
			// Returns NULL_COL (-1) for functions not shown in this table.
			return m_scoreFuncIdToCol[scrFuncId];
		}
		/*****************************************************************************************/
		public int getScoreFuncIdByCol(int col) {
			// Column 0 maps to id 0 by default, so callers must exclude the Organism column
			// themselves, as the renderer does.
			return m_colToScoreFuncId[col];
		}
		
		/**
		 * Field initializers run before the constructor body, so -1 is already in place when the
		 * constructor may overwrite it.
		 */
		protected int m_strandBiasCol = -1;
		private int m_scoreFuncIdToCol[], m_colToScoreFuncId[];
		protected final double PVAL_TH = 0.1;
		protected final int NULL_COL = -1;		
	} // end scoresTableModel
	
	/*****************************************************************************************************************/
	protected class ScoresTableCellRenderer extends DefaultTableCellRenderer{
	
		private AdvScoreSugg m_scores;
	
		public ScoresTableCellRenderer(AdvScoreSugg scores){

			setHorizontalAlignment(SwingConstants.CENTER);
			m_scores = scores;
		}
		
		/**
		 * In full mode, a score is bold when its function is active for that row's organism.
		 * Concise tables always use plain text, since their columns are the active scores anyway.
		 */
		public Component getTableCellRendererComponent (JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column)
		{
			
			Component cell = super.getTableCellRendererComponent(table, value, isSelected,
			  hasFocus, row, column);

			ScoresTableModel model = (ScoresTableModel)table.getModel();
			if (column != 0 && m_displayAllScores && 
				m_scores.getAdvScoreMgr().getScoreMgr(row).isScoreFuncActive(model.getScoreFuncIdByCol(column)))	{ 
				cell.setFont(new java.awt.Font(AmadeusGui.FIXED_FONT_NAME,Font.BOLD,14) );
			} else {
				cell.setFont(new java.awt.Font(AmadeusGui.FIXED_FONT_NAME,Font.PLAIN,14));					
			}
			
			return cell;	
		} 
	}
	/****************************************************************************************************************/
	protected class HitsTableModel extends DefaultTableModel {			
	
		protected String [][] m_dataMatrix;
	
		/**
		 * Builds string cells for each organism: background hits and genes, then target hits and
		 * genes (or CWM gene counts for multiple-expression data) and an enrichment factor. Column
		 * 6 is left for the hit-list button.
		 */
		public HitsTableModel(AdvScoreSugg advScoreSugg, String[] orgNames, double[] enrichFactors){
			
			// Reads the outer m_hitsTableColumnNames and m_dataType, so both must be set before
			// this constructor runs.
			super(m_hitsTableColumnNames, orgNames.length);
			
			int nCols = m_hitsTableColumnNames.length;
			m_dataMatrix = new String[orgNames.length][nCols];
			for (int orgIdx=0; orgIdx<orgNames.length; orgIdx++){
				
				m_dataMatrix[orgIdx][0] = orgNames[orgIdx];
			
				ScoreSugg sugg = advScoreSugg.getScoreSugg(orgIdx); 
				if ( sugg != null){
					HitList hitList = sugg.getHitList();

					m_dataMatrix[orgIdx][1] = hitList.getBgHits()+"";
					m_dataMatrix[orgIdx][2] = hitList.getBgCoverage()+"";
					
					if (m_dataType != DataType.MULT_EXPR){
						m_dataMatrix[orgIdx][3] = hitList.getTargetHits()+"";
						m_dataMatrix[orgIdx][4] = hitList.getTargetCoverage()+"";
					} else {
						Info cwmEnrichScoreInfo = 
							(Info)sugg.getScoreInfoByFuncId(MultExprScoreFuncEnum.Cwm_Enrichment.ordinal());

						// Without CWM info, both CWM count cells show "-".
						if (cwmEnrichScoreInfo != null && cwmEnrichScoreInfo.getCwm()!=null){
							m_dataMatrix[orgIdx][3] = cwmEnrichScoreInfo.getCwmGenesCount() + "";		
							m_dataMatrix[orgIdx][4] = cwmEnrichScoreInfo.getHitListCwmGenesCount() + "";
						} else {
							m_dataMatrix[orgIdx][3] = "-";								
							m_dataMatrix[orgIdx][4] = "-";
						}
					}
					
					m_dataMatrix[orgIdx][5] = "-";
					if (m_dataType == DataType.MULT_EXPR){
						Info cwmEnrichScoreInfo = 
							(Info)sugg.getScoreInfoByFuncId(MultExprScoreFuncEnum.Cwm_Enrichment.ordinal());
					
						if (cwmEnrichScoreInfo != null && cwmEnrichScoreInfo.getCwm()!=null){
							double ef = cwmEnrichScoreInfo.getEnrichmentFactor();
							// Multiple-expression enrichment is truncated to one decimal; 2.37
							// shows as 2.3.
							String enrichString = ((int)(ef*10))/10.0 + "";
							m_dataMatrix[orgIdx][5] = enrichString;
						} else {
							m_dataMatrix[orgIdx][5] = "-";
						}
						
					} else if (m_dataType != DataType.MULT_EXPR && enrichFactors != null 
						&& m_amadeusInput.getOrgTarSet(orgIdx).size() != 
						m_amadeusInput.getOrgPromNames(orgIdx).size()){
	
						double ef = enrichFactors[orgIdx];
	
						String enrichString;
						// Factors above 1 are truncated to one decimal, for example 3.46 shows as
						// 3.4. Others are shown as a reciprocal, so 0.4 becomes "1/2.5".
						if ( ef > 1.0) { 
							enrichString = ((int)(ef*10))/10.0 + ""; 
						} else {
							enrichString = "1/"+ ((int)(1.0/ef*10.0))/10.0;
						}					
						m_dataMatrix[orgIdx][5] = enrichString;
					}				
				} else {
					// Organisms without a suggestion get "-" in every column after the name. The
					// List column's "-" is hidden by the renderer's button.
					Arrays.fill(m_dataMatrix[orgIdx], 1, nCols, "-");
				}
			}
		}
	

		/**
		 * Reads only m_dataMatrix, so values JTable writes back after editing do not change what
		 * is shown.
		 */
		public Object getValueAt(int row, int col){		
	
			return m_dataMatrix[row][col];		
		}	
	}
	/****************************************************************************************************************/
	protected class HitsTableCellRenderer extends DefaultTableCellRenderer {

		private JButton[] m_buttons;

		/**
		 * One lazily created button per organism row, sized from the outer m_orgNames.
		 */
		public HitsTableCellRenderer(){

			setHorizontalAlignment(SwingConstants.CENTER);
			m_buttons = new JButton[m_orgNames.length];
		} 

		public Component getTableCellRendererComponent (JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int column)
		{

			// These buttons are only painted; clicks reach OrgHitListEditor's button, which the
			// table installs when the cell starts editing.
			if (column == HIT_LIST_COL){
				if (m_buttons[row] == null)
					m_buttons[row] = new JButton(m_hitListIcon);
				return m_buttons[row];
			} 

			Component cell = super.getTableCellRendererComponent(table, value, isSelected,
			  hasFocus, row, column);

			cell.setFont(new java.awt.Font(AmadeusGui.FIXED_FONT_NAME,Font.PLAIN,14));
			return cell;		
		} 
	}

	/*****************************************************************************************************************/
	protected class OrgHitListEditor extends AbstractCellEditor implements TableCellEditor {
	
		JButton m_button;
	
		/**
		 * The command carries the panel id, the motif index and the organism index of the clicked
		 * row.
		 */
		public OrgHitListEditor(int motifId, int orgId){
			m_button = new JButton(m_hitListIcon);
			m_button.setActionCommand(TabbedOutputPanel.DISP_MOTIF_HITLIST_COMMAND + " " + m_id + " " + motifId + " " + orgId);
			m_button.addActionListener(m_tabbedOutputPanel);
		}
	
		// Implements the cell editor interface.
		public Object getCellEditorValue(){
			// The placeholder value has no visible effect because HitsTableModel.getValueAt reads
			// its own matrix.
			return new orgHitListClass();
		}
	
		// Implements the cell editor interface.
		public Component	getTableCellEditorComponent(JTable table, Object value, 
				boolean isSelected, int row, int column){

			return m_button;
		}
	}

	/*****************************************************************************************************************/
	protected class orgHitListClass {
	}

	/*****************************************************************************************************************/
	protected class HitsTable extends JTable{
		int m_motifId;
	
		public HitsTable(HitsTableModel model, int motifId){		
	
		   super(model);
		   m_motifId = motifId;
		}
	
		/**
		 * The row index is used as the organism index, which holds because the model adds rows in
		 * orgNames order.
		 */
		public TableCellEditor getCellEditor(int row, int col){
	
			if (col != HIT_LIST_COL){
				return super.getCellEditor(row, col);
			}
			// A fresh editor is made per edit;
			// clicking starts an edit because DefaultTableModel cells are editable, and the
			// editor's button sends the hit-list command for this motif and the row's organism.
			return new OrgHitListEditor(m_motifId, row);
		}
	}
	/*****************************************************************************************************************/
	protected class KnownMotifsTableModel extends DefaultTableModel {			
	
		/**
		 * Five columns, in header order: name, id, divergence, length and orientation.
		 */
		protected final int N_COLS = m_knownMotifsTableColumnNames.length;
		protected String [][] m_dataMatrix;
		KnownMotifsDB.SimilarKnownMotif[] m_motifs;
	
		/**
		 * The divergence cell is the similarity score formatted as a probability string.
		 * Orientation is "opposite" when the match needed the reverse complement and "same"
		 * otherwise.
		 */
		public KnownMotifsTableModel(KnownMotifsDB.SimilarKnownMotif[] i_motifs){
			
			super(m_knownMotifsTableColumnNames, i_motifs.length);
			m_motifs = i_motifs;
			
			m_dataMatrix = new String[m_motifs.length][N_COLS];
			for (int i=0; i<m_motifs.length; i++){
				m_dataMatrix[i][0] = i_motifs[i].m_motif.getName();
				m_dataMatrix[i][1] = i_motifs[i].m_motif.getId();
				m_dataMatrix[i][2] = Utils.probToShortString(m_motifs[i].m_score.getScore());
				m_dataMatrix[i][3] = i_motifs[i].m_score.getLength() + "";
				m_dataMatrix[i][4] = (i_motifs[i].m_score.getRevCompFlag())?
					KNOWN_MOTIFS_TABLE_STRAND_OPPOSITE : KNOWN_MOTIFS_TABLE_STRAND_SAME;
			}
		}
	
		public Object getValueAt(int row, int col){
			return m_dataMatrix[row][col];		
		}
		
		/**
		 * Declared with a String parameter, so it overloads rather than overrides
		 * DefaultTableModel.setValueAt. reverseComplementMotifLogo's String calls reach it, while
		 * the JTable edit path's Object value goes to DefaultTableModel and does not change what
		 * getValueAt returns.
		 */
		public void setValueAt(String val, int row, int col){
			m_dataMatrix[row][col] = val;
			super.setValueAt(val, row, col);
		}		
	}
	
	/****************************************************************************************************************/
	protected class KnownMotifsTableCellRenderer extends DefaultTableCellRenderer {

		private KnownMotifsDB.SimilarKnownMotif[] m_motifs;
		private JButton[] m_motifButtons;
		
		public KnownMotifsTableCellRenderer(KnownMotifsDB.SimilarKnownMotif[] i_motifs){

			setHorizontalAlignment(SwingConstants.CENTER);
			m_motifs = i_motifs;
			m_motifButtons = new JButton[m_motifs.length];

		} 

		public Component getTableCellRendererComponent (JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int column)
		{

			// Column 0 paints a name button, created once per row; clicks reach KnownMotifEditor's
			// button instead.
			if (column == 0){

				if (m_motifButtons[row] == null) {					
					m_motifButtons[row] = new JButton(m_motifs[row].m_motif.getName());
					m_motifButtons[row].setFont(new java.awt.Font(AmadeusGui.FIXED_FONT_NAME,Font.BOLD,14));
				}
				
				return m_motifButtons[row];
			} 

			Component cell = super.getTableCellRendererComponent(table, value, isSelected,
			  hasFocus, row, column);

			cell.setFont(new java.awt.Font(AmadeusGui.FIXED_FONT_NAME,Font.PLAIN,14));
			return cell;		
		} 
	}
	
	/*****************************************************************************************************************/
	protected class KnownMotifEditor extends AbstractCellEditor implements TableCellEditor {
	
		JButton m_button;
	
		/**
		 * The command carries the known-motif id, which is the key used in m_displayKnownMotifs
		 * and the dialog cache.
		 */
		public KnownMotifEditor(String motifName, String motifId){
			
			m_button = new JButton(motifName);
			m_button.setActionCommand(TabbedOutputPanel.DISP_KNOWN_MOTIF_COMMAND + " " + m_id + " " + motifId);
			m_button.addActionListener(m_tabbedOutputPanel);
		}
	
		// Implements the cell editor interface.
		public Object getCellEditorValue(){
			return new KnownMotifCellClass();
		}
	
		// Implements the cell editor interface.
		public Component	getTableCellEditorComponent(JTable table, Object value, 
				boolean isSelected, int row, int column){

			return m_button;
		}
	}
	/*****************************************************************************************************************/
	protected class KnownMotifCellClass {
	}

	/*****************************************************************************************************************/
	protected class KnownMotifsTable extends JTable{
		
		KnownMotifsDB.SimilarKnownMotif[] m_motifs;
		
		public KnownMotifsTable(KnownMotifsTableModel model, 
			KnownMotifsDB.SimilarKnownMotif[] i_motifs){		
	
		   super(model);
		   m_motifs = i_motifs;
		}
	
		/**
		 * Column 0 gets a fresh editor per edit, built from that row's known motif; other columns
		 * use the default editor.
		 */
		public TableCellEditor getCellEditor(int row, int col){
	
			if (col != 0){
				return super.getCellEditor(row, col);
			}
			return new KnownMotifEditor(m_motifs[row].m_motif.getName(), 
				m_motifs[row].m_motif.getId());
		}
	}
	
} // end Motifs Panel
