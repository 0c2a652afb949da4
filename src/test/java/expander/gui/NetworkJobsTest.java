/*
 * Drives the DEGAS network jobs of a MainFrame end to end on a small fixed study and network.
 * openData loads the expression study and the interactions file on the event thread before each
 * test, and close disposes every window afterwards, so window scans through Window.getWindows see
 * only the current test's dialogs. Each test starts a job on the event thread with invokeAndWait,
 * then waits off that thread for the frame's last operation through GuiTestUtil.awaitOp. The
 * checks cover the solution, its view, the .cyjs file written for Cytoscape, and the messages of
 * DegasOp's input checks.
 */
package expander.gui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.tau.compbio.gui.display.expTable.ColorRange;

import expander.ds.NetworkClustSol;
import expander.ds.Preferences;
import expander.gui.dialog.ConditionsSelDlg;
import expander.gui.dialog.EnrichmentAnalDlg;
import expander.gui.display.SingleSetPanel;
import expander.operations.DegasOp;
import expander.operations.StudyOp;
import expander.util.ConstStrs;

/**
 * The network jobs on a small network whose genes 1001-1005 and 1007-1011 are up in all six cases,
 * and are joined through 1006, which the study does not measure.
 */
public class NetworkJobsTest {
	/**
	 * JUnit gives each test a fresh folder for the frame's files and generated inputs, and deletes
	 * it after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MainFrame frame;

	@Before
	public void openData() throws Exception {
		frame = GuiTestUtil.openFrame(tmp.getRoot());
		// Both loads touch Swing state, so they run on the event thread; invokeAndWait blocks
		// until they finish, so every test body starts with the study and network in place.
		SwingUtilities.invokeAndWait(() -> {
			frame.loadStudy(resource("expression.txt"));
			NetworkJobs.loadNetwork(frame, resource("network.sif"));
		});
	}

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Dialogs a test leaves open are disposed too, so the next test's scans for a showing
			// dialog cannot pick up a stale one.
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	static String resource(String inName) {
		// The path is relative to the working directory, so the tests must run from the project
		// root; the absolute form is also what the first test expects the preferences to hold.
		return new File("src/test/resources/degas", inName).getAbsolutePath();
	}

	@Test
	public void degasFromTheCasesAndControlsFindsThePlantedModule() throws Exception {
		// Loading the network in openData records its path in the preferences.
		assertEquals(resource("network.sif"), frame.getPrefs().getProperty(Preferences.INTERACTIONS_FILE));
		// A one-element array lets the lambda on the event thread hand the dialog back, since a
		// lambda can only capture effectively final locals.
		ConditionsSelDlg[] dlg = new ConditionsSelDlg[1];
		SwingUtilities.invokeAndWait(() -> {
			dlg[0] = NetworkJobs.openDegas(frame);
			// Selects list rows 6 through 11 inclusive, six conditions, in the first conditions
			// dialog.
			GuiTestUtil.find(dlg[0], JList.class).setSelectionInterval(6, 11);
			GuiTestUtil.button(dlg[0], "OK").doClick();
			// Pressing OK opens a second ConditionsSelDlg; the scan keeps the showing one, so the
			// next selection goes to the new dialog and not to the first.
			for (Window w : Window.getWindows()) {
				if (w instanceof ConditionsSelDlg && w.isShowing()) {
					dlg[0] = (ConditionsSelDlg) w;
				}
			}
			GuiTestUtil.find(dlg[0], JList.class).setSelectionInterval(0, 5);
			GuiTestUtil.button(dlg[0], "OK").doClick();
		});
		// The second OK starts the job; the error message is passed as the assertion text so that
		// a failed run reports why.
		NetworkClustSol sol = (NetworkClustSol) GuiTestUtil.awaitOp(frame).getSolution();
		assertNotNull(frame.getLastOp().getErrMsg(), sol);
		assertEquals("Degas 1.1", sol.getName());
		assertEquals(1, sol.countSets());
		assertEquals("Module 1", sol.getSet(0).getName());
		// The module lists the ten measured genes; 1006 is left out of the gene ids and reported
		// only as a back node.
		assertEquals(List.of("1001", "1002", "1003", "1004", "1005", "1007", "1008", "1009", "1010", "1011"),
				sol.getSet(0).getGeneIds());
		assertEquals(List.of("1006"), sol.getBackNodes("Module 1"));
		String shown = GuiTestUtil.allText(frame.getView(sol));
		// allText yields tab-separated rows of id, symbol and node type.
		assertTrue(shown, shown.contains("1006\tGENE6\tBack node") && shown.contains("1011\tGENE11\tFront node"));
		assertNotNull(GuiTestUtil.button((Container) frame.getView(sol), "View in Cytoscape"));
	}

	@Test
	public void viewInCytoscapeWritesTheModuleWithItsColors() throws Exception {
		// runDegas takes the study and the case and control names directly, without the conditions
		// dialogs.
		SwingUtilities.invokeAndWait(() -> NetworkJobs.runDegas(frame, frame.getData().getStudy("expression.txt"),
				new String[] { "case1", "case2", "case3", "case4", "case5", "case6" },
				new String[] { "ctrl1", "ctrl2", "ctrl3", "ctrl4", "ctrl5", "ctrl6" }));
		NetworkClustSol sol = (NetworkClustSol) GuiTestUtil.awaitOp(frame).getSolution();
		SingleSetPanel panel = GuiTestUtil.find((Container) frame.getView(sol), SingleSetPanel.class);
		// The name joins the solution name and the set name, and the file is written to the
		// working directory, not the temporary folder, so it is removed on exit as well as at the
		// end.
		File file = new File("Degas 1.1 Module 1.cyjs");
		file.deleteOnExit();
		// With BACK_NODES_CHOICE each node carries a "Basic" attribute; the edge 1005 to 1006 is
		// exported while gene 1012, outside the module, never appears.
		SwingUtilities.invokeAndWait(() -> NetworkJobs.viewInCytoscape(frame, sol, panel, NetworkJobs.BACK_NODES_CHOICE));
		String net = Files.readString(file.toPath());
		assertTrue(net, net.contains("{\"id\": \"1006\", \"name\": \"1006\", \"Basic\": \"Back node\"}")
				&& net.contains("{\"id\": \"1001\", \"name\": \"1001\", \"Basic\": \"Front node\"}"));
		assertTrue(net, net.contains("\"node[Basic = 'Back node']\", \"css\": {\"background-color\": \"#c800c8\"}")
				&& net.contains("\"node[Basic = 'Front node']\", \"css\": {\"background-color\": \"#00b4b4\"}"));
		assertTrue(net, net.contains("{\"source\": \"1005\", \"interaction\": \"pp\", \"target\": \"1006\"}")
				&& !net.contains("1012"));

		// Colouring by a condition gives each node its case1 value as an attribute and writes one
		// style per value.
		SwingUtilities.invokeAndWait(() -> NetworkJobs.viewInCytoscape(frame, sol, panel, "case1"));
		net = Files.readString(file.toPath());
		ColorRange colors = panel.getMatrixViewer().getColorLookupTable().getColorByType(0);
		Matcher node = Pattern.compile("\"id\": \"(\\d+)\", \"name\": \"\\d+\", \"case1\": \"([-.\\dE]+)\"").matcher(net);
		int labelled = 0;
		for (; node.find(); labelled++) {
			// getRGB puts alpha in the top byte; for a fully opaque colour toHexString gives eight
			// digits, and substring(2) drops the alpha pair, leaving #rrggbb.
			String color = "#" + Integer.toHexString(colors.getColor(Float.parseFloat(node.group(2))).getRGB()).substring(2);
			assertTrue(node.group(1) + " " + color, net.contains("\"node[case1 = '" + node.group(2)
					+ "']\", \"css\": {\"background-color\": \"" + color + "\"}"));
		}
		// Only nodes carrying a numeric case1 value match the pattern, so the count of 10 excludes
		// the unmeasured back node 1006.
		assertEquals("the module's measured genes", 10, labelled);

		StringBuilder cats = new StringBuilder();
		for (int i = 1001; i <= 1060; i++) {
			// Gene ids below 1006 get CatX, 1006 to 1011 get CatY, and the rest up to 1060 get
			// CatZ; for example 1006 is not below 1006 but is below 1012, so it gets CatY.
			cats.append(i).append(i < 1006 ? "\tCatX\n" : i < 1012 ? "\tCatY\n" : "\tCatZ\n");
		}
		String catFile = GuiTestUtil.write(tmp.getRoot(), "cats.txt", cats.toString());
		SwingUtilities.invokeAndWait(() -> {
			// The dialog is opened with a no-op callback and disposed at once; only the dialog
			// object is then passed to runCustomEnrichment.
			EnrichmentAnalDlg dlg = EnrichmentJobs.openDialog(frame, "Custom", d -> {
			});
			dlg.dispose();
			EnrichmentJobs.runCustomEnrichment(frame, dlg, catFile);
		});
		String enrichment = GuiTestUtil.awaitOp(frame).getSolution().getName();
		// Passing the enrichment solution's name colours the nodes by category through an "Enrch"
		// attribute, and the expected colour is taken from the first enrichment view's table in
		// the panel.
		SwingUtilities.invokeAndWait(() -> NetworkJobs.viewInCytoscape(frame, sol, panel, enrichment));
		net = Files.readString(file.toPath());
		Hashtable<String, Color> catColors = panel.getEnrichmentViews().get(0).getColTable();
		assertTrue(net, net.contains("{\"id\": \"1001\", \"name\": \"1001\", \"Enrch\": \"CatX\"}"));
		assertTrue(net, net.contains("\"node[Enrch = 'CatY']\", \"css\": {\"background-color\": \"#"
				+ Integer.toHexString(catColors.get("CatY").getRGB()).substring(2) + "\"}"));
		file.delete();
	}

	/**
	 * @return the message of a DEGAS run on the study with the given fields (name, value pairs).
	 */
	private String degasError(Object... inFields) {
		// inFields is read in name and value pairs, so it must hold an even count; the op runs on
		// the calling thread and is never shown.
		DegasOp op = new DegasOp(frame.getData());
		op.getInput().setParamVal(StudyOp.STUDY_NAME, "expression.txt");
		for (int i = 0; i < inFields.length; i += 2) {
			op.getInput().setParamVal((String) inFields[i], inFields[i + 1]);
		}
		// Every call here expects the input checks to reject the run.
		assertFalse(op.run());
		return op.getErrMsg();
	}

	@Test
	public void degasInputChecksGiveTheirMessages() throws Exception {
		String[] cases = { "case1", "case2" }, controls = { "ctrl1", "ctrl2" };
		assertEquals("Missing input value in field \"" + DegasOp.CASES + "\"", degasError(DegasOp.CONTROLS, controls));
		assertEquals("Number of allowed case outliers (L) cannot exceed number of case conditions",
				degasError(DegasOp.CASES, cases, DegasOp.CONTROLS, controls, DegasOp.L_PARAM, 3));
		assertEquals("Invalid input value in field " + DegasOp.DYSREG_DIRECTION,
				degasError(DegasOp.CASES, cases, DegasOp.CONTROLS, controls, DegasOp.DYSREG_DIRECTION, "up"));
		assertEquals("Invalid input value in field " + DegasOp.OPT_ALG,
				degasError(DegasOp.CASES, cases, DegasOp.CONTROLS, controls, DegasOp.OPT_ALG, "CUSP"));
		// With the interactions map cleared, both the op and the opening of the dialog refuse with
		// the no-network message; each test reloads the network in openData.
		frame.getData().setInteractionsMap(null);
		assertEquals("No network has been loaded", degasError(DegasOp.CASES, cases, DegasOp.CONTROLS, controls));
		assertEquals(ConstStrs.NO_NETWORK_LOADED, GuiTestUtil.messageOf(() -> NetworkJobs.openDegas(frame)));
	}
}
