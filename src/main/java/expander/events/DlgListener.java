package expander.events;

import javax.swing.JDialog;

/**
 * Keeps the stack of a view's open dialogs.
 */
public interface DlgListener {
	void dlgOpened(JDialog inDlg);

	void dlgClosed(JDialog inDlg);

	/**
	 * @return the dialog opened last and not yet closed.
	 */
	JDialog getTopStackDlg();
}
