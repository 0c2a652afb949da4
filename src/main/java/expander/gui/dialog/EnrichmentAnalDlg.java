/*
 * A Swing dialog, extending GroupAnalDlg, that collects enrichment-analysis options. These are a
 * background gene set (four radio buttons plus a file chooser), a p-value threshold, and a
 * multiple-testing correction with an all-groups or per-group scope. The create methods build the
 * panels and keep their controls in fields. The getters read those fields back as GeneSetsOp or
 * Constants codes, so each getter needs its matching builder to have run first. validateInput
 * checks the parent's input first, then the threshold range, then the chosen background.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.operations.GeneSetsOp;
import expander.util.ConstStrs;
import expander.util.Constants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.AbstractList;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EnrichmentAnalDlg extends GroupAnalDlg{
	//------------------------------
	//--------- CONSTANTS-----------	
	public static final String BG_SET_FILE_FIELD = "Background Set File";

	//------------------------------
	//---------- FIELDS ------------
	protected JRadioButton wholeGenomeBgBtn;
	protected JRadioButton originalBgBtn;
	protected JRadioButton filteredBgBtn;
	protected JRadioButton fileBgBtn;
	protected LoadFilePanel bgFilePanel;
	protected JComboBox multTestCorrectionCombo;
	protected JComboBox multTestCorrectionPerClust;
	protected JTextField threshPValField;

	/**
	 * When false, createBgSetControls disables the filtered button, leaves it off the panel,
	 * forces All genes as the default and adds the gene-set combo listener.
	 */
	private boolean isStudyAvailable = false;
	/**
	 * Read only when a study is available; if true, the filtered button is added to the panel and
	 * preselected.
	 */
	private boolean areProbeFiltered = false;
	
	//------------------------------
	//--------- CONSTRUCTOR---------
	public EnrichmentAnalDlg(JFrame owner, String inTitle, Object[] geneSetSolNames, AbstractList<String> netClustSolNames, boolean inIsStudyAvailable,boolean areProbeFiltered, ActionListener inListener){
		super( owner, inTitle, geneSetSolNames, netClustSolNames, inListener);
		isStudyAvailable = inIsStudyAvailable;
		this.areProbeFiltered = areProbeFiltered;
	}
	
	public EnrichmentAnalDlg(JFrame owner, String inTitle, Object[] geneSetSolNames, AbstractList<String> netClustSolNames, boolean inIsStudyAvailable, boolean areProbeFiltered, String[] inActions, ActionListener inListener){
		super( owner, inTitle, geneSetSolNames, netClustSolNames, inActions, inListener);
		isStudyAvailable = inIsStudyAvailable;
		this.areProbeFiltered = areProbeFiltered;
	}


	protected ControlGroupPanel createBgSetControls( int inBgSetSelection, String inBgFileName ){
		wholeGenomeBgBtn = new JRadioButton("All genes");
		originalBgBtn = new JRadioButton("Original GE data");
		filteredBgBtn = new JRadioButton("Filtered GE data");
		fileBgBtn = new JRadioButton("From file ");
		ButtonGroup group = new ButtonGroup();
		group.add(wholeGenomeBgBtn);
		group.add(originalBgBtn);
		group.add(filteredBgBtn);
		group.add(fileBgBtn);
		// The three non-file choices share this listener, so picking any of them greys out the
		// file chooser. bgFilePanel is assigned further down, before any click can fire this.
		ActionListener bgChooserListener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				bgFilePanel.enableControls(false);
			}
		};
		wholeGenomeBgBtn.addActionListener(bgChooserListener);
		originalBgBtn.addActionListener(bgChooserListener);
		filteredBgBtn.addActionListener(bgChooserListener);
		ActionListener navigateFileListener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				bgFilePanel.enableControls(true);
			}
		};
		fileBgBtn.addActionListener(navigateFileListener);
		// Any other value falls through to the file button. getBgSetSelection returns the same codes.
		if (inBgSetSelection==GeneSetsOp.BG_ALL_GENES){
			wholeGenomeBgBtn.setSelected(true);
		}else if (inBgSetSelection==GeneSetsOp.BG_FROM_STUDY_RAW){
			originalBgBtn.setSelected(true);
		}else if (inBgSetSelection==GeneSetsOp.BG_FROM_STUDY_FILTERED){
			filteredBgBtn.setSelected(true);
		}else {
			fileBgBtn.setSelected(true);
		}
		File bgFile = null;
		if (inBgFileName!=null){
			bgFile = new File(inBgFileName);
		}
		// With no initial file name the panel starts with a null file.
		bgFilePanel = new LoadFilePanel( bgFile, "", true );
		// Registers the panel's file-name combo in the inherited comboHash under
		// BG_SET_FILE_FIELD.
		comboHash.put(BG_SET_FILE_FIELD, bgFilePanel.getFileNameCombo());
		// The file chooser is active only when the initial code is exactly BG_FROM_FILE.
		bgFilePanel.enableControls(inBgSetSelection==GeneSetsOp.BG_FROM_FILE);
		ControlGroupPanel resPanel = new ControlGroupPanel( "Background set", true );
		resPanel.addControl( null, wholeGenomeBgBtn, 3, 0 );
		resPanel.addControl( null, originalBgBtn, 3, 0 );
		
		//if no expression study is loaded, then filtered data doesn't exist,
		//so disable filteredBgBtn
		if (!this.isStudyAvailable){
			this.filteredBgBtn.setEnabled(false);
			// This overrides whatever inBgSetSelection chose; the ButtonGroup clears the other
			// buttons.
			this.wholeGenomeBgBtn.setSelected(true);
			this.addMissingGeStudyForSingleSetActionListener();
			this.originalBgBtn.setText("Original data");
		}else{
			// This is the only place the filtered button is added, so it sits between the original
			// and file buttons. Selecting it makes the ButtonGroup drop the earlier choice.
			if (this.areProbeFiltered){
				resPanel.addControl( null, filteredBgBtn, 3, 0 );
				this.filteredBgBtn.setSelected(true);
				this.wholeGenomeBgBtn.setSelected(false);
			}
		}
		
		resPanel.addControl( null, fileBgBtn, 3, 0 );
		resPanel.addControl( null, bgFilePanel, 3, 1 );

		resPanel.placeControls();
		return resPanel;
	}
	
	/**
	 * Registered only when no study is loaded. On each change of the gene-set solution, the
	 * original-data button is disabled and All genes forced if the selected name contains a listed
	 * entry; otherwise the button is re-enabled.
	 */
	protected void addMissingGeStudyForSingleSetActionListener(){
		this.geneSetsSolCombo.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent e) {
				Object sel = geneSetsSolCombo.getSelectedItem();
				boolean changed = false;
				// Matching is by substring, not equality, and stops at the first hit.
				for (String tmpName : ConstStrs.SINGLE_GENESET_WITHOUT_ORIGINAL_DATA) {
					if (sel.toString().contains(tmpName)){
						setEnableOriginalBgBtn(false);
						wholeGenomeBgBtn.setSelected(true);
						changed = true;
						break;
					}
				}
				if (!changed){
					setEnableOriginalBgBtn(true);
				}
			}
		});
	}
	
	public void setEnableFilteredBgBtn(boolean isEnable){
		this.filteredBgBtn.setEnabled(isEnable);
	}
	
	public void setEnableOriginalBgBtn(boolean isEnable){
		this.originalBgBtn.setEnabled(isEnable);
	}
	
	
	public void setSelectedAllGenesBgBtn(boolean isSelected){
		this.wholeGenomeBgBtn.setSelected(isSelected);
	}
	
	/**
	 * Order matters only if several buttons report selected. With none selected, the result is
	 * BG_FROM_STUDY_RAW.
	 */
	public int getBgSetSelection(){
		if(this.wholeGenomeBgBtn.isSelected()){
			return GeneSetsOp.BG_ALL_GENES;
		}else if (this.fileBgBtn.isSelected()){
			return GeneSetsOp.BG_FROM_FILE;
		}else if (this.filteredBgBtn.isSelected()){
			return GeneSetsOp.BG_FROM_STUDY_FILTERED;
		}else{
			return GeneSetsOp.BG_FROM_STUDY_RAW;
		}
	}

	

	public String getBgFileName(){
		// A null path here is what validateInput reports as an empty field.
		return bgFilePanel.getSelectedPath();
	}
	
	public float getThreshPVal(){
		// Throws NumberFormatException for non-numeric text; validateInput catches it to show its
		// message.
		return Float.parseFloat(this.threshPValField.getText());	
	}

	/**
	 * Builds the base panel through the one-argument overload, which creates threshPValField, then
	 * appends the two combos. The correction code maps Bonferroni to index 1 and FDR to index 2;
	 * any other code shows None.
	 */
	protected JPanel createThreshPValuePanel(float inThresh, int inCorrection){
		JPanel resPanel = createThreshPValuePanel(inThresh);
		String[] multTestCorrections = new String[]{"None","Bonferroni","FDR"};
		multTestCorrectionCombo = new JComboBox(multTestCorrections);
		if (inCorrection==Constants.BONFERRONI){
			multTestCorrectionCombo.setSelectedIndex(1);
		}else if (inCorrection==Constants.FDR_CORRECTION){
			multTestCorrectionCombo.setSelectedIndex(2);
		}else{
			multTestCorrectionCombo.setSelectedIndex(0);
		}
		resPanel.add(new JLabel("Multiple tests correction: "));
		resPanel.add(multTestCorrectionCombo);
		
		String[] multTestCorrectionsPerClust = new String[]{"All groups", "Per group"};
		multTestCorrectionPerClust = new JComboBox(multTestCorrectionsPerClust);
		// The scope always starts at All groups, whatever the inputs.
		multTestCorrectionPerClust.setSelectedIndex(0);
		resPanel.add(multTestCorrectionPerClust);
		
		return resPanel;
	}

	protected JPanel createThreshPValuePanel(float inThresh){
		// The initial text is the float's string form, for example 0.05f gives "0.05"; the field
		// is five columns wide.
		threshPValField = new JTextField(inThresh+"", 5);
		JPanel resPanel = new JPanel();
		resPanel.add(new JLabel("p-value threshold: "));
		resPanel.add(threshPValField);
		return resPanel;
	}
	
	protected JPanel createThreshCorrPValuePanel(float inThresh){
		// This assigns the same field as the plain threshold builder, so whichever builder ran
		// last supplies getThreshPVal; only the label differs.
		threshPValField = new JTextField(inThresh+"", 5);
		JPanel resPanel = new JPanel();
		resPanel.add(new JLabel("Corrected p-value threshold: "));
		resPanel.add(threshPValField);
		return resPanel;
	}

	//------------------------------------------
	// ---------- VALIDITY CHECKING  -----------
	
	public int getMultTestsCorrection(){
		// A panel built without the correction combo, for example through either one-argument
		// builder, yields -1 here.
		if(multTestCorrectionCombo==null){
			return -1;
		}
		
		// This reverses the mapping used when the combo was built: 0 is None, 1 is Bonferroni, and
		// anything else is FDR.
		int sel = multTestCorrectionCombo.getSelectedIndex();
		if (sel==0){
			return Constants.NO_CORRECTION;
		}else if (sel==1){
			return Constants.BONFERRONI;
		}else{
			return Constants.FDR_CORRECTION;
		}
	}
	
	public int getMultTestsCorrectionPerClust(){
		if(multTestCorrectionPerClust==null){
			return -1;
		}
		
		// Index 0 means all groups; any other index means per group.
		int sel = multTestCorrectionPerClust.getSelectedIndex();
		if (sel==0){
			return Constants.CORRECTION_ALL_GROUPS;
		}else{
			return Constants.CORRECTION_PER_GROUP;
		}
	}
	
	@Override
	public boolean validateInput(){
		if(!super.validateInput()){
			return false;
		}
		try {
			float threshPVal = getThreshPVal();
			// Both bounds are inclusive: 0 and 1 pass, while 1.5 or -0.1 show the range message.
			if (threshPVal>1||threshPVal<0){
				JOptionPane.showMessageDialog(this, "Threshold p-value must be between 0 and 1");
				return false;
			}
		}catch(NumberFormatException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Invalid input value in field  \"p-value threshold\" (expecting a number between 0 and 1)");
			return false;
		}
		int bgSel = getBgSetSelection();
		// Only the file and filtered backgrounds get extra checks; all genes and raw study data
		// pass straight through.
		switch(bgSel){
		case GeneSetsOp.BG_FROM_FILE:
			String fileName = getBgFileName();
			if (fileName==null){
				JOptionPane.showMessageDialog(this,  "Background file field is empty.");
				return false;
			}
			// Existence is checked with File.exists, so a path to a missing file is rejected here.
			File file = new File(fileName);
			if (!file.exists()){
				JOptionPane.showMessageDialog(this,  "Background file was not found");
				return false;
			}
			break;
		case GeneSetsOp.BG_FROM_STUDY_FILTERED:
			// A filtered background can't be combined with the inherited include-back-nodes
			// option.
			if (getIncludeBackNodes()){
				JOptionPane.showMessageDialog(this,  "Cannot include back nodes if the filtered data is used as background. Please change selection.");
				return false;
			}
		}
		return true;
	}

}
