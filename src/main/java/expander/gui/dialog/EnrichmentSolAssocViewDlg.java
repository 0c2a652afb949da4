package expander.gui.dialog;

import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

/**
 * Picks an enrichment result and one of its gene groups, for a view of that group. The OK and
 * Cancel actions go to the caller's listener.
 */
public class EnrichmentSolAssocViewDlg extends BasicDlg {
	private static final String[] ACTIONS = { "OK", "Cancel" };

	private final JComboBox solCombo;
	private final JComboBox setCombo = new JComboBox();
	private final String[] solKeys;
	private final String[][] setNamesPerSol;

	/**
	 * @param inSolNames the results, with their keys in inSolKeys and their groups in
	 * inSetNamesPerSol at the same index.
	 */
	public EnrichmentSolAssocViewDlg(JFrame owner, String inTitle, String[] inSolNames, String[] inSolKeys,
			String[][] inSetNamesPerSol, String inSelectedSolName, ActionListener inListener) {
		super(owner, inTitle, inListener, ACTIONS);
		solKeys = inSolKeys;
		setNamesPerSol = inSetNamesPerSol;
		solCombo = new JComboBox(inSolNames);
		solCombo.setSelectedItem(inSelectedSolName);
		solCombo.addActionListener(e -> fillSets());
		fillSets();
		ControlGroupPanel panel = new ControlGroupPanel(null, false);
		panel.addControl("Result: ", solCombo, 0, 0);
		panel.addControl("Gene group: ", setCombo, 0, 0);
		panel.placeControls();
		central.add(panel);
		addActionsPanel();
	}

	private void fillSets() {
		setCombo.removeAllItems();
		int sel = solCombo.getSelectedIndex();
		for (int i = 0; sel >= 0 && i < setNamesPerSol[sel].length; i++) {
			setCombo.addItem(setNamesPerSol[sel][i]);
		}
	}

	public boolean validateInput() {
		if (setCombo.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, "No gene group is selected.");
			return false;
		}
		return true;
	}

	public String getSelectedSolName() {
		return (String) solCombo.getSelectedItem();
	}

	public String getSelectedSolKey() {
		return solKeys[solCombo.getSelectedIndex()];
	}

	public String getSelectedSetName() {
		return (String) setCombo.getSelectedItem();
	}
}
