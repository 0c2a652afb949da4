/*
 * Collects options for parsing a delimited expression file for a differential-expression run and
 * previews the result. The options are the delimiter, the header row, the first data row, which
 * entry of each per-sample label row holds condition labels, up to three column-name filters, and
 * the two labels to compare. Getters turn the widget selections into zero-based rows and file
 * columns, and getParsConf packs them into a DeseqParsingConfig. updateDiffLabels fills the shared
 * uqLabels array, and both label combos are rebuilt from it. onView validates the options and then
 * refreshes the preview; it runs from setRawDataVec, from setPrevValues and on Preview.
 */
package expander.gui.dialog;

import edu.tau.compbio.annot.util.DeseqParsingConfig;
import edu.tau.compbio.gui.dialog.AnnotationPreviewPanel;
import edu.tau.compbio.gui.dialog.GroupingDlg;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DeseqAdvancedOptionDlg extends BasicDlg {
	protected JComboBox headerRowNumCombo, dataFirstRowCombo, sampleIdColCombo,
			sampleLabelDiffColCombo;
	/**
	 * Ordinal names for file columns; the constructor offers a slice starting at "Second", one
	 * entry per element of a label row.
	 */
	private static final String[] COLUMN_LABEL_OPTIONS = { "First", "Second",
			"Third", "Fourth", "Fifth", "Sixth", "Seventh", "Eighth", "Ninth",
			"Tenth" };

	private JCheckBox _symbolAutoFillCheck = new JCheckBox();
	
	private ArrayList missingValsIndicators = new ArrayList();

	private JButton condSubsetsBtn;
	private GroupingDlg condSubsetsDlg;
	protected JTextField[] forbiddenStrInColNames;

	protected JRadioButton tabDelimitedBtn, spaceDelimitedBtn;

	protected String missingValsContent;

	/**
	 * When 0 (the int default), onView passes missingValsContent to the preview instead of "NA".
	 */
	protected int MissingValsEstMethod;

	private Hashtable condSubsetsHash = null;

	protected final AnnotationPreviewPanel previewPanel;
	protected Vector rawData;

	private static final String[] ACTIONS = { "OK", "Cancel", "Preview" };

	private static final int NUM_OF_FORB_STR_FIELDS = 3;

	private boolean _symAutoFillPossible;

	private boolean _isDetectionCalls;

	/**
	 * Column indices of legal conditions; the constructor stores the caller's array itself, so the
	 * shifts made by updateLegalConds also change the caller's array.
	 */
	private int[] _legalConds;
	
	/**
	 * One label row per sample; the label column combo's index picks which element of each row is
	 * read.
	 */
	private ArrayList<String[]> labels; 

	/**
	 * Sorted distinct labels of the chosen label column; it must be filled before the two label
	 * combos are built from it.
	 */
	private String[] uqLabels;
	private JComboBox firstDiffLabelCombo, secondDiffLabelCombo;

	public DeseqAdvancedOptionDlg(JFrame owner, ActionListener inListener,
			String[] inMissingValIndicators, String InMissingValsContent,
			int[] legalVars, ArrayList<String[]> labels) {
		super(owner, "Advanced Input Dialog", inListener, ACTIONS);
		this.labels = labels;
		_legalConds = legalVars;
		missingValsContent = InMissingValsContent;
		JPanel delimiterPanel = (JPanel) central.add(new JPanel());
		delimiterPanel.add(new JLabel("File is "));
		tabDelimitedBtn = (JRadioButton) delimiterPanel
				.add(new JRadioButton("Tab delimited"));
		spaceDelimitedBtn = (JRadioButton) delimiterPanel
				.add(new JRadioButton("Space delimited"));
		ButtonGroup group = new ButtonGroup();
		group.add(tabDelimitedBtn);
		group.add(spaceDelimitedBtn);
		tabDelimitedBtn.setSelected(true);

		JPanel headerRowPanel = (JPanel) central.add(new JPanel());
		// Entries "1" to "20", so combo index = row number - 1; the row getters return that index,
		// making row numbers zero-based.
		String[] possibleHeaderRowNums = new String[20];
		for (int i = 0; i < 20; i++)
			possibleHeaderRowNums[i] = "" + (i + 1);
		headerRowPanel.add(new JLabel("Use row number    "));

		for (int i = 0; i < 20; i++)
			possibleHeaderRowNums[i] = "" + (i + 1);

		headerRowNumCombo = (JComboBox) headerRowPanel
				.add(new JComboBox(possibleHeaderRowNums));
		headerRowNumCombo.setSelectedItem("1");
		headerRowPanel.add(new JLabel("    as header.         "));

		JPanel DataFirstRowPanel = (JPanel) central.add(new JPanel());
		DataFirstRowPanel.add(new JLabel("Start reading data from row number  "));
		dataFirstRowCombo = (JComboBox) DataFirstRowPanel.add(new JComboBox(
				possibleHeaderRowNums));
		// Default data row "2" (index 1) lies below header "1" (index 0), so validateInput passes
		// with the defaults.
		dataFirstRowCombo.setSelectedItem("2");

		JPanel sampleLabelColPanel = (JPanel) central.add(new JPanel());
		// With label rows of length 2 this gives {"Second", "Third"}; combo index i reads label
		// element i and maps to file column i + 1.
		String[] possibleLabelIDCols = Arrays.copyOfRange(
				COLUMN_LABEL_OPTIONS, 1, labels.get(0).length+1);
		sampleLabelDiffColCombo = (JComboBox) sampleLabelColPanel
				.add(new JComboBox(possibleLabelIDCols));
		sampleLabelDiffColCombo.setSelectedItem("Second");
		sampleLabelColPanel
				.add(new JLabel(
						"column specifies sample labels for differential expression."));
		// Runs before the label combos at the end of the constructor, which read uqLabels.
		updateDiffLabels(sampleLabelDiffColCombo.getSelectedIndex());

		central.add(new JPanel());


		JPanel forbiddenStrsPrevPanel = (JPanel) central.add(new JPanel());
		forbiddenStrsPrevPanel
				.add(new JLabel(
						"Ignore columns with names that contain the strings: "));
		JPanel forbiddenStrsPanel = (JPanel) central.add(new JPanel());
		forbiddenStrInColNames = new JTextField[NUM_OF_FORB_STR_FIELDS];
		forbiddenStrInColNames[0] = (JTextField) forbiddenStrsPanel
				.add(new JTextField(5));
		forbiddenStrsPanel.add(new JLabel(" or "));
		forbiddenStrInColNames[1] = (JTextField) forbiddenStrsPanel
				.add(new JTextField(5));
		forbiddenStrsPanel.add(new JLabel(" or "));
		forbiddenStrInColNames[2] = (JTextField) forbiddenStrsPanel
				.add(new JTextField(5));
		forbiddenStrsPanel.add(new JLabel(" (case sensitive)"));


		central.add(new JPanel());

		addActionsPanel();
		previewPanel = (AnnotationPreviewPanel) central
				.add(new AnnotationPreviewPanel());
		Dimension dim = new Dimension(550, 150);
		previewPanel.setMaximumSize(dim);
		previewPanel.setMinimumSize(dim);

		if (inMissingValIndicators != null) {
			for (int i = 0; i < inMissingValIndicators.length; i++) {
				missingValsIndicators.add(inMissingValIndicators[i]);
			}
		}

		

		JPanel diffLabels = (JPanel) central.add(new JPanel());
		JPanel firstDiffLabel = new JPanel();
		firstDiffLabel.add(new JLabel(
				"Find Differential expressed genes between "));

		firstDiffLabelCombo = (JComboBox) firstDiffLabel.add(new JComboBox(
				uqLabels));
		// The second combo's setSelectedIndex(1) needs at least two distinct labels in the chosen
		// column; otherwise JComboBox throws IllegalArgumentException.
		firstDiffLabelCombo.setSelectedIndex(0);
		diffLabels.add(firstDiffLabel);
		JPanel secondDiffLabel = (JPanel) central.add(new JPanel());
		secondDiffLabel.add(new JLabel("and "));
		secondDiffLabelCombo = (JComboBox) secondDiffLabel.add(new JComboBox(
				uqLabels));
		secondDiffLabelCombo.setSelectedIndex(1);
		diffLabels.add(secondDiffLabel);
		
		// Changing the label column recomputes uqLabels and swaps in new models, so both combos
		// list only that column's labels and reset to the first two sorted ones.
		sampleLabelDiffColCombo.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				updateDiffLabels(sampleLabelDiffColCombo.getSelectedIndex());
				// A temporary JComboBox is built only to obtain a model filled from the array.
				firstDiffLabelCombo.setModel(new JComboBox<String>(uqLabels).getModel());
				firstDiffLabelCombo.setSelectedIndex(0);
				
				secondDiffLabelCombo.setModel(new JComboBox<String>(uqLabels).getModel());
				secondDiffLabelCombo.setSelectedIndex(1);
			}
		});

	}

	public void setRawDataVec(Vector inVec) {
		rawData = inVec;
		onView();
	}

	/**
	 * Row arguments are zero-based indices as returned by the getters; inDiffLabelColNum is a file
	 * column as returned by getDiffExpColNum, hence the - 1, and values of 0 or less keep the
	 * current selection.
	 */
	public void setPrevValues(String inDelimiter, int inHeaderRowNum,
			int inStartRowNumber, int inSampleColNum, int inDiffLabelColNum,
			String[] inForbiddenStrsInColNames, String firstDiffLabel,
			String secondDiffLabel) {
		if (inDelimiter.equals("\t")) {
			tabDelimitedBtn.setSelected(true);
		} else {
			spaceDelimitedBtn.setSelected(true);
		}

		headerRowNumCombo.setSelectedIndex(inHeaderRowNum);
		dataFirstRowCombo.setSelectedIndex(inStartRowNumber);
		if (inDiffLabelColNum > 0)
			sampleLabelDiffColCombo.setSelectedIndex(inDiffLabelColNum - 1);

		if (inForbiddenStrsInColNames != null) {
			for (int i = 0; i < inForbiddenStrsInColNames.length
					&& i < NUM_OF_FORB_STR_FIELDS; i++) {
				forbiddenStrInColNames[i]
						.setText(inForbiddenStrsInColNames[i]);
			}
		}
		
		// Saved labels are picked by value; a non-editable combo ignores a value not in its list
		// and keeps its current selection.
		if(firstDiffLabel != null){
			firstDiffLabelCombo.setSelectedItem(firstDiffLabel);
			secondDiffLabelCombo.setSelectedItem(secondDiffLabel);
		}
		else{
			updateDiffLabels(sampleLabelDiffColCombo.getSelectedIndex());
			firstDiffLabelCombo.setModel(new JComboBox<String>(uqLabels).getModel());
			firstDiffLabelCombo.setSelectedIndex(0);
			
			secondDiffLabelCombo.setModel(new JComboBox<String>(uqLabels).getModel());
			secondDiffLabelCombo.setSelectedIndex(1);
		}

		onView();
	}

	public boolean isSymAutoFill() {
		return _symbolAutoFillCheck.isSelected();
	}

	public void setSymAutoFill(boolean inVal) {
		_symbolAutoFillCheck.setSelected(inVal);
	}

	public String getDelimiter() {
		if (tabDelimitedBtn.isSelected()) {
			return "\t";
		} else {
			return " ";
		}
	}

	/**
	 * Zero-based: choosing "3" returns 2.
	 */
	public int getHeaderRowNum() {
		return headerRowNumCombo.getSelectedIndex();
	}

	public int getDataFirstRowNum() {
		return dataFirstRowCombo.getSelectedIndex();
	}

	/**
	 * Sample IDs are read from file column 0.
	 */
	public int getSampleIdColNum() {
		return 0;
	}

	public int getDiffExpColNum() {
		return sampleLabelDiffColCombo.getSelectedIndex() + 1;
	}

	/**
	 * Example: label combo on "Second" gives max(0, 1) + 1 = 2.
	 */
	public int getFirstDataCol() {
		return Math.max(getSampleIdColNum(), getDiffExpColNum()) + 1;
	}

	/**
	 * Empty fields are skipped, so the result holds 0 to 3 strings in field order.
	 */
	public String[] getForbiddenStrsInColNames() {
		ArrayList forbStrs = new ArrayList();
		for (int i = 0; i < NUM_OF_FORB_STR_FIELDS; i++) {
			String str_i = forbiddenStrInColNames[i].getText();
			if (str_i == null || str_i.equals(""))
				continue;

			forbStrs.add(str_i);
		}
		String[] strs = new String[forbStrs.size()];
		for (int i = 0; i < strs.length; i++) {
			strs[i] = (String) forbStrs.get(i);
		}

		return strs;
	}


	public DeseqParsingConfig getParsConf() {
		String delim = getDelimiter();
		int firstDataRow = getDataFirstRowNum();
		int sampleIdCol = getSampleIdColNum();
		int labelCol = getDiffExpColNum();
		String[] forbStrs = getForbiddenStrsInColNames();
		int headerRowNum = getHeaderRowNum();
		getFirstDataCol();
		// data always starts right after the sample ID column
		int firstDataCol = 1;
		// Order is the label column's header name, then the first and second chosen labels; the
		// header name is read from the preview panel.
		String[] diffLabels = {getVarDiffLabel(), getFirstDiffLabel(), getSecondDiffLabel()};

		return new DeseqParsingConfig(delim,
				headerRowNum, firstDataRow, firstDataCol, sampleIdCol, labelCol,
				forbStrs, diffLabels);
	}

	public Hashtable getCondSubsetsHash() {
		return condSubsetsHash;
	}

	/**
	 * On failure an error dialog is shown and false is returned. The header index must be strictly
	 * less than the first data row index. The two label combos share one sorted list of distinct
	 * labels, so equal indices mean the same label.
	 */
	public boolean validateInput() {
		int headerRowNum = getHeaderRowNum();
		int firstRowNum = getDataFirstRowNum();
		if (headerRowNum >= firstRowNum) {
			JOptionPane.showMessageDialog(null,
					"Header line cannot be located below data lines",
					"Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if(firstDiffLabelCombo.getSelectedIndex() == secondDiffLabelCombo.getSelectedIndex()){
			JOptionPane.showMessageDialog(null,
					"Cannot find differential exprssed genes between the same labels",
					"Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	protected void onView() {
		if (!validateInput()) {
			return;
		}

		String delimiter = getDelimiter();
		String missingValsContentComparedToFlr = "NA";

		// method 0: use the user-entered missing value content
		if (MissingValsEstMethod == 0) {
			missingValsContentComparedToFlr = missingValsContent;
		}

		int diffExpColNum = getDiffExpColNum();
		// Shifts the condition indices before they are handed to the preview.
		updateLegalConds();
		// Without rows from setRawDataVec only validation and the index shift happen.
		if (rawData != null && !rawData.isEmpty()) {
			previewPanel.adjustForData(rawData, missingValsIndicators,
					getSampleIdColNum(), getDataFirstColNum(),
					getDataFirstRowNum(), diffExpColNum, delimiter,
					getHeaderRowNum(), getForbiddenStrsInColNames(),
					_legalConds, true, missingValsContentComparedToFlr);
		}
	}

	private int getDataFirstColNum() {
		return 1;
	}

	/**
	 * Shifts every index by the same amount so the first equals firstDataCol - 1, keeping the
	 * gaps. Example: firstDataCol 2 and {3, 4, 6} give diff -2 and {1, 2, 4}. Null or empty arrays
	 * are left alone.
	 */
	private void updateLegalConds() {
		int firstDataCol = getFirstDataCol();

		if (_legalConds == null || _legalConds.length == 0) {
			return;
		}
		if (_legalConds[0] == firstDataCol - 1) {
			return;
		}
		int diff = (firstDataCol - 1) - _legalConds[0];
		for (int i = 0; i < _legalConds.length; i++) {
			_legalConds[i] = _legalConds[i] + diff;
		}
	}

	/**
	 * After the base class handles the event, a click on the button labelled Preview reruns
	 * onView; any exception, including a ClassCastException for a non-button source, is printed
	 * rather than propagated.
	 */
	public void actionPerformed(ActionEvent event) {
		try {
			super.actionPerformed(event);
			JButton btn = ((JButton) event.getSource());
			if (btn.getText() == "Preview") {
				onView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void set_symAutoFillPossible(boolean autoFillPossible) {
		_symAutoFillPossible = autoFillPossible;
		// Disabling is one-way: a later call with true does not re-enable the check box.
		if (!autoFillPossible) {
			_symbolAutoFillCheck.setEnabled(false);
		}
	}

	/**
	 * Example: rows {"ctrl","A"}, {"treat","A"}, {"ctrl","B"} with columnInd 0 give
	 * {"ctrl","treat"}. The HashSet removes duplicates and the sort gives the combos a fixed
	 * order. Every row needs an element at columnInd.
	 */
	private void updateDiffLabels(int columnInd) {
		String[] allLabels = new String[labels.size()];
		for(int i=0; i<labels.size(); i++)
			allLabels[i] = labels.get(i)[columnInd];
		Set<String> temp = new HashSet<String>(Arrays.asList(allLabels));
		uqLabels = temp.toArray(new String[temp.size()]);
		Arrays.sort(uqLabels);
	}
	
	public String getFirstDiffLabel() {
		return firstDiffLabelCombo.getSelectedItem().toString();
	}

	public String getSecondDiffLabel() {
		
		return secondDiffLabelCombo.getSelectedItem().toString();
	}
	
	/**
	 * Reads the preview cell at the header row and the label's file column (combo index + 1),
	 * which is the label column's header name.
	 */
	public String getVarDiffLabel(){
		return previewPanel.getValueAt(headerRowNumCombo.getSelectedIndex(), sampleLabelDiffColCombo.getSelectedIndex()+1).toString();
	}

}
