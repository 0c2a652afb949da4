/*
 * Loads a study of random values with a planted block into a MainFrame, runs the biclustering jobs
 * of BiclustJobs, and checks ISA's solution table, DICER's output text and the Dicer dialog's
 * refusal messages. Dialogs are driven by finding buttons, fields and combo boxes in the component
 * tree. Clicks that open a modal message box are queued with invokeLater, so the test thread can
 * wait for the box with awaitMessage and close it. Every window is disposed after each test.
 */
package expander.gui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import expander.ds.GeneralSolution;
import expander.ds.MainData;
import expander.ds.Preferences;
import expander.ds.Solution;
import expander.gui.dialog.ConditionsSelDlg;
import expander.gui.dialog.DicerDlg;

public class BiclustJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MainFrame frame;

	@Before
	public void openFrame() throws Exception {
		MainData data = new MainData();
		data.setOrgInfo(data.getOrgInfo("human"));
		SwingUtilities.invokeAndWait(() -> frame = new MainFrame(new Preferences(),
				new File(tmp.getRoot(), "prefs.properties").getPath(), data));
	}

	@After
	public void closeFrame() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Window searches scan every window, so dialogs left open would be found by the next
			// test.
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/**
	 * Writes a study of random values, with inShift added to the planted block, and loads it.
	 */
	private void loadStudy(int inGenes, int inConds, int inRow0, int inRows, int inCol0, int inCols,
			double inShift, double inFactor) throws Exception {
		// A fixed seed gives the same study on each run.
		Random rnd = new Random(5);
		StringBuilder text = new StringBuilder("ID\tSymbol");
		for (int c = 0; c < inConds; c++) {
			text.append("\tC").append(c);
		}
		// One Gaussian factor per condition is shared by all planted rows, so those rows correlate
		// across the planted conditions when inFactor is not 0.
		double[] factor = new double[inConds];
		for (int c = 0; c < inConds; c++) {
			factor[c] = rnd.nextGaussian();
		}
		for (int g = 0; g < inGenes; g++) {
			text.append("\nG").append(g).append("\tS").append(g);
			for (int c = 0; c < inConds; c++) {
				boolean planted = g >= inRow0 && g < inRow0 + inRows && c >= inCol0 && c < inCol0 + inCols;
				// With shift 4 and factor 0, planted cells have mean 4 and sd 1; with factor 1
				// they follow the condition's factor with noise of sd 0.2.
				double val = planted ? inShift + inFactor * factor[c] + rnd.nextGaussian() * (inFactor > 0 ? 0.2 : 1)
						: rnd.nextGaussian();
				// Locale.ROOT keeps a dot as the decimal separator, whatever the default locale.
				text.append(String.format(Locale.ROOT, "\t%.3f", val));
			}
		}
		String path = write("study.txt", text.toString());
		SwingUtilities.invokeAndWait(() -> assertNotNull(frame.loadStudy(path)));
	}

	private String write(String inName, String inText) throws IOException {
		File file = new File(tmp.getRoot(), inName);
		try (FileWriter w = new FileWriter(file)) {
			w.write(inText);
		}
		return file.getPath();
	}

	static <T extends Component> T find(Container inC, Class<T> inType, String inText) {
		for (Component comp : inC.getComponents()) {
			// With inText given, the match is cast to AbstractButton, so text searches work only
			// for button types.
			if (inType.isInstance(comp) && (inText == null || inText.equals(((AbstractButton) comp).getText()))) {
				return inType.cast(comp);
			}
			// A combo box can match, but its own children, such as its arrow button and editor,
			// are not searched.
			if (comp instanceof Container && !(comp instanceof JComboBox)) {
				T res = find((Container) comp, inType, inText);
				if (res != null) {
					return res;
				}
			}
		}
		return null;
	}

	static <T extends Window> T window(Class<T> inType) {
		for (Window w : Window.getWindows()) {
			// Displayable rather than showing, so a dialog that is built but not yet visible still
			// counts.
			if (inType.isInstance(w) && w.isDisplayable()) {
				return inType.cast(w);
			}
		}
		return null;
	}

	private static void clickLater(Container inC, String inText) {
		// invokeAndWait would block here while the modal box the click opens stays up.
		SwingUtilities.invokeLater(() -> find(inC, AbstractButton.class, inText).doClick());
	}

	/**
	 * Waits for a message box or question, closes it and returns its text.
	 */
	static String awaitMessage() throws Exception {
		// Polls up to 200 times at 100 ms, about 20 seconds in all.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class, null) : null;
				if (pane != null) {
					SwingUtilities.invokeAndWait(w::dispose);
					return pane.getMessage().toString();
				}
			}
			Thread.sleep(100);
		}
		fail("no message shown");
		return null;
	}

	private String outputText() throws Exception {
		// An empty task runs after the updates already queued on the event thread, so the text
		// read below includes them.
		SwingUtilities.invokeAndWait(() -> {
		});
		return find(frame.getContentPane(), JTextArea.class, null).getText();
	}

	@Test
	public void isaFindsThePlantedBicluster() throws Exception {
		// 100 genes by 30 conditions; rows G10 to G19 in C3 to C7 are shifted by 4.
		loadStudy(100, 30, 10, 10, 3, 5, 4, 0);
		SwingUtilities.invokeAndWait(() -> BiclustJobs.runIsa(frame));
		// runIsa first asks about installing R packages; awaitMessage answers by closing the
		// question.
		assertTrue(awaitMessage().startsWith("Automatically install R required packages"));
		// Waits for the operation's thread, then flushes the event queue so the solution is added.
		frame.getLastOp().join();
		SwingUtilities.invokeAndWait(() -> {
		});
		Solution sol = frame.getData().getSolutions().get(0);
		assertEquals("ISA 1.1", sol.getName());
		assertTrue(((GeneralSolution) sol).getOpInfo().contains("Algorithm: ISA"));
		JTable table = (JTable) ((JScrollPane) frame.getView(sol)).getViewport().getView();
		assertEquals("G10, G11, G12, G13, G14, G15, G16, G17, G18, G19", table.getValueAt(0, 2));
		assertEquals("C3, C4, C5, C6, C7", table.getValueAt(0, 3));
		assertTrue(outputText().contains("ISA: "));
	}

	@Test
	public void dicerReportsTheGenesWhoseCorrelationChanges() throws Exception {
		// Rows G0 to G5 follow the shared factor in C0 to C19 only, so their correlation changes
		// between those conditions and the rest.
		loadStudy(30, 40, 0, 6, 0, 20, 0, 1);
		SwingUtilities.invokeAndWait(() -> {
			DicerDlg dlg = BiclustJobs.openDicer(frame);
			find(dlg, AbstractButton.class, "Select").doClick();
			ConditionsSelDlg condsDlg = window(ConditionsSelDlg.class);
			String[] target = new String[20];
			for (int c = 0; c < 20; c++) {
				target[c] = "C" + c;
			}
			condsDlg.setSelectedItems(target);
			find(condsDlg, AbstractButton.class, "OK").doClick();
			find(dlg, AbstractButton.class, "OK").doClick();
		});
		assertTrue(outputText().contains("DICER up-correlated clusters: [[G0, G1, G2, G3, G4, G5]"));
		// DICER reports only to the output area and adds no solution.
		assertTrue(frame.getData().getSolutions().isEmpty());
	}

	@Test
	public void dicerDialogRefusesEmptyGroupBadClassIdAndMissingClassFile() throws Exception {
		loadStudy(30, 40, 0, 6, 0, 20, 0, 1);
		DicerDlg[] dlg = new DicerDlg[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = BiclustJobs.openDicer(frame));
		// OK with no condition selected.
		clickLater(dlg[0], "OK");
		assertEquals("Selected condition group is empty", awaitMessage());

		SwingUtilities.invokeAndWait(() -> {
			// The button's text is matched with its trailing spaces; the text field is then the
			// class ID.
			find(dlg[0], AbstractButton.class, "Load classes   ").doClick();
			find(dlg[0], JTextField.class, null).setText("x");
		});
		clickLater(dlg[0], "OK");
		assertEquals("Class ID should be integer", awaitMessage());

		JComboBox<?> path = find(dlg[0], JComboBox.class, null);
		SwingUtilities.invokeAndWait(() -> {
			find(dlg[0], JTextField.class, null).setText("1");
			path.getEditor().setItem(new File(tmp.getRoot(), "none.txt").getPath());
		});
		clickLater(dlg[0], "OK");
		assertEquals("Classes data file does not exists", awaitMessage());

		StringBuilder classes = new StringBuilder();
		// C0 to C19 are class 1 and C20 to C39 class 2, so class 3 is absent.
		for (int c = 0; c < 40; c++) {
			classes.append("C").append(c).append(c < 20 ? "\t1\n" : "\t2\n");
		}
		String classFile = write("classes.txt", classes.toString());
		SwingUtilities.invokeAndWait(() -> {
			path.getEditor().setItem(classFile);
			find(dlg[0], JTextField.class, null).setText("3");
		});
		clickLater(dlg[0], "OK");
		assertTrue(awaitMessage().startsWith("Class ID 3 is not in the classes file"));
	}
}
