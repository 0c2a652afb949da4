package expander.gui.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * The base of the program's dialogs: a vertical stack of rows (central) above a row of action
 * buttons. Each button reports its action both to the dialog itself and to the caller's listener;
 * the caller validates the input on OK.
 */
public class BasicDlg extends JDialog implements ActionListener {

	protected JPanel central = new JPanel();
	protected Map<String, JComboBox> comboHash = new HashMap<String, JComboBox>();
	protected ActionListener listener;
	private String[] actions;

	public BasicDlg(JFrame owner, String title, ActionListener inListener, String[] inActions) {
		super(owner, title);
		listener = inListener;
		actions = inActions;
		central.setLayout(new BoxLayout(central, BoxLayout.Y_AXIS));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(central, BorderLayout.CENTER);
	}

	/**
	 * Adds the action buttons below the central rows. Swing calls the last added listener first,
	 * so the dialog sees each action before the caller's listener.
	 */
	protected void addActionsPanel() {
		JPanel actionsPanel = new JPanel();
		for (String action : actions) {
			JButton button = new JButton(action);
			button.setActionCommand(action);
			if (listener != null) {
				button.addActionListener(listener);
			}
			button.addActionListener(this);
			actionsPanel.add(button);
		}
		getContentPane().add(actionsPanel, BorderLayout.SOUTH);
	}

	public boolean validateInput() {
		return true;
	}

	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Fills the file combo registered under inComboId with earlier values, the newest first.
	 */
	public boolean addValsToCombo(Object[] inVals, String inComboId, int inMaxListLength) {
		JComboBox combo = comboHash.get(inComboId);
		if (combo == null || inVals == null) {
			return false;
		}
		for (int i = inVals.length - 1, n = 0; i >= 0 && n < inMaxListLength; i--, n++) {
			combo.addItem(inVals[i]);
		}
		if (combo.getItemCount() > 0) {
			combo.setSelectedIndex(0);
		}
		return true;
	}

	void selectWholeList(JList list, boolean select) {
		if (select && list.getModel().getSize() > 0) {
			list.setSelectionInterval(0, list.getModel().getSize() - 1);
		} else {
			list.clearSelection();
		}
	}
}
