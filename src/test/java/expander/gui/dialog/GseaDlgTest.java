/*
 * Checks that the GSEA dialog's input validation refuses a missing or absent ranks file, a missing
 * or absent phenotype file, an undefined 2-class phenotype and a non-numeric permutation count,
 * and accepts ranking by the data's conditions. `check` runs `validateInput` on the event thread
 * and polls the open windows for the message dialog it raises, closing it and returning its text.
 * `setPermNumber` locates the permutation field by its label anywhere in the dialog's component
 * tree.
 */
package expander.gui.dialog;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import expander.ds.OrganismInfo;

public class GseaDlgTest {

	/**
	 * @return the message validateInput showed, or null when it accepted the input.
	 */
	static String check(GseaDlg inDlg) throws Exception {
		boolean[] done = new boolean[1];
		// Queued with invokeLater rather than invokeAndWait because a modal message dialog would
		// block the event thread until closed, so the test thread must stay free to find and
		// dispose it.
		SwingUtilities.invokeLater(() -> done[0] = inDlg.validateInput());
		// Polls at most 200 times, 50 ms apart, so about ten seconds, stopping early once
		// validation has returned without a message.
		for (int i = 0; i < 200 && !done[0]; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					String msg = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage().toString();
					SwingUtilities.invokeAndWait(w::dispose);
					return msg;
				}
			}
			Thread.sleep(50);
		}
		// Waits for the event queue to drain so the result written by `validateInput` on the event
		// thread is settled before it is asserted.
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(done[0]);
		return null;
	}

	static void setPermNumber(Container inC, String inText) {
		for (Component comp : inC.getComponents()) {
			// The field is taken as the second child of the label's own container, so this only
			// works while the layout keeps it there.
			if (comp instanceof JLabel && ((JLabel) comp).getText().startsWith("Number of permutations")) {
				((JTextField) inC.getComponent(1)).setText(inText);
			} else if (comp instanceof Container) {
				setPermNumber((Container) comp, inText);
			}
		}
	}

	@Test
	public void rejectsMissingFilesNoPhenotypeAndBadPermutations() throws Exception {
		OrganismInfo human = OrganismInfo.KNOWN_ORGANISMS[0];
		List<String> noSols = new ArrayList<String>();
		GseaDlg dlg = new GseaDlg(null, 1, 0, human, List.of(human), null, noSols, null, 100, 1, false, false,
				new String[] { "c1", "c2" }, true);
		SwingUtilities.invokeAndWait(() -> dlg.ranksFromFile.doClick());
		assertEquals("Ranks file field is empty.", check(dlg));
		dlg.ranksFileField.getFileNameCombo().getEditor().setItem("/no/such/ranks.rnk");
		assertEquals("Ranks file was not found", check(dlg));

		SwingUtilities.invokeAndWait(() -> dlg.ranksFromLabel.doClick());
		assertEquals("Phenotype file field is empty.", check(dlg));
		dlg.labelsFilePanel.getFileNameCombo().getEditor().setItem("/no/such/phen.txt");
		assertEquals("Phenotype file was not found", check(dlg));
		SwingUtilities.invokeAndWait(() -> dlg.phenOriginalOpt.doClick());
		assertEquals("A 2-class phenotype is not defined for data", check(dlg));
		// ranking by the data's conditions needs no phenotype
		SwingUtilities.invokeAndWait(() -> dlg.ranksFromGE.doClick());
		assertNull(check(dlg));

		// A non-integer text, entered while the ranks come from the data, so only the permutation
		// check can fail.
		setPermNumber(dlg, "many");
		assertEquals("Illegal number of permutations - please select a positive integer", check(dlg));
		dlg.dispose();
	}
}
