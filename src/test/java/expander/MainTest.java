/*
 * Starts the program on the event thread with a preferences file in a temporary folder. It checks
 * that the welcome dialog shows at each start until it is closed with its "Do not show this
 * message again" box ticked, which writes the choice to that file.
 */
package expander;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import expander.gui.MainFrame;
import expander.gui.dialog.WelcomeDlg;
import expander.util.ConstStrs;

public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only a showing dialog counts, so a welcome that is already closed is not found.
	 */
	static WelcomeDlg findWelcome() {
		for (Window w : Window.getWindows()) {
			if (w instanceof WelcomeDlg && w.isShowing()) {
				return (WelcomeDlg) w;
			}
		}
		return null;
	}

	/**
	 * Depth-first over the component tree; returns the first button whose text equals the given
	 * text exactly, or null.
	 */
	static AbstractButton findButton(Container c, String text) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())) {
				return (AbstractButton) comp;
			}
			if (comp instanceof Container) {
				AbstractButton b = findButton((Container) comp, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void welcomeShowsUntilTheUserTicksDoNotShow() throws Exception {
		String prefs = new File(tmp.getRoot(), "prefs.properties").getPath();
		MainFrame[] frame = new MainFrame[1];
		// The frame is built on the event thread; the one-element array carries it out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.start(prefs));
		assertEquals(ConstStrs.FRAME_TITLE_PREFIX, frame[0].getTitle());
		assertEquals(ConstStrs.DEFAULT_STATUS, frame[0].getStatus());
		WelcomeDlg dlg = findWelcome();
		assertNotNull("welcome shows at the first start", dlg);
		SwingUtilities.invokeAndWait(() -> {
			// Ticks the box and then closes the dialog with OK, in that order.
			findButton(dlg, "Do not show this message again").doClick();
			findButton(dlg, "OK").doClick();
			frame[0].dispose();
		});
		assertNull(findWelcome());
		// The choice was saved to the file that was passed to Main.start.
		assertTrue(new File(prefs).exists());

		// A second start with the same file reads the saved choice.
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.start(prefs));
		assertNull("the saved choice keeps the welcome from showing", findWelcome());
		SwingUtilities.invokeAndWait(() -> frame[0].dispose());
	}

	@Test
	public void okWithoutTickShowsWelcomeAgain() throws Exception {
		String prefs = new File(tmp.getRoot(), "prefs.properties").getPath();
		MainFrame[] frame = new MainFrame[1];
		// A first start; the welcome is then closed with OK and the box left unticked.
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.start(prefs));
		SwingUtilities.invokeAndWait(() -> {
			findButton(findWelcome(), "OK").doClick();
			frame[0].dispose();
		});
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.start(prefs));
		assertNotNull(findWelcome());
		SwingUtilities.invokeAndWait(() -> {
			findWelcome().dispose();
			frame[0].dispose();
		});
	}
}
