package expander.gui.dialog;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

/**
 * The base of the differential expression dialogs: besides the subclass's rows, a row that leaves
 * out probes with insignificant values and one that leaves out probes of small fold change.
 */
public class DiffExpDlg extends BasicDlg {
	protected static final String[] ACTIONS = { "OK", "Cancel" };

	/** Whether the data's values are compared by their absolute values. */
	protected boolean absVals;
	protected JCheckBox filterByFC;
	protected JCheckBox filterInsigRows;
	protected JTextField sigGEValThresh;
	protected JSpinner sigValsPerc;
	private JTextField minFC;

	public DiffExpDlg(JFrame owner, String inTitle, ActionListener inListener, boolean inAbsVals, String[] inActions) {
		super(owner, inTitle, inListener, inActions);
		absVals = inAbsVals;
	}

	protected ControlGroupPanel createInsignificantVecsFilterPanel() {
		ControlGroupPanel res = new ControlGroupPanel(null, false);
		filterInsigRows = new JCheckBox(absVals ? "Do not include probes with |expression values| < "
				: "Do not include probes with expression values < ");
		sigGEValThresh = new JTextField(5);
		sigValsPerc = new JSpinner(new SpinnerNumberModel(50, 1, 100, 1));
		filterInsigRows.addActionListener(e -> {
			sigGEValThresh.setEnabled(filterInsigRows.isSelected());
			sigValsPerc.setEnabled(filterInsigRows.isSelected());
		});
		sigGEValThresh.setEnabled(false);
		sigValsPerc.setEnabled(false);
		res.addControl(null, filterInsigRows, 2, 0);
		res.addControl("", sigGEValThresh, 1, 1);
		res.addControl(" in over ", sigValsPerc, 1, 1);
		res.addControl(" % of all conditions.", null, 4, 1);
		filterByFC = new JCheckBox("Do not include probes with fold-change < ");
		minFC = new JTextField(5);
		minFC.setEnabled(false);
		filterByFC.addActionListener(e -> minFC.setEnabled(filterByFC.isSelected()));
		res.addControl(null, filterByFC, 2, 0);
		res.addControl("", minFC, 1, 1);
		res.placeControls();
		res.compress();
		return res;
	}

	/**
	 * @return the smallest fold change of the probes to keep; 0 when they are not filtered by it.
	 */
	public float getMinExpFC() {
		return filterByFC != null && filterByFC.isSelected() ? Float.parseFloat(minFC.getText()) : 0;
	}

	/**
	 * @return the value below which a probe's values are insignificant; NaN when probes are not
	 * filtered by it.
	 */
	public float getSigValThresh() {
		return filterInsigRows != null && filterInsigRows.isSelected() ? Float.parseFloat(sigGEValThresh.getText())
				: Float.NaN;
	}

	/**
	 * @return the percentage of all conditions in which a probe's values may be insignificant.
	 */
	public int getInsigValsPerc() {
		return (Integer) sigValsPerc.getValue();
	}

	/**
	 * Checks the numbers of the ticked filter rows.
	 */
	public boolean validateInput() {
		try {
			if (filterInsigRows != null && filterInsigRows.isSelected()) {
				Float.parseFloat(sigGEValThresh.getText());
			}
			getMinExpFC();
			return true;
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Invalid input value in a filter field (expecting a number)",
					"Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
}
