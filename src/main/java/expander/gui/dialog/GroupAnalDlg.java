/*
 * Builds a dialog for choosing a gene-group solution, with a back-nodes checkbox that is enabled
 * only while the chosen name is among netClustSolNames. The constructor lays out the combo and the
 * checkbox panels in central and then adds the action buttons. Callers read the choice with
 * getSelGeneSetsSol and getIncludeBackNodes once validateInput has passed.
 */
package expander.gui.dialog;

import java.awt.event.ActionListener;
import java.util.AbstractList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.util.ConstStrs;

/**
 * The base of the dialogs of analyses on gene groups: the gene groups to analyze and, for network
 * modules, whether their back nodes are included.
 */
public class GroupAnalDlg extends BasicDlg {
	/**
	 * Buttons used by the shorter constructor.
	 */
	private static final String[] ACTIONS = { "OK", "Cancel" };

	protected JComboBox geneSetsSolCombo;
	private JCheckBox includeBackNodesCheck = new JCheckBox("Include back nodes");

	public GroupAnalDlg(JFrame owner, String inTitle, Object[] geneSetSolNames, AbstractList<String> netClustSolNames,
			ActionListener inListener) {
		this(owner, inTitle, geneSetSolNames, netClustSolNames, ACTIONS, inListener);
	}

	public GroupAnalDlg(JFrame owner, String inTitle, Object[] geneSetSolNames, AbstractList<String> netClustSolNames,
			String[] inActions, ActionListener inListener) {
		super(owner, inTitle, inListener, inActions);
		geneSetsSolCombo = new JComboBox(geneSetSolNames);
		ControlGroupPanel setsPanel = new ControlGroupPanel(null, false);
		setsPanel.addControl("Gene groups: ", geneSetsSolCombo, 0, 0);
		setsPanel.placeControls();
		central.add(setsPanel);
		// Back nodes exist only for network modules.
		geneSetsSolCombo.addActionListener(e -> includeBackNodesCheck
				.setEnabled(netClustSolNames.contains(String.valueOf(geneSetsSolCombo.getSelectedItem()))));
		// The listener reacts only to later selection changes, so the initial state is set here;
		// if the first solution is not a network module, the box starts disabled.
		includeBackNodesCheck.setEnabled(netClustSolNames.contains(String.valueOf(geneSetsSolCombo.getSelectedItem())));
		ControlGroupPanel backNodesPanel = new ControlGroupPanel(null, false);
		backNodesPanel.addControl(null, includeBackNodesCheck, 2, 0);
		backNodesPanel.placeControls();
		central.add(backNodesPanel);
		addActionsPanel();
	}

	/**
	 * @return the name of the chosen gene groups, or null.
	 */
	public String getSelGeneSetsSol() {
		Object sel = geneSetsSolCombo.getSelectedItem();
		return sel == null ? null : sel.toString();
	}

	public void setSelGeneSetsSol(String inName) {
		geneSetsSolCombo.setSelectedItem(inName);
	}

	public boolean getIncludeBackNodes() {
		// A ticked box still yields false while disabled, so a tick left over from a
		// network-module choice is ignored after switching to a plain gene set.
		return includeBackNodesCheck.isEnabled() && includeBackNodesCheck.isSelected();
	}

	public boolean validateInput() {
		// Null when the combo was built from an empty array.
		if (geneSetsSolCombo.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, ConstStrs.NO_SETS_SOLS);
			return false;
		}
		return true;
	}
}
