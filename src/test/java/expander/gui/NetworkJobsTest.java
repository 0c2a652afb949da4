package expander.gui;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import expander.ds.NetworkClustSol;
import expander.ds.Preferences;
import expander.gui.dialog.ConditionsSelDlg;

/**
 * The network jobs on a small network whose genes 1001-1005 and 1007-1011 are up in all six cases,
 * and are joined through 1006, which the study does not measure.
 */
public class NetworkJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MainFrame frame;

	@Before
	public void openData() throws Exception {
		frame = GuiTestUtil.openFrame(tmp.getRoot());
		SwingUtilities.invokeAndWait(() -> {
			frame.loadStudy(resource("expression.txt"));
			NetworkJobs.loadNetwork(frame, resource("network.sif"));
		});
	}

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	static String resource(String inName) {
		return new File("src/test/resources/degas", inName).getAbsolutePath();
	}

	@Test
	public void degasFromTheCasesAndControlsFindsThePlantedModule() throws Exception {
		assertEquals(resource("network.sif"), frame.getPrefs().getProperty(Preferences.INTERACTIONS_FILE));
		ConditionsSelDlg[] dlg = new ConditionsSelDlg[1];
		SwingUtilities.invokeAndWait(() -> {
			dlg[0] = NetworkJobs.openDegas(frame);
			GuiTestUtil.find(dlg[0], JList.class).setSelectionInterval(6, 11);
			GuiTestUtil.button(dlg[0], "OK").doClick();
			for (Window w : Window.getWindows()) {
				if (w instanceof ConditionsSelDlg && w.isShowing()) {
					dlg[0] = (ConditionsSelDlg) w;
				}
			}
			GuiTestUtil.find(dlg[0], JList.class).setSelectionInterval(0, 5);
			GuiTestUtil.button(dlg[0], "OK").doClick();
		});
		NetworkClustSol sol = (NetworkClustSol) GuiTestUtil.awaitOp(frame).getSolution();
		assertNotNull(frame.getLastOp().getErrMsg(), sol);
		assertEquals("Degas 1.1", sol.getName());
		assertEquals(1, sol.countSets());
		assertEquals("Module 1", sol.getSet(0).getName());
		assertEquals(List.of("1001", "1002", "1003", "1004", "1005", "1007", "1008", "1009", "1010", "1011"),
				sol.getSet(0).getGeneIds());
		assertEquals(List.of("1006"), sol.getBackNodes("Module 1"));
	}
}
