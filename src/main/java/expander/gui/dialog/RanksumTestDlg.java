/*
 * Builds a dialog that collects settings for a rank-sum differential test: the direction of
 * change, which two groups to compare, and how to filter probes. One constructor takes condition
 * lists and lets the user pick two condition groups through two ConditionsSelDlg instances. The
 * other takes set labels and, when there are exactly two, lets the user choose their order. Either
 * way, probes are filtered by a p-value threshold with an optional multiple-test correction, or by
 * a count of the most differential probes. Callers read the getters once validateInput accepts the
 * current input.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;
import edu.tau.compbio.util.CollectionUtil;

import expander.util.ConstStrs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * 
 *Ranksum test dialog box
 */
public class RanksumTestDlg extends DiffExpDlg
{
	private static final String TITLE = "Ranksum test";
	private JTextField threshPVal, numOfSurvivers;

	private JTextField secondGroupLabel;

	private JTextArea firstGroupCustomCondsSel, secondGroupCustomCondsSel;
	private JButton selectFirstGroupBtn, selectSecondGroupBtn;
	private JRadioButton bestPValBtn, numOfSurviversBtn;
	private JComboBox directionCombo, multTestCorrectionCombo, labelsOrderCombo;

	private ConditionsSelDlg condsDlg1, condsDlg2;


	/**
	 * Upper bound on the requested probe count in validateInput; it stays at Integer.MAX_VALUE, so
	 * no limit applies, until setMaxExpProbeNum is called.
	 */
	private int maxExpProbeNum = Integer.MAX_VALUE;

	/**
	 * These values match positions in MTC_ARR, so a combo index can be returned as a correction
	 * code.
	 */
	public static final int BONFERRONI_MTC = 2, FDR_MTC = 1, NO_MTC = 0;

	public static final String MTC_ARR[] = { "None", "FDR", "Bonferroni" };

	/**
	 * Return codes of howToFilter, one per radio button of the filter criteria panel.
	 */
	public static final int BY_PVAL = 0, BY_NUM_OF_SURVS = 1;

	public RanksumTestDlg(JFrame owner, ActionListener inListener, String[][] inConds, String[] inSeries,  int inDirectionSel, float inThreshPVal, int inCorrection, boolean inAbsVals)
	{
		super(owner, TITLE, inListener, inAbsVals, ACTIONS);

		// direction panel
		central.add(createDiffTypePanel(inDirectionSel));

		// With null conditions no group panel is built, so firstGroupCustomCondsSel stays null and
		// validateInput skips the group checks.
		if (inConds != null)
		{
			central.add(createCondGroupsPanel(inSeries, inConds));
		}

		// filter criteria panel
		central.add(createFilterCriteriaPanel(inThreshPVal, inCorrection));

		// Insignificant vectors panel
		central.add(createInsignificantVecsFilterPanel());

		central.add(new JPanel());
		addActionsPanel();
	}

	public RanksumTestDlg(JFrame owner, ActionListener inListener, Object[] inSetLabels,  int inDirectionSel, float inThreshPVal, int inCorrection, boolean inAbsVals)
	{
		super(owner, TITLE, inListener, inAbsVals, ACTIONS);

		// direction panel
		central.add(createDiffTypePanel(inDirectionSel));

		// The order chooser is built only for exactly two labels; otherwise labelsOrderCombo stays
		// null and getGroupLabelsByOrder returns null.
		if (inSetLabels != null && inSetLabels.length == 2)
		{
			central.add(createLabelsOrderPanel(inSetLabels));
		}

		// filter criteria panel
		central.add(createFilterCriteriaPanel(inThreshPVal, inCorrection));

		// Insignificant vectors panel
		central.add(createInsignificantVecsFilterPanel());

		central.add(new JPanel());
		addActionsPanel();
	}


	private ControlGroupPanel createLabelsOrderPanel(Object[] inSetLabels)
	{
		ControlGroupPanel resPanel = new ControlGroupPanel("Labels order", false);

		labelsOrderCombo = new JComboBox(inSetLabels);
		// Keeps Set 2 showing the label not chosen as Set 1: choosing index 1 writes item 0 into
		// secondGroupLabel, and choosing index 0 writes item 1.
		labelsOrderCombo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				int selected = labelsOrderCombo.getSelectedIndex();

				secondGroupLabel.setText(labelsOrderCombo.getItemAt(1-selected).toString());

			}});
		
		// Created before setSelectedIndex below, so the combo listener has a field to write into;
		// it is disabled because its value always follows the combo.
		secondGroupLabel = new JTextField(inSetLabels[1].toString(), 5);
		secondGroupLabel.setEnabled(false);
		
		labelsOrderCombo.setSelectedIndex(0);

		resPanel.addControl("Set 1: ", labelsOrderCombo, 0, 0);
		resPanel.addControl("Set 2: ", secondGroupLabel, 1, 1);

		resPanel.placeControls();
		return resPanel;
	}
	
	
	private ControlGroupPanel createCondGroupsPanel(String[] allSeries, String[][] allConds)
	{
		ControlGroupPanel resPanel = new ControlGroupPanel("Condition Groups", true);

		ActionListener condsSelDlg1Listener = new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				// Only OK copies the selection into the text area; any other command just hides
				// the selector and keeps the earlier text.
				if (e.getActionCommand().equals("OK"))
				{
					String[] conds = condsDlg1.getFlatCondSel();

					String txt = Arrays.toString(conds);

					// Strips the brackets from Arrays.toString, e.g. {"c1","c2"} gives "[c1, c2]"
					// and then "c1, c2"; an empty selection gives "", which validateInput reports
					// as an empty group.
					txt = txt.substring(1, txt.length() - 1);

					firstGroupCustomCondsSel.setText(txt);
				}
				condsDlg1.setVisible(false);
			}
		};

		ActionListener condsSelDlg2Listener = new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				if (e.getActionCommand().equals("OK"))
				{
					String[] conds = condsDlg2.getFlatCondSel();

					String txt = Arrays.toString(conds);

					txt = txt.substring(1, txt.length() - 1);

					secondGroupCustomCondsSel.setText(txt);

					invalidate();

				}
				condsDlg2.setVisible(false);
			}
		};

		// Two separate selector dialogs keep each group's choice in its own state;
		// getFirstGroupConds, getSecondGroupConds and validateInput read it back from them.
		condsDlg1 = new ConditionsSelDlg((JFrame) getOwner(), allSeries, allConds, false,
				condsSelDlg1Listener);

		condsDlg1.pack();
		condsDlg1.setLocationRelativeTo(this);

		condsDlg2 = new ConditionsSelDlg((JFrame) getOwner(), allSeries, allConds, false,
				condsSelDlg2Listener);

		condsDlg2.pack();
		condsDlg2.setLocationRelativeTo(this);

		firstGroupCustomCondsSel = new JTextArea(2, 25);
		firstGroupCustomCondsSel.setEditable(false);

		secondGroupCustomCondsSel = new JTextArea(2, 25);
		secondGroupCustomCondsSel.setEditable(false);

		selectFirstGroupBtn = new JButton("Select");
		selectFirstGroupBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				condsDlg1.setVisible(true);
			}
		});

		selectSecondGroupBtn = new JButton("Select");
		selectSecondGroupBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				condsDlg2.setVisible(true);
			}
		});

		resPanel.addControl("Group 1 conditions: ", new JScrollPane(firstGroupCustomCondsSel), 0, 0);
		resPanel.addControl(null, selectFirstGroupBtn, 2, 1);

		resPanel.addControl("Group 2 conditions: ", new JScrollPane(secondGroupCustomCondsSel), 0, 0);
		resPanel.addControl(null, selectSecondGroupBtn, 2, 1);
		resPanel.placeControls();
		return resPanel;
	}

	// /////////////////////////////////////////
	// Filter criteria - creates input controls and adds them to the panel
	// /////////////////////////////////////////

	private ControlGroupPanel createFilterCriteriaPanel(float inThresh, int inCorrection)
	{
		threshPVal = new JTextField("" + inThresh, 5);

		ControlGroupPanel resPanel = new ControlGroupPanel("Filter Criteria", true);

		bestPValBtn = new JRadioButton("Select probes with p-value <= ");
		// The two radio buttons switch which inputs are live: p-value mode enables the threshold
		// and correction, count mode enables only the probe-count field.
		bestPValBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				threshPVal.setEnabled(true);
				multTestCorrectionCombo.setEnabled(true);
				numOfSurvivers.setEnabled(false);
			}
		});
		resPanel.addControl(null, bestPValBtn, 3, 0);

		resPanel.addControl(null, threshPVal, 3, 1);

		multTestCorrectionCombo = new JComboBox(MTC_ARR);
		multTestCorrectionCombo.setSelectedIndex(inCorrection);

		resPanel.addControl("Multiple tests correction: ", multTestCorrectionCombo, 0, 1);

		numOfSurviversBtn = new JRadioButton("Select ");
		numOfSurviversBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				threshPVal.setEnabled(false);
				multTestCorrectionCombo.setEnabled(false);
				numOfSurvivers.setEnabled(true);
			}
		});

		numOfSurvivers = new JTextField(5);

		final ButtonGroup group = new ButtonGroup();
		group.add(bestPValBtn);
		group.add(numOfSurviversBtn);
		// P-value filtering is the starting mode, so the count field starts disabled to match.
		bestPValBtn.setSelected(true);
		numOfSurvivers.setEnabled(false);

		resPanel.addControl(null, numOfSurviversBtn, 3, 0);
		resPanel.addControl(null, numOfSurvivers, 3, 1);

		resPanel.addControl(" most differential probes.", null, 1, 1);

		resPanel.placeControls();
		return resPanel;
	}

	private JPanel createDiffTypePanel(int inDirectionSel)
	{
		JPanel res = new JPanel();

		res.add(new JLabel("Requested type of change: "));
		directionCombo = (JComboBox) res.add(new JComboBox(ConstStrs.GE_DIRECTIONS_ARR));
		// Out-of-range indices are ignored, leaving the combo's default selection in place.
		if (inDirectionSel >= 0 && inDirectionSel < ConstStrs.GE_DIRECTIONS_ARR.length)
		{
			directionCombo.setSelectedIndex(inDirectionSel);
		}

		return res;
	}

	public int getDirectionSel()
	{
		return directionCombo.getSelectedIndex();
	}	
	
	public int getCorrectionSel()
	{
		// Index 0 maps to NO_MTC and 1 to FDR_MTC; any other index, including -1 for no selection,
		// is reported as BONFERRONI_MTC.
		int sel = multTestCorrectionCombo.getSelectedIndex();
		switch (sel)
		{
			case NO_MTC:
				return NO_MTC;

			case FDR_MTC:
				return FDR_MTC;

			default:
				return BONFERRONI_MTC;

		}
	}	
	
	public int howToFilter()
	{
		if (bestPValBtn.isSelected())
		{
			return BY_PVAL;
		}
		else
		{
			return BY_NUM_OF_SURVS;
		}
	}

	public float getThreshPVal()
	{
		// Throws NumberFormatException on non-numeric text; validateInput catches it in p-value
		// mode.
		return Float.parseFloat(threshPVal.getText());
	}

	
	public int getNumOfSurvivers()
	{
		try
		{
			// Text that is not an integer yields Integer.MAX_VALUE, for example an empty field.
			return Integer.parseInt(numOfSurvivers.getText());
		}
		catch (NumberFormatException nfe)
		{
			return Integer.MAX_VALUE;
		}
	}

	
	public Object[] getGroupLabelsByOrder()
	{
		// Stays null when the dialog was built without the two-label order chooser.
		Object[] res = null;
		
		if (labelsOrderCombo != null)
		{	
			int firstLabelInd = labelsOrderCombo.getSelectedIndex();

			// Entry 0 is the chosen label and entry 1 the other one, e.g. labels {A, B} with B
			// selected give [B, A].
			res = new Object[2];

			res[0] =  labelsOrderCombo.getSelectedItem();
			res[1] = labelsOrderCombo.getItemAt(1 - firstLabelInd);
			
		}
		return res;
		
	}
	
	public String[] getFirstGroupConds()
	{
		return condsDlg1.getFlatCondSel();
	}

	public String[] getSecondGroupConds()
	{
		return condsDlg2.getFlatCondSel();
	}

	@Override
	public boolean validateInput()
	{
		// Base checks run first; a failure there stops validation before any message from this
		// class.
		if (!super.validateInput())
		{
			return false;
		}

		if (firstGroupCustomCondsSel != null)
		{
			String txt = firstGroupCustomCondsSel.getText();

			if (txt == null || txt.length() == 0)
			{
				JOptionPane.showMessageDialog(this, "First condition group is empty");
				return false;

			}

			txt = secondGroupCustomCondsSel.getText();

			if (txt == null || txt.length() == 0)
			{
				JOptionPane.showMessageDialog(this, "Second condition group is empty");
				return false;

			}

			// The set views of both selectors are used to check group sizes and overlap.
			Set<String> condsSel1 = condsDlg1.getSetCondSel();
			Set<String> condsSel2 = condsDlg2.getSetCondSel();

			// A group of exactly one condition is rejected; an empty group has already failed the
			// text checks above.
			if (condsSel1.size() == 1 || condsSel2.size() == 1)
			{
				JOptionPane.showMessageDialog(this, 
						"Each condition group must contain at least 2 conditions");

				return false;
			}

			// A condition shared by both groups is rejected.
			if (CollectionUtil.sizeOverlap(condsSel1,condsSel2) > 0)
			{
				JOptionPane.showMessageDialog(this, "Condition groups overlap");
				return false;
			}
		}

		if (howToFilter() == BY_PVAL)
		{
			try
			{
				float threshPVal = getThreshPVal();

				// The bounds are inclusive, so 0 and 1 are both accepted.
				if ((threshPVal > 1) || (threshPVal < 0))
				{
					JOptionPane.showMessageDialog(this,
							"Threshold p-Value must be between 0 and 1");
					return false;
				}
				return true;
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
				JOptionPane
						.showMessageDialog(
								this,
								"Invalid input value in field  \"p-Value threshold\" (expecting a number between 0 and 1)");
				return false;
			}
		}
		else
		{
			try
			{
				// Count mode accepts 0 up to maxExpProbeNum inclusive; text that does not parse
				// lands in the catch below.
				int probeNumVal = Integer.parseInt(numOfSurvivers.getText());
				if (probeNumVal < 0)
				{
					JOptionPane.showMessageDialog(null, "Unexpected input value.", "Input Error",
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
				if (probeNumVal > maxExpProbeNum)
				{
					JOptionPane
							.showMessageDialog(
									null,
									"Unexpected input value: The size of filtered dataset cannot ecceed the total number of probes.",
									"Input Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}

				return true;
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(null, "Unexpected input value.", "Input Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

		}
	}

	public void setMaxExpProbeNum(int inMax)
	{
		maxExpProbeNum = inMax;
	}

	public int getMaxExpProbeNum()
	{
		return maxExpProbeNum;
	}

	@Override
	protected ControlGroupPanel createInsignificantVecsFilterPanel()
	{
		// Builds the expression-level filter row: a checkbox, a threshold field and a percent
		// spinner that are enabled only while the checkbox is ticked.
		ControlGroupPanel res = new ControlGroupPanel(null, false);

		filterByFC = new JCheckBox("Do not include probes with fold-change < ");
		// When absVals is set, the label says the threshold applies to absolute expression values.
		if (absVals)
		{
			filterInsigRows = new JCheckBox("Do not include probes with |expression values| < ");
		}
		else
		{
			filterInsigRows = new JCheckBox("Do not include probes with expression values < ");
		}
		res.addControl(null, filterInsigRows, 2, 0);
		filterInsigRows.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				boolean enable = filterInsigRows.isSelected();
				sigGEValThresh.setEnabled(enable);
				sigValsPerc.setEnabled(enable);
			}
		});

		sigGEValThresh = new JTextField(5);
		res.addControl("", sigGEValThresh, 1, 1);
		sigGEValThresh.setEnabled(filterInsigRows.isSelected());

		// Percent of conditions, from 1 to 100 in steps of 1, starting at 50.
		SpinnerNumberModel snModel = new SpinnerNumberModel(50, 1, 100, 1);
		sigValsPerc = new JSpinner(snModel);
		res.addControl(" in over ", sigValsPerc, 1, 1);
		sigValsPerc.setEnabled(filterInsigRows.isSelected());
		res.addControl(" % of all conditions.", null, 4, 1);

		res.placeControls();

		res.compress();

		return res;
	}

	@Override
	public float getMinExpFC()
	{
		return 0;
	}

}
