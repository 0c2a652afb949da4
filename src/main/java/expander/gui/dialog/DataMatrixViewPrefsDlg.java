package expander.gui.dialog;

import expander.util.Constants;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Preferences dialog with two independent radio groups: the colour control mode and the colour
 * scale.
 */
public class DataMatrixViewPrefsDlg extends BasicDlg {

	//options for color significants by threshold and by range
	public static final int EXT_VALS_COLOR_CONTROL = 0;
	public static final int RANGE_COLOR_CONTROL = 1;
	
	private JRadioButton rangeColorControlBtn = new JRadioButton("GE range adapted color scale");
	private JRadioButton outliersColorControlBtn = new JRadioButton("Extreme values % adapted color scale");
	private JRadioButton yellowBlueBtn;
	private JRadioButton redGreenBtn;
	private JRadioButton blackYellowBtn;
	
	static final String TITLE = "Data Matrix View";
	/**
	 * No action buttons, and a null listener is passed.
	 */
	static final String[] ACTIONS = new String[0];
	
	public DataMatrixViewPrefsDlg(JFrame owner) {
		super(owner, TITLE, null, ACTIONS);
		//create a button group
		ButtonGroup group = new ButtonGroup();
		//add the controls to it
		group.add(rangeColorControlBtn);
		group.add(outliersColorControlBtn);
		//initially - range adapted is chossed
		rangeColorControlBtn.setSelected(true);
		//add to dialog
		central.add(rangeColorControlBtn);
		central.add(outliersColorControlBtn);
		//add color scale options
		blackYellowBtn = new JRadioButton("Black-Yellow color scale");
		yellowBlueBtn = new JRadioButton("Yellow-Blue color scale");
		redGreenBtn = new JRadioButton("Red-Green color scale");
		//add buttons to group
		ButtonGroup group2 = new ButtonGroup();
		// A separate group, so choosing a scale does not clear the control-mode choice.
		group2.add(redGreenBtn);
		group2.add(yellowBlueBtn);
		group2.add(blackYellowBtn);
		//choose red-green
		redGreenBtn.setSelected(true);
		//add to dialog
		central.add(new JPanel());
		central.add(redGreenBtn);
		central.add(yellowBlueBtn);
		central.add(blackYellowBtn);
		//empty line at bottom		
		central.add(new JPanel());
	}
	
	/**
	 * get the color control mode . based on the constants given above
	 */
	public int getColorControlType() {
		if (outliersColorControlBtn.isSelected()) {
			return EXT_VALS_COLOR_CONTROL;
		}
		// Any state other than the outlier button being selected reads as range mode.
		return RANGE_COLOR_CONTROL;
	}
	
	/**
	 * set the color control mode
	 * @param inType
	 */
	public void setColorControlType(int inType) {
		(inType == EXT_VALS_COLOR_CONTROL ? outliersColorControlBtn : rangeColorControlBtn).setSelected(true);
	}
	
	/**
	 * get the type of color scale the user chose
	 */
	public int getColorScaleType() {
		// The codes match setColorType, where any value other than red-green and yellow-blue
		// selects black-yellow.
		if (redGreenBtn.isSelected()) {
			return Constants.GREEN_RED_COLORING;
		} else if (yellowBlueBtn.isSelected()) {
			return Constants.YELLOW_BLUE_COLORING;
		}
		return Constants.BLACK_YELLOW_COLORING;
	}
	
	/**
	 * set the color type representation: red-green, yellow-blue, otherwise black-yellow
	 * @param inType
	 */
	public void setColorType(int inType) {
		if (inType == Constants.GREEN_RED_COLORING) {
			redGreenBtn.setSelected(true);
		} else if (inType == Constants.YELLOW_BLUE_COLORING) {
			yellowBlueBtn.setSelected(true);
		} else {//black - yellow
			blackYellowBtn.setSelected(true);
		}
	}
	
	
}
