/*
 * Swing work always goes through invokeAndWait or invokeLater, while waits, joins and polling
 * happen on the test thread. A common step is an empty invokeAndWait, which returns only after
 * every event queued before it has run. The search helpers walk the component tree depth-first and
 * return the first match below the given root.
 */
package expander.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import expander.ds.MainData;
import expander.ds.Preferences;
import expander.operations.ExpanderOp;

/**
 * Drives the main window in tests: opens it, waits for operations, reads message boxes and the
 * text a view shows.
 */
public class GuiTestUtil {

	/**
	 * Builds the window on the event thread with the human organism and a preferences file inside
	 * inDir. The one-element array carries the window out of the lambda.
	 */
	public static MainFrame openFrame(File inDir) throws Exception {
		MainFrame[] frame = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			MainData data = new MainData();
			data.setOrgInfo(data.getOrgInfo("human"));
			frame[0] = new MainFrame(new Preferences(), new File(inDir, "prefs").getPath(), data);
		});
		return frame[0];
	}

	/**
	 * Waits for the operation run last and for the window to show its outcome.
	 */
	public static ExpanderOp awaitOp(MainFrame inFrame) throws Exception {
		// The empty event-thread task after join lets queued view updates from the operation
		// finish first.
		ExpanderOp op = inFrame.getLastOp();
		op.join();
		SwingUtilities.invokeAndWait(() -> {
		});
		return op;
	}

	/**
	 * Runs inAction on the event thread, which shows a message box, and returns the box's message
	 * after closing it.
	 */
	public static String messageOf(Runnable inAction) throws Exception {
		// invokeLater keeps the test thread free to find and close the box while inAction waits on
		// it.
		SwingUtilities.invokeLater(inAction);
		// Polls up to 200 times at 50 ms, about 10 seconds, and returns null if no box appears.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class) : null;
				if (pane != null) {
					// valueOf turns a non-string message, or null, into text.
					String msg = String.valueOf(pane.getMessage());
					// Disposing on the event thread closes the box, so the action that opened it
					// can go on.
					SwingUtilities.invokeAndWait(w::dispose);
					return msg;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * The root itself is not tested, only what lies below it.
	 */
	public static <T> T find(Container inRoot, Class<T> inType) {
		for (Component c : inRoot.getComponents()) {
			if (inType.isInstance(c)) {
				return inType.cast(c);
			}
			if (c instanceof Container) {
				T res = find((Container) c, inType);
				if (res != null) {
					return res;
				}
			}
		}
		return null;
	}

	/**
	 * Text must match exactly, including trailing spaces.
	 */
	public static AbstractButton button(Container inRoot, String inText) {
		for (Component c : inRoot.getComponents()) {
			if (c instanceof AbstractButton && inText.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton res = button((Container) c, inText);
				if (res != null) {
					return res;
				}
			}
		}
		return null;
	}

	/**
	 * @return the text of the labels, text fields and table cells under inRoot.
	 */
	public static String allText(Component inRoot) {
		// Each label, text component and button adds its text on its own line. A table adds its
		// tab-separated column names, then one line per row. Every container is then recursed
		// into, so the children of these components are visited too.
		StringBuilder res = new StringBuilder();
		if (inRoot instanceof JLabel) {
			res.append(((JLabel) inRoot).getText()).append('\n');
		} else if (inRoot instanceof JTextComponent) {
			res.append(((JTextComponent) inRoot).getText()).append('\n');
		} else if (inRoot instanceof AbstractButton) {
			res.append(((AbstractButton) inRoot).getText()).append('\n');
		} else if (inRoot instanceof JTable) {
			JTable t = (JTable) inRoot;
			for (int c = 0; c < t.getColumnCount(); c++) {
				res.append(t.getColumnName(c)).append('\t');
			}
			for (int r = 0; r < t.getRowCount(); r++) {
				res.append('\n');
				for (int c = 0; c < t.getColumnCount(); c++) {
					res.append(t.getValueAt(r, c)).append('\t');
				}
			}
			res.append('\n');
		}
		if (inRoot instanceof Container) {
			for (Component c : ((Container) inRoot).getComponents()) {
				res.append(allText(c));
			}
		}
		return res.toString();
	}

	/**
	 * Writes with the platform's default charset and returns the path of the new file.
	 */
	public static String write(File inDir, String inName, String inText) throws IOException {
		File f = new File(inDir, inName);
		FileWriter w = new FileWriter(f);
		w.write(inText);
		w.close();
		return f.getPath();
	}
}
