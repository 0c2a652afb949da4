/*
 * Checks the download of organism data. OrgDataServer serves a temporary folder holding
 * mouse/allGenes.txt, copied from the human sample, and the system property expander.orgDataUrl
 * points the download at it. The menu test clicks through the frame's menu and dialog, waits for
 * the operation and compares the unpacked file with the sample. The other test runs
 * OrgDataDownloadOp directly for an unknown name and for a cancelled run. stopServer removes
 * whatever a download may have left under ./organisms, so that the precondition in startServer
 * holds for the next test.
 */
package expander.gui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import dataserver.OrgDataServer;
import expander.ds.MainData;
import expander.ds.Preferences;
import expander.operations.OrgDataDownloadOp;

/**
 * The data server stand-in serves the sample organism's files as "mouse", an organism with no
 * local folder, so that they can only arrive under ./organisms/mouse through the download.
 */
public class OrgDataJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final File sample = new File("organisms/human/allGenes.txt");
	private final File orgDir = new File("organisms/mouse");
	private HttpServer server;
	private String url;

	@Before
	public void startServer() throws Exception {
		// The download must be what creates organisms/mouse, so a folder left over from an earlier
		// run fails the test at once.
		assertFalse(orgDir.exists());
		File served = tmp.newFolder("srv", "mouse");
		Files.copy(sample.toPath(), new File(served, "allGenes.txt").toPath());
		// Port 0 lets the system pick a free port, and the base URL is built from the port
		// actually bound.
		server = OrgDataServer.start(0, served.getParentFile());
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("expander.orgDataUrl", url);
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("expander.orgDataUrl");
		new File(orgDir, "allGenes.txt").delete();
		orgDir.delete();
		new File("organisms/mouse.zip").delete();
	}

	/**
	 * Searches depth first and returns the first match; a non-null inText casts the match to
	 * AbstractButton, so text matching only works for button types, while callers looking for
	 * other types pass null.
	 */
	static <T extends Component> T find(Container inRoot, Class<T> inType, String inText) {
		for (Component c : inRoot.getComponents()) {
			if (inType.isInstance(c) && (inText == null || inText.equals(((AbstractButton) c).getText()))) {
				return inType.cast(c);
			}
			T res = c instanceof Container ? find((Container) c, inType, inText) : null;
			if (res != null) {
				return res;
			}
		}
		return null;
	}

	@Test
	public void menuDownloadsAndUnpacksTheChosenOrganism() throws Exception {
		MainFrame[] frame = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = new MainFrame(new Preferences(),
				new File(tmp.getRoot(), "prefs").getPath(), new MainData()));
		JMenuItem item = find(frame[0].getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class,
				"Download organism data...");
		// invokeLater is used because the click opens a modal dialog, which would block
		// invokeAndWait until it closed; the loop then polls 100 times at 50 ms, about five
		// seconds.
		SwingUtilities.invokeLater(item::doClick);
		JDialog dlg = null;
		for (int i = 0; i < 100 && dlg == null; i++, Thread.sleep(50)) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && "Download organism data".equals(((JDialog) w).getTitle())) {
					dlg = (JDialog) w;
				}
			}
		}
		// Copied into an effectively final local so the lambda can capture it.
		JDialog asked = dlg;
		SwingUtilities.invokeAndWait(() -> {
			JComboBox<?> orgs = find(asked, JComboBox.class, null);
			for (int i = 0; i < orgs.getItemCount(); i++) {
				if (orgs.getItemAt(i).toString().equals("mouse")) {
					orgs.setSelectedIndex(i);
				}
			}
			find(asked, AbstractButton.class, "OK").doClick();
		});
		// The operation only exists after OK is handled, so the loop polls for it before joining.
		for (int i = 0; i < 100 && frame[0].getLastOp() == null; i++) {
			Thread.sleep(50);
		}
		frame[0].getLastOp().join();
		// The empty task runs after any event-queue work queued when the operation ended, such as
		// output text, so the checks below see it.
		SwingUtilities.invokeAndWait(() -> {});
		assertNull(frame[0].getLastOp().getErrMsg());
		assertEquals(Files.readAllLines(sample.toPath()), Files.readAllLines(new File(orgDir, "allGenes.txt").toPath()));
		assertFalse("the zip is deleted after unpacking", new File("organisms/mouse.zip").exists());
		String output = find(frame[0], JTextArea.class, null).getText();
		assertTrue(output, output.contains("Downloading data from: " + url + "mouse.zip\nDownloaded 100%\n"));
		SwingUtilities.invokeAndWait(() -> frame[0].dispose());
	}

	@Test
	public void unknownOrganismOrCancelFailsWithTheOpsMessage() {
		OrgDataDownloadOp op = new OrgDataDownloadOp(new MainData());
		op.getInput().setParamVal(OrgDataDownloadOp.ORG_NAME_INPUT, "nosuchorg");
		assertFalse(op.run());
		// The failing URL is the base plus the organism name and ".zip", and no partial zip may
		// remain.
		assertEquals("Failed downloading file from " + url + "nosuchorg.zip", op.getErrMsg());
		assertFalse(new File("organisms/nosuchorg.zip").exists());

		op = new OrgDataDownloadOp(new MainData());
		op.getInput().setParamVal(OrgDataDownloadOp.ORG_NAME_INPUT, "mouse");
		// Cancelling before run makes run fail with the cancel message and leaves no organism
		// folder.
		op.cancel();
		assertFalse(op.run());
		assertEquals("Operation cancelled", op.getErrMsg());
		assertFalse(orgDir.exists());
	}
}
