package expander.gui.dialog;

import edu.tau.compbio.annot.util.DeseqParsingConfig;
import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.ds.DeseqFileReader;
import expander.ds.DeseqLoadInfo;
import expander.ds.DummyAnnotationMatrixData;
import expander.ds.Preferences;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * A dialog that displays DESeq related options on the GUI.
 */
@SuppressWarnings("serial")
public class DeseqDiffExpDlg extends DiffExpDlg
{
	
	/**filename of the annotations file*/
	public static final String ANNOTATION_FILE_FIELD = "Annotation data file";
	
	//Filter Criteria
	private JTextField threshPVal;
	private JTextField numOfSurvivers; 
	private JRadioButton bestPValBtn; 
	private JRadioButton numOfSurviversBtn;
	private JComboBox multTestCorrectionCombo;
	private int maxExpProbeNum = Integer.MAX_VALUE;
	private File defaultPath = null;
	
	//file name
	private JComboBox annotFileNameCombo;
	
	private DeseqParsingConfig parsConf;

	/**holds the user preferences and saved options for loading a dataset with DESeq*/
	private Preferences userPrefs;
	
	/**
	 * These values double as indices into MTC_ARR: 0 is "None" and 1 is "FDR". Keep the two in the
	 * same order.
	 */
	public static final int FDR_MTC = 1;
	public static final int NO_MTC = 0;
	/**the different methods the user can choose to correct for multiple tests*/
	public static final String[] MTC_ARR = {"None", "FDR"};
	
	/**
	 * Return values of howToFilter, one for each radio button.
	 */
	public static final int BY_PVAL = 0;
	public static final int BY_NUM_OF_SURVS = 1;
	
	//The dialog's action.
	private static final String[] ACTIONS = {"OK", "Cancel", "Advanced"};
	
	//Advanced options dialog for DESeq file parsing
	protected DeseqAdvancedOptionDlg advDlg;	
	
	/**The values in the data file which designate that a value is missing*/
	private String[] missingValIndicators;
	
	/**The file name of the annotations file*/
	private String annotFileName;
	
	//used to validate input:
	private int numOfSamplesInAnnot;
	private int numOfSamplesInData;
	
	/**
	 * Constuctor for DESeq diff exp dialog
	 * @param owner
	 * @param inTitle - the displayed dialog title 
	 * @param inListener - the action listener of the dialog
	 * @param inAbsVals - determines if we should translate the data to absolute values
	 * @param inThreshPVal - the p-val threshold to be applied
	 * @param inMissingValIndicators - the values in the data file which indicate a missing value
	 * @param inCorrection - denotes we should apply FDR correction on the p-values
	 * @param numOfSamplesForValidate - number of samples in the dataset that is loaded/being loaded into the program
	 * @param inParsConf - the parsing configuration
	 * @param inUserPrefs - holds the user preferences, may contain last entry for annotations file path etc
	 */
	public DeseqDiffExpDlg(JFrame owner, String inTitle, 
			ActionListener inListener, boolean inAbsVals, float inThreshPVal, String[] inMissingValIndicators,
			int inCorrection, int numOfSamplesForValidate, DeseqParsingConfig inParsConf, Preferences inUserPrefs)
	{
		super(owner, inTitle, inListener, inAbsVals, ACTIONS);
		this.parsConf = inParsConf;
		this.userPrefs = inUserPrefs;
		this.missingValIndicators = inMissingValIndicators;
		this.numOfSamplesInData = numOfSamplesForValidate;
		
		// Adding file- annotation panel
		central.add(this.createFileAnnotationPanel());
		
		// Adding filter - criteria panel
		central.add(createFilterCriteriaPanel(inThreshPVal, inCorrection));
		
		// Adding insignificant vectors filter panel
		central.add(createInsignificantVecsFilterPanel());
		
		// Adding space
		central.add(new JPanel());
		
		addActionsPanel();
	}
	
	/**
	 * Creates the file - annotation panel for the window
	 * @return the file-annotation panel
	 */
	private Component createFileAnnotationPanel()
	{
		LoadFilePanel res = new LoadFilePanel(this.defaultPath, "Annotation data file:                    ", true);
		this.annotFileNameCombo = res.getFileNameCombo();
		this.annotFileNameCombo.setSelectedItem(this.annotFileName);
		this.comboHash.put(ANNOTATION_FILE_FIELD, this.annotFileNameCombo);		
		
		//loading user preference - repeatedly loading the same file will cause no harm
		this.annotFileNameCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Without preferences, changing the selection leaves parsConf as it is.
				if(userPrefs == null)
				{
					return;
				}
				
				String sel = (String)annotFileNameCombo.getSelectedItem();
				DeseqLoadInfo loadInfo = userPrefs.getDeseqLoadInfo(sel); 
				// A file with no saved entry keeps the current parsing config.
				if(loadInfo == null)
				{
					return;
				}
				setParsingConf(loadInfo.getParsConf());
			}
		});
		
		return res;
	}
	
	/**
	 * Creates the filter-criteria panel for the window
	 * @param inThresh
	 * @param inCorrection
	 * @return the filter - criteria panel
	 */
	private ControlGroupPanel createFilterCriteriaPanel(float inThresh, int inCorrection)
	{
		// The float is shown through string concatenation, so 0.05f appears as "0.05".
		this.threshPVal = new JTextField(inThresh + "", 5);
		ControlGroupPanel resPanel = new ControlGroupPanel("Filter Criteria", true);
		this.bestPValBtn = new JRadioButton("Select probes with p-value <= ");
		// P-value mode enables the threshold and correction controls and disables the survivor
		// count. The "Select" button below does the reverse.
		this.bestPValBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				threshPVal.setEnabled(true);
				multTestCorrectionCombo.setEnabled(true);
				numOfSurvivers.setEnabled(false);
			}
		});
		resPanel.addControl(null, this.bestPValBtn, 3, 0);
		resPanel.addControl(null, this.threshPVal, 3, 1);
		
		this.multTestCorrectionCombo = new JComboBox(MTC_ARR);
		// inCorrection is used directly as a combo index, so it must be NO_MTC or FDR_MTC.
		this.multTestCorrectionCombo.setSelectedIndex(inCorrection);
		resPanel.addControl("Multiple tests correction: ", this.multTestCorrectionCombo, 
				0, 1);
		
		this.numOfSurviversBtn = new JRadioButton("Select ");
		this.numOfSurviversBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				threshPVal.setEnabled(false);
				multTestCorrectionCombo.setEnabled(false);
				numOfSurvivers.setEnabled(true);
			}
		});
		this.numOfSurvivers = new JTextField(5);
		// The button group keeps the two filter modes mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(this.bestPValBtn);
		group.add(this.numOfSurviversBtn);
		// setSelected fires no action event, so the matching enabled states are set by hand here.
		// P-value mode starts active and the count field starts disabled.
		this.bestPValBtn.setSelected(true);
		this.numOfSurvivers.setEnabled(false);
		resPanel.addControl(null, this.numOfSurviversBtn, 3, 0);
		resPanel.addControl(null, this.numOfSurvivers, 3, 1);
		resPanel.addControl(" most differential probes.", null, 1, 1);
		
		resPanel.placeControls();
		return resPanel;
	}

	/**
	 * Runs for every dialog command, not only "Advanced". It parses the selected annotation file
	 * and refreshes numOfSamplesInAnnot, which validateInput compares with numOfSamplesInData.
	 * Only "Advanced" goes on to open the advanced dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		String fileName = this.getAnnotFileName();
		
		DeseqFileReader reader = new DeseqFileReader();
		reader.parseData(fileName, new DummyAnnotationMatrixData(), true);
		// The annotation sample count is taken as the number of entries in the diff label list.
		this.numOfSamplesInAnnot = reader.getDiffLabels().size();
		
		if(!e.getActionCommand().equals("Advanced"))
		{
			return;
		} 
		
		//Adding input dialog
		Vector previewLines = reader.getPreviewRows();
		ArrayList<String[]> labels = reader.getDiffLabels();
		int[] legalVars = reader.getLegalVars();
		
		showAdvDeseqDlg(previewLines, legalVars, labels);
		
	}
	
	/**
	 * Setup for advanced options dialog in DESeq
	 * @param previewLines - should be parseable by Delimiter (set of tab delimited values per line)
	 * @param legalVarInds - legal variables which the user may select diff factors by
	 * @param diffLabels - values for each variable defining the groups (distinct values in each var)
	 */
	private void showAdvDeseqDlg(Vector previewLines, int[] legalVarInds, ArrayList<String[]> diffLabels)
	{
	 // Creating listener
	  	ActionListener listener = new ActionListener()
			{
				public void actionPerformed(ActionEvent e) 
				{
					String op = e.getActionCommand();
					// On OK the new config is adopted only if the advanced dialog validates.
					// Invalid input returns early and leaves that dialog open.
					if(op.equals("OK"))
					{
						if(!advDlg.validateInput())
						{
							return;
						}
						
						parsConf = advDlg.getParsConf();
					}
					
					// Every command except "Preview" closes the advanced dialog. Cancel closes it
					// without touching parsConf.
					if(!op.equals("Preview"))
					{
						advDlg.dispose();
					}
				}
			};
	  	
	  	// Creating advanced options dialog
	  	advDlg = new DeseqAdvancedOptionDlg((JFrame)this.getOwner(), listener, this.missingValIndicators, 
	  			this.getMissingValsReplacementValue(), legalVarInds, diffLabels);
	  	// Being modal, setVisible below blocks until the advanced dialog is disposed.
	  	advDlg.setModal(true);
        advDlg.setRawDataVec(previewLines);
        // Prefills the advanced dialog from the current config, so parsConf must be non-null here.
        advDlg.setPrevValues(parsConf.delimiter, parsConf.headerRowNum, parsConf.firstDataRowNum,
        		parsConf.sampleIdColNum,
        		parsConf.diffColNum, parsConf.forbiddenStrsInColNames,
        		parsConf.firstDiffLabel, parsConf.secondDiffLabel);
        advDlg.pack();
        advDlg.setLocationRelativeTo(this);
        
        //Displaying window
        advDlg.setVisible(true);
	}

	private String getMissingValsReplacementValue() {
		return null;
	}
	
	/**
	 * Returns the name of the selected annotation file
	 * @return
	 */
	public String getAnnotFileName()
	{
		return (String)this.annotFileNameCombo.getSelectedItem();
	}
	
	/**
	 * Returns which of the multiple test correction methods should be used on the p-values
	 * @return
	 */
	public int getCorrectionSel()
	{
		// Every index other than NO_MTC maps to FDR, including -1 when nothing is selected.
		int sel = this.multTestCorrectionCombo.getSelectedIndex();
		switch(sel)
		{
		case NO_MTC:
			return NO_MTC;
		default:
			return FDR_MTC;			
		}
	}
	
	/**
	 * Returns how to filter the vecs (by pval or by number of survivers)
	 * @return
	 */
	public int howToFilter()
	{
		if(this.bestPValBtn.isSelected())
		{
			return BY_PVAL;
		}
		else
		{
			return BY_NUM_OF_SURVS;
		}
	}
	
	/**
	 * Returns the filtering p-value threshold as a float
	 * @return the filtering p-value threshold as a float
	 */
	public float getThreshPVal()
	{
		// Throws NumberFormatException on non-numeric text. validateInput catches it in p-value
		// mode.
		return Float.parseFloat(this.threshPVal.getText());
	}
	
	/**
	 * Returns the requested number of surviving vecs (Integer.MAX_VALUE if not a number)
	 * @return
	 */
	public int getNumOfSurvivers()
	{
		try
		{
			// An empty or non-numeric field yields Integer.MAX_VALUE rather than an error.
			return Integer.parseInt(this.numOfSurvivers.getText());
		}catch(NumberFormatException nfe)
		{
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Sets the maximum possible number of probes which can be selected
	 * @param inMax
	 */
	public void setMaxExpProbeNum(int inMax)
	{
		this.maxExpProbeNum = inMax;
	}
	
	@Override
	public boolean validateInput()
	{
		if(!super.validateInput())
		{
			return false;
		}
				
		// Only the active filter mode's field is checked. The inactive field may hold anything.
		if(this.howToFilter() == BY_PVAL)
		{
			try
			{
				float threshPVal = this.getThreshPVal();
				// Both bounds are inclusive, so 0 and 1 are accepted.
				if(threshPVal > 1 || threshPVal < 0)
				{
					JOptionPane.showMessageDialog(this, "Threshold p-Value must be between 0 and 1");
					return false;
				}
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, "Invalid input value in field " +
						" \"p-Value threshold\" (expecting a number between 0 and 1)");
				return false;
			}
		}
		else
		{
			//validating input
			try
			{
				// Accepts 0 through maxExpProbeNum inclusive. Until setMaxExpProbeNum is called
				// the upper bound is Integer.MAX_VALUE.
				int probeNumVal = Integer.parseInt(this.numOfSurvivers.getText());
				if(probeNumVal < 0)
				{
					JOptionPane.showMessageDialog(null, "Unexpected input value.",
							"Input Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				if(probeNumVal > this.maxExpProbeNum)
				{
					JOptionPane.showMessageDialog(null, "Unexpected input value: " +
							"The size of filtered dataset cannot ecceed the total number of probes.",
							"Input Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}catch(Exception e)
			{
				JOptionPane.showMessageDialog(null, "Unexpected input value.",
						"Input Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		// Checked in both filter modes. It uses the sample count from the most recent
		// actionPerformed parse.
		if(this.numOfSamplesInAnnot != this.numOfSamplesInData)
		{
			JOptionPane.showMessageDialog(this, "Number of samples in annotation file does not match to number of samples in the dataset file");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Sets the annotations file name
	 * @param inAnnotFileName
	 */
	public void setAnnotFileName(String inAnnotFileName)
	{
		this.annotFileName = inAnnotFileName;
		this.annotFileNameCombo.setSelectedItem(inAnnotFileName);
	}
	
	/**
	 * Returns the explanatory cat name of the first diff group
	 * @return
	 */
	public String getFirstDiffLabel()
	{
		return parsConf.firstDiffLabel;
	}
	
	/**
	 * Returns the explanatory cat name of the second diff group
	 * @return
	 */
	public String getSecondDiffLabel()
	{
		return parsConf.secondDiffLabel;
	}
	
	/**
	 * Returns the explanatory cat name of the cell name which contains the difference value
	 * @return
	 */
	public String getVarDiffLabel()
	{
		return parsConf.diffLabel;
	}
	
	/**
	 * returns the parsing config
	 * @return
	 */
	public DeseqParsingConfig getParsConf()
	{
		return parsConf;
	}
	
	/**
	 * Replaces the config wholesale, dropping any edits made through the advanced dialog.
	 */
	private void setParsingConf(DeseqParsingConfig parsConf)
	{
		this.parsConf = parsConf;
	}
	

	
}
