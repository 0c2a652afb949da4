/*
 * Builds the promoter-analysis dialog on top of the shared enrichment-analysis dialog. It holds
 * combos of PWM, fingerprint and promoter-sequence files listed from folders under the working
 * directory, a hits range, a coding-region or region-info option, a background set, a p-value
 * threshold and a results file. Both constructors store the organism and then call initControls,
 * which creates and lays out the controls. The organism has to be set first because the
 * fingerprint and sequence folders are found from its name. After the user confirms, validateInput
 * checks the file picks and the hits range against the organism's bounds, and the getters return
 * the values.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.ds.OrganismInfo;
import expander.util.Constants;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.AbstractList;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PromoterAnalDlg extends EnrichmentAnalDlg {
	private static final String TITLE = "Promoter Analysis";
	
	private JTextField hitsFromTxt;
	private JTextField hitsToTxt;
	private JTextField additionalRegionInfoTxt;
	
	private JComboBox fingerprintFileCombo; 
	private JComboBox seqFileCombo; 
	private JComboBox pwmFileCombo;
	private JCheckBox  ignoreCodingCheck;

	private LoadFilePanel resFilePanel;
	
	/**
	 * Supplies the folder name for fingerprint and sequence files and the allowed bounds of the
	 * hits range.
	 */
	private OrganismInfo org;
	
	public PromoterAnalDlg(JFrame owner, ActionListener inListener, Object[] geneSetSolNames, AbstractList<String> netClustSolNames, String inFingerprintFile, 
			String inSeqFile, String inPWMFile, float inCurPValThresh, int inCorrection, int inBgSetSelection, 
			String inBgFileName, String inResFileName, String inGeneSetSolName, int inHitsFrom, int inHitsTo, boolean inIgnoreCodingRegions,
			boolean inAdvancedUser, String inRegionInfoSup, OrganismInfo inOrg, boolean inIsStudyAvailable, boolean areProbeFiltered) {
		super(owner, TITLE, geneSetSolNames, netClustSolNames, inIsStudyAvailable, areProbeFiltered, inListener);
		
		this.org = inOrg;
		
		initControls(inFingerprintFile, inSeqFile, inPWMFile, inCurPValThresh, inCorrection, inBgSetSelection, inBgFileName, inResFileName, inGeneSetSolName, 
				inHitsFrom, inHitsTo, inIgnoreCodingRegions, inAdvancedUser, inRegionInfoSup);
	}	

	/**
	 * Forwards true for both the study and probe-filter flags, plus the action names, to the
	 * superclass.
	 */
	public PromoterAnalDlg(JFrame owner, ActionListener inListener, Object[] geneSetSolNames, AbstractList<String> netClustSolNames, String inFingerprintFile, 
			String inSeqFile, String inPWMFile, float inCurPValThresh, int inCorrection, int inBgSetSelection, 
			String inBgFileName, String inResFileName, String inGeneSetSolName, int inHitsFrom, int inHitsTo, boolean inIgnoreCodingRegions,
			boolean inAdvancedUser, String inRegionInfoSup, OrganismInfo inOrg, String[] inActions) {
		super(owner, TITLE, geneSetSolNames, netClustSolNames, true, true, inActions, inListener);
		
		this.org = inOrg;
		
		initControls(inFingerprintFile, inSeqFile, inPWMFile, inCurPValThresh, inCorrection, inBgSetSelection, inBgFileName, inResFileName, inGeneSetSolName, 
				inHitsFrom, inHitsTo, inIgnoreCodingRegions, inAdvancedUser, inRegionInfoSup);
	}

	private void initControls(String inFingerprintFile, String inSeqFile, String inPWMFile, float inCurPValThresh, int inCorrection, int inBgSetSelection, 
			String inBgFileName, String inResFileName, String inGeneSetSolName, int inHitsFrom, int inHitsTo, boolean inIgnoreCodingRegions,
			boolean inAdvancedUser, String inRegionInfoSup) {
		// Must run after org is set, since the fingerprint and sequence combos read org.getName().
		pwmFileCombo = createPWMFileCombo(inPWMFile);
		fingerprintFileCombo = createFPsCombo(inFingerprintFile);
		seqFileCombo = createSeqFilesCombo(inSeqFile);
		
		ControlGroupPanel panel1 = new ControlGroupPanel(null, false);
		central.add(panel1);
		
		panel1.addControl("Fingerprints file:           ", fingerprintFileCombo, 0, 0);
		panel1.addControl("PWM file:                          ", pwmFileCombo, 0, 0);
		panel1.addControl("Promoter sequences file:                          ", seqFileCombo, 0, 0);
		
		panel1.addControl("              ", null, 4, 1);

		panel1.placeControls();
		
		ControlGroupPanel panel2 = new ControlGroupPanel("", false);
		central.add(panel2);
		
		hitsFromTxt = new JTextField(inHitsFrom + "", 5);
		hitsToTxt = new JTextField(inHitsTo + "", 5);

		panel2.addControl("Consider hits from ", hitsFromTxt, 1, 0);
		panel2.addControl("   to ",  hitsToTxt, 1, 1);
		ignoreCodingCheck = new JCheckBox("Ignore coding regions       ");
		ignoreCodingCheck.setSelected(inIgnoreCodingRegions);
		// Advanced users get a free-text region field in place of the check box; the box is still
		// created, so getIgnoreCodingRegions then returns its initial value.
		if (inAdvancedUser) {
			this.additionalRegionInfoTxt = new JTextField(inRegionInfoSup, 25);
			panel2.addControl(" Hits region: ", additionalRegionInfoTxt, 1, 1);	
		}
		else {
			panel2.addControl("      ", null, 4, 1);	
			panel2.addControl(null, ignoreCodingCheck, 2, 1);
		}
		panel2.placeControls();

		central.add(new JPanel());
		
		central.add(createBgSetControls(inBgSetSelection, inBgFileName));
		
		central.add(createThreshPValuePanel(inCurPValThresh, inCorrection));
		
		File resFile = null;
		if (inResFileName != null) {
			resFile = new File(inResFileName);
		}
		resFilePanel = new LoadFilePanel(resFile, "Save results as:          ", true);
		central.add(resFilePanel);
		central.add(new JPanel());
	}
	
	/**
	 * Relative to the working directory, e.g. "./organisms/<name>/".
	 */
	private String getOrgFilesLoc() {
		return "./organisms/" + this.org.getName()+ "/";
	}
	
	private JComboBox createPWMFileCombo(String inPWMFile) {
		// PWM files are shared across organisms rather than kept per organism.
		String pwmLoc = "./pwmFiles/";

		String[] PwmFileNames = getDirContents(pwmLoc);
		JComboBox res;
		 
		if (PwmFileNames == null) {
			res = new JComboBox();
		}
		else {
			res = new JComboBox(PwmFileNames);
		}
		// On a non-editable Swing combo, a name that is not in the list leaves the first entry
		// selected.
		if (inPWMFile != null) {
			res.setSelectedItem(inPWMFile);
		}
		return res;
	}

	private JComboBox createFPsCombo(String inFingerprintFileName) {
		String fingerprintLoc = getOrgFilesLoc() + "/TF_fingerprints";
		 
		String[] fingerprintFileNames = getDirContents(fingerprintLoc);
		JComboBox res;
		if (fingerprintFileNames == null) {
			res = new JComboBox();
		}
		else {
			res = new JComboBox(fingerprintFileNames);
		}
		if (inFingerprintFileName != null) {
			res.setSelectedItem(inFingerprintFileName);
		}
		return res;
	}

	private JComboBox createSeqFilesCombo(String inSeqFileName) {
		String seqsLoc = getOrgFilesLoc() + "/promoters";
		 
		String[] seqFileNames = getDirContents(seqsLoc);
		JComboBox res;
		if (seqFileNames == null) {
			res = new JComboBox();
		}
		else {
			res = new JComboBox(seqFileNames);
		}
		if (inSeqFileName != null) {
			res.setSelectedItem(inSeqFileName);
		}
		return res;
	}

	/**
	 * Lists a folder one level deep: each plain file gives its name and each subfolder gives
	 * "sub/file" for every entry inside it. For example, "a.txt" plus folder "x" holding "b.txt"
	 * give "a.txt" and "x/b.txt", in the order the file system reports.
	 */
	public static String[] getDirContents(String inDirName) {
		File dir = new File(inDirName);
		
		if (dir == null) {
			return null;
		}
		
		Vector fileNamesVec = new Vector();
		// listFiles is null when the path is not a readable directory; an empty array is returned
		// so callers build empty combos.
		File[] subdirs = dir.listFiles();
		if (subdirs == null) {
			return new String[0];
		}
		// subdirNames[i] is used as the name of subdirs[i].
		String[] subdirNames = dir.list();
		for (int i = 0; i < subdirs.length; i++) {
			String[] subdirFileNames = subdirs[i].list();
			if (subdirFileNames != null) {
				for (int j = 0; j < subdirFileNames.length; j++) {
					fileNamesVec.add(subdirNames[i] + "/" + subdirFileNames[j]);
				}
			}
			else {
				fileNamesVec.add(subdirNames[i]);				
			}
		}
		
		String[] res = new String[fileNamesVec.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = (String)fileNamesVec.get(i);
		}
		
		return res;
	}

	public String getPwmFileName() {
		// Throws NullPointerException on an empty combo; validateInput checks for this before the
		// value is read.
		return pwmFileCombo.getSelectedItem().toString();
	}

	public String getFPFileName() {
		return fingerprintFileCombo.getSelectedItem().toString();
	}
	
	public String getSeqFileName() {
		// Unlike the PWM and fingerprint getters, an empty combo yields null here.
		Object item = seqFileCombo.getSelectedItem(); 
		if (item == null) {
			return null;
		}
		
		return item.toString();
	}
	
	public String getSeqFilePath() {
		String fileName = getSeqFileName();
		if (fileName == null) {
			return null;
		}
		
		// Joins the organism folder, the promoters folder and the selected name, which may itself
		// contain a subfolder.
		return getOrgFilesLoc() + "/promoters/" + fileName;
	}
	
	/**
	 * @return the file to save the results in; null when none is given.
	 */
	public String getResFileName() {
		return resFilePanel.getSelectedPath();
	}

	public int getMultTestsCorrection() {
		// Index 1 maps to Bonferroni and 2 to FDR; 0, any other index, and -1 when nothing is
		// selected all mean no correction.
		int sel = multTestCorrectionCombo.getSelectedIndex();
		if (sel == 1) {
			return Constants.BONFERRONI;
		}
		else if (sel == 2) {
			return Constants.FDR_CORRECTION;
		}
		
		return Constants.NO_CORRECTION;
	}

	public boolean getIgnoreCodingRegions() {
		return ignoreCodingCheck.isSelected();
	}
	
	public int getHitsFrom() {
		// Throws NumberFormatException for text that is not an integer; validateInput catches it.
		return Integer.parseInt(hitsFromTxt.getText());
	}
	
	public int getHitsTo() {
		return Integer.parseInt(hitsToTxt.getText());
	}
	
	public String getAdditionalRegInfo() {
		// The field exists only in advanced-user mode.
		if (this.additionalRegionInfoTxt == null) {
			return null;
		}

		return this.additionalRegionInfoTxt.getText();
	}
	
	/**
	 * Checks run in order (superclass, PWM file, fingerprint file, hits range); the first failure
	 * shows a message and returns false.
	 */
	public boolean validateInput() {
		if (!super.validateInput()) {
			return false;
		}
		
		if (pwmFileCombo.getSelectedItem() == null) {
			JOptionPane.	showMessageDialog(this, "PWM file field is empty.");
			return false;
		}
		
		if (fingerprintFileCombo.getSelectedItem() == null) {
			JOptionPane.	showMessageDialog(this, "TF Fingerprint file field is empty.");
			return false;
		}
	
		try {
			int hitsFrom = getHitsFrom();
			int hitsTo = getHitsTo();
			int rangeMin = this.org.getPromAnalRangeStartMin();
			int rangeMax = this.org.getPromAnalRangeEndMax();
			
			// With bounds -1000 and 200, the range -500 to 100 passes, while 100 to -500 fails
			// because the end is below the start, and -1200 to 0 fails because the start is below
			// the minimum.
			if ((hitsFrom < rangeMin) || (hitsTo > rangeMax) || (hitsTo < hitsFrom)) {
				String illegalRangeMsg = "Illegal promoter analysis hits range (expecting a positive size range in the bounds of: " + rangeMin + " to " + rangeMax + ")";
				JOptionPane.showMessageDialog(this, illegalRangeMsg );
				return false;
			}		
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Illegal promoter analysis hits range");
			return false;
		}
		
		return true;
	}
}
