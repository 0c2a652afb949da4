/*
 * Builds a dialog for a PhastCons conservation analysis over ChIP-Seq peaks on top of the shared
 * enrichment-analysis dialog. The constructor replaces the last component of the inherited central
 * panel and then stacks three groups separated by empty panels: ChIP-Seq and PhastCons selection,
 * peak-summit position, and background set. Picking another ChIP-Seq solution fires a listener
 * that rebuilds the PhastCons combo from an info file under the organism's folder, so the
 * PhastCons choices follow the ChIP-Seq choice. Callers read the user's picks through the getters
 * once validateInput accepts them.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;
import edu.tau.compbio.util.StringOps;

import expander.ds.ChipSeqData;
import expander.ds.Solution;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.AbstractList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PhastConsDlg extends EnrichmentAnalDlg {
	static final String TITLE = "PhastCons evolutionary conservation";
	
	/**
	 * Keys under which the two combos are stored in the inherited comboHash.
	 */
	public static final String CHIP_SEQ_SOLS_FIELD = "ChIP-Seq data";
	public static final String PHAST_CONS_SEL_FIELD = "PhastCons data";
	/**
	 * Codes returned by getPeakSummitSelection: a summit distance read from a file, or the peak
	 * center.
	 */
	public static final int SUMMIT_FROM_FILE = 1;
	public static final int SUMMIT_CENTER = 0;

	protected JRadioButton allPeaksBgBtn;
	protected JRadioButton noHitPeaksBgBtn;
	protected JRadioButton filePeaksBgBtn;

	private JComboBox chipSeqSolCombo;
	private JComboBox phastConsSelCombo;

	private JRadioButton  peakCenterBgBtn;
	private JRadioButton  fileSummitBgBtn;
	private LoadFilePanel summitFilePanel;

	public PhastConsDlg(JFrame owner, Object[] geneSetSolNames, List<Solution> ChipSeqSols, List<String> PhastConsOpts,
			int inBgSetSelection, String inBgFileName, float inPValThresh, 
			int inMTCType, int inMinOverlap, AbstractList<String> netClustSolNames, boolean inIsStudyAvailable, 
			boolean areProbeFiltered, ActionListener inListener) {
		super(owner, PhastConsDlg.TITLE, geneSetSolNames, netClustSolNames, inIsStudyAvailable, areProbeFiltered, inListener);
		
		// Drops the last component the superclass placed in central and puts an empty panel in its
		// place, before the PhastCons groups are appended.
		central.remove(central.getComponentCount()-1);
		central.add(new JPanel());
		
		// Add the ChIP-Seq combos. 
		chipSeqSolCombo = new JComboBox(ChipSeqSols.toArray());
		comboHash.put(PhastConsDlg.CHIP_SEQ_SOLS_FIELD, chipSeqSolCombo);
		// Starts with the caller's options; the listener below swaps in a model built from the
		// selected solution's info file.
		phastConsSelCombo = new JComboBox(PhastConsOpts.toArray());
		comboHash.put(PhastConsDlg.PHAST_CONS_SEL_FIELD, phastConsSelCombo);
		
		//add to panel
		ControlGroupPanel chipSeqPanel = new ControlGroupPanel(null, false);
		chipSeqPanel.addControl("Perform analysis on: ", chipSeqSolCombo, 0, 1);
		chipSeqPanel.addControl("PhastCons data: ", phastConsSelCombo, 0, 1);
		chipSeqPanel.placeControls();
		central.add(chipSeqPanel);
		
		//add listener to call method to change the PhastCons combo
		chipSeqSolCombo.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setPhastConsSelComboModel();
					}
				}
		);
		
		central.add(new JPanel());
		
		// Peak summit position controls
		central.add(createPeakSummitControls(inBgFileName));
		
		central.add(new JPanel());
		
		central.add(createBgSetControls(inBgSetSelection, inBgFileName));
		
		central.add(new JPanel());
	}
	
	/**
	 * @param phastConsInfoPath
	 * @return a JComboBox with the current GUI selected ChipSeq data's phastCons options 
	 */
	private JComboBox createPhastConsSel(String phastConsInfoPath) {
		// Starts empty so that a missing or unreadable file, or any other exception, still yields
		// a combo with no items, which validateInput then rejects.
		JComboBox res = new JComboBox();
		
		try {
			BufferedReader bfr = new BufferedReader(new FileReader(phastConsInfoPath));
			// Only the first line is read; its tab-separated fields become the options, so a line
			// "a<TAB>b<TAB>c" gives three items.
			String nextLine = bfr.readLine();
			bfr.close();
			String[] lineArr = StringOps.split(nextLine, "\t");
			res = new JComboBox(lineArr);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}

	/**
	 * The center option is the default, and the file panel stays disabled until "from file" is
	 * chosen.
	 */
	protected ControlGroupPanel createPeakSummitControls(String inBgFileName) {
        ControlGroupPanel summitPanel = new ControlGroupPanel("Peak summit position", true);
		
		peakCenterBgBtn  = new JRadioButton("Center");
		fileSummitBgBtn = new JRadioButton("Distance to summit from file  ");
			
		ButtonGroup group = new ButtonGroup();
		group.add(peakCenterBgBtn);
		group.add(fileSummitBgBtn);
		
		File bgFile = null;
		if (inBgFileName != null) {
			bgFile = new File(inBgFileName);
		}
		
		// Prefilled with the same file name the caller passed for the background set.
		summitFilePanel = new LoadFilePanel(bgFile, "", true);
		comboHash.put(BG_SET_FILE_FIELD, summitFilePanel.getFileNameCombo());
		summitFilePanel.enableControls(false);
		
		peakCenterBgBtn.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						summitFilePanel.enableControls(false);
					}
				}
		);
		fileSummitBgBtn.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						summitFilePanel.enableControls(true);
					}
				}
		);
	
		// setSelected does not fire the buttons' action listeners, so the file panel is disabled
		// explicitly on the next line.
		peakCenterBgBtn.setSelected(true);
		summitFilePanel.enableControls(false);
		
		summitPanel.addControl(null, peakCenterBgBtn, 3, 0);
		summitPanel.addControl(null, fileSummitBgBtn, 3, 0);
		summitPanel.addControl(null, summitFilePanel, 3, 1);
		summitPanel.placeControls();
		
		return summitPanel;
	}
	
	/**
	 * Any state other than center maps to SUMMIT_FROM_FILE.
	 */
	public int getPeakSummitSelection() {
		if (peakCenterBgBtn.isSelected()) {
			return  PhastConsDlg.SUMMIT_CENTER;
		}
		
		return  PhastConsDlg.SUMMIT_FROM_FILE;
	}
		
	public String getPeakSummitFile() {
		return summitFilePanel.getSelectedPath();
	}
	
	protected ControlGroupPanel createBgSetControls(int inBgSetSelection, String inBgFileName) {
		allPeaksBgBtn = new JRadioButton("All peaks");
		noHitPeaksBgBtn = new JRadioButton("Peaks without hits");
		filePeaksBgBtn  = new JRadioButton("From file ");
			
		ButtonGroup group = new ButtonGroup();
		group.add(allPeaksBgBtn);
		group.add(noHitPeaksBgBtn);
		group.add(filePeaksBgBtn);
		
		// These listeners use bgFilePanel only when clicked, which is after it is assigned further
		// down.
		allPeaksBgBtn.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						bgFilePanel.enableControls(false);
					}
				}
		);
		noHitPeaksBgBtn.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						bgFilePanel.enableControls(false);
					}
				}
		);
		filePeaksBgBtn.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						bgFilePanel.enableControls(true);
					}
				}
		);
				
		// Incoming codes map as 3 to all peaks, 1 to peaks without hits, and any other value to
		// the file option.
		if (inBgSetSelection == 3) {
			allPeaksBgBtn.setSelected(true);
		}
		else if (inBgSetSelection == 1) {
			noHitPeaksBgBtn.setSelected(true);
		}
		else {
			filePeaksBgBtn.setSelected(true);
		}
			
		File bgFile = null;
		if (inBgFileName != null) {
			bgFile = new File(inBgFileName);
		}
		bgFilePanel = new LoadFilePanel(bgFile, "", true);
		comboHash.put(BG_SET_FILE_FIELD, bgFilePanel.getFileNameCombo());
		// The file panel starts enabled only for code 0; afterwards the button listeners toggle
		// it.
		bgFilePanel.enableControls(inBgSetSelection == 0);
	
		ControlGroupPanel resPanel = new ControlGroupPanel("Background set", true);
		resPanel.addControl(null, allPeaksBgBtn, 3, 0);
		resPanel.addControl(null, noHitPeaksBgBtn, 3, 0);
		resPanel.placeControls();
		
		return resPanel;
	}
	
	/**
	 * Returns 0 for all peaks, 1 for peaks without hits and 2 otherwise.
	 */
	public int getBgSetSelection() {
		if (allPeaksBgBtn.isSelected()) {
			return 0;
		}
		else if (noHitPeaksBgBtn.isSelected()) {
			return 1;
		}
		
		return 2;
	}
	
	public Solution getSelChipSeqSol() {
		return (Solution)chipSeqSolCombo.getSelectedItem();
	}
	
	/**
	 * The combo holds the solutions, so the last one of the given name is selected; an unknown
	 * name leaves the selection as it is.
	 */
	public void setSelChipSeqSol(String inSolName) {
		for (int i = 0; i < chipSeqSolCombo.getItemCount(); i++) {
			if (((Solution)chipSeqSolCombo.getItemAt(i)).getName().equals(inSolName)) {
				chipSeqSolCombo.setSelectedIndex(i);
			}
		}
	}
	
	/**
	 * Throws NullPointerException when the combo is empty, so validateInput has to pass first.
	 */
	public String getSelPhastCons() {
		 return phastConsSelCombo.getSelectedItem().toString();
	}
	
	/**
	 * Sets the PhastCons combo model based on the ChipSeq data selected in the combo
	 */
	public void setPhastConsSelComboModel() {
		// The selected item must be a ChipSeqData because of this cast; the reference genome is
		// cut to its last '/' segment, e.g. "genomes/abc" gives "abc".
		ChipSeqData chipSeqData = ((ChipSeqData)chipSeqSolCombo.getSelectedItem());
		String[] tmp = chipSeqData.getRefGenome().split("/");
		String refGenome =  tmp[tmp.length-1];
		String org =  chipSeqData.getOrgName();
		// Returns without touching the combo when the organism name is missing.
		if (org == null) {return;}
		if (refGenome == null) {return;}
		
		// The path is resolved against the working directory:
		// <cwd>/organisms/<org>/phastCons/<genome>/info.txt.
		File locationDir = new File("./");
		String locFullPath = locationDir.getAbsolutePath() + File.separator;
		String path = locFullPath + "organisms" + File.separator + org + File.separator + "phastCons" +
					  File.separator + refGenome + File.separator + "info.txt";
		phastConsSelCombo.setModel(createPhastConsSel(path).getModel());
	}
	
	public boolean validateInput() {
		// Checks only that a PhastCons data is selected; the list is empty when its info file could
		// not be read.
		if (phastConsSelCombo.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, "No PhastCons data found for the selected ChIP-Seq data");
			return false;
		}
		return true;
	}
}
