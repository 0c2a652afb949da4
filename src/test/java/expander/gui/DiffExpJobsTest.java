/*
 * Tests the differential-expression jobs, run from their dialogs and directly, against a counts
 * study loaded from test resources. Results are checked through the GroupView each solution opens.
 * foldChanges reads the first two probes of each group's table, and assertPlantedGenes compares
 * their log2 values with the planted changes. Further tests cover the dialogs' refusals of bad
 * input and the matrix-view colour preferences, which later-built views must use. Windows found
 * with findShowing let a test continue into a dialog that another dialog's OK opened.
 */
package expander.gui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.gui.display.expTable.GradientColorRange;
import edu.tau.compbio.io.IOMgr;
import edu.tau.compbio.util.OrderedHash;

import expander.ds.DiffExpSol;
import expander.ds.PreprocGEData;
import expander.ds.Preferences;
import expander.gui.dialog.ConditionsSelDlg;
import expander.gui.dialog.DataMatrixViewPrefsDlg;
import expander.gui.dialog.DeseqAdvancedOptionDlg;
import expander.gui.dialog.DeseqDiffExpDlg;
import expander.gui.display.GroupView;
import expander.gui.display.SingleGroupPanel;
import expander.operations.EdgeRDiffExpOp;
import expander.operations.FeatureSelOp;
import expander.util.Constants;

/**
 * The DESeq2 and edgeR jobs on a small counts matrix whose genes 1003 and 1012 are planted 8 and 4
 * times higher in the treated samples and 1025 and 1031 8 and 4 times lower; the data matrix view
 * colours.
 */
public class DiffExpJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MainFrame frame;
	/**
	 * Loaded on the event thread before each test; its name ties operations and hand-built
	 * solutions to it.
	 */
	private PreprocGEData study;

	@Before
	public void openStudy() throws Exception {
		frame = GuiTestUtil.openFrame(tmp.getRoot());
		SwingUtilities.invokeAndWait(() -> study = frame.loadStudy(resource("counts.txt")));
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
		// Relative to the working directory, so the tests must run from the project root.
		return new File("src/test/resources/rnaseq", inName).getAbsolutePath();
	}

	/**
	 * @return the fold change shown for the first two probes of each group's probe table.
	 */
	static Map<String, Double> foldChanges(GroupView inView) {
		Map<String, Double> res = new HashMap<String, Double>();
		JTabbedPane groups = GuiTestUtil.find(inView, JTabbedPane.class);
		for (int i = 0; i < groups.getTabCount(); i++) {
			// Each tab is one group; inside it, the second tab of the nested tabbed pane holds the
			// probe table.
			SingleGroupPanel group = (SingleGroupPanel) groups.getComponentAt(i);
			JTabbedPane parts = GuiTestUtil.find(group, JTabbedPane.class);
			JTable probes = GuiTestUtil.find((java.awt.Container) parts.getComponentAt(1), JTable.class);
			assertEquals("Fold change", probes.getColumnName(3));
			for (int r = 0; r < 2; r++) {
				// Column 0 gives the gene and column 3 the fold change; with an up and a down
				// group this yields four genes.
				res.put(probes.getValueAt(r, 0).toString(), (Double) probes.getValueAt(r, 3));
			}
		}
		return res;
	}

	static void assertPlantedGenes(GroupView inView) {
		Map<String, Double> fcs = foldChanges(inView);
		assertTrue(GuiTestUtil.find(inView, JTabbedPane.class).getTitleAt(0).startsWith("Up-Regulated"));
		Map<String, Double> planted = Map.of("1003", 3.0, "1012", 2.0, "1025", -3.0, "1031", -2.0);
		assertEquals(planted.keySet(), fcs.keySet());
		for (String gene : planted.keySet()) {
			// Compares log2 of the fold change within 0.5, so 8 must give 3 ± 0.5 and 0.125 must
			// give -3 ± 0.5.
			assertEquals(gene, planted.get(gene), Math.log(fcs.get(gene)) / Math.log(2), 0.5);
		}
	}

	@Test
	public void deseqFromTheDialogFindsThePlantedGenes() throws Exception {
		DeseqDiffExpDlg[] dlg = new DeseqDiffExpDlg[1];
		SwingUtilities.invokeAndWait(() -> {
			dlg[0] = DiffExpJobs.openDeseq(frame);
			GuiTestUtil.find(dlg[0], JComboBox.class).setSelectedItem(resource("annotation.txt"));
		});
		// The first message asks about installing R packages; answering it lets the DESeq2 job
		// start.
		String question = GuiTestUtil.messageOf(() -> GuiTestUtil.button(dlg[0], "OK").doClick());
		assertTrue(question, question.startsWith("Automatically install R required packages"));
		DiffExpSol sol = (DiffExpSol) GuiTestUtil.awaitOp(frame).getSolution();
		assertNotNull(frame.getLastOp().getErrMsg(), sol);
		assertEquals(Constants.DESEQ_R_DIFF_SOL, sol.getType());
		// The annotation's control label must map to the three ctrl samples.
		assertTrue(sol.getOpInfo(), sol.getOpInfo().contains("control: [ctrl1, ctrl2, ctrl3]"));
		assertPlantedGenes((GroupView) frame.getView(sol));
		assertEquals("only the genes within the FDR of 0.05", 4, sol.getSurvivers().size());
		assertNotNull("the annotation file and its labels are remembered",
				frame.getPrefs().getDeseqLoadInfo(resource("annotation.txt")).getParsConf().secondDiffLabel);
	}

	@Test
	public void edgeRFromTheTwoConditionGroupsFindsThePlantedGenes() throws Exception {
		ConditionsSelDlg[] dlg = new ConditionsSelDlg[1];
		SwingUtilities.invokeAndWait(() -> {
			dlg[0] = DiffExpJobs.openEdgeR(frame);
			// Rows 0-2 form the first group; OK then opens the second-group dialog, which is
			// looked up because the first reference no longer points to it.
			GuiTestUtil.find(dlg[0], JList.class).setSelectedIndices(new int[] { 0, 1, 2 });
			GuiTestUtil.button(dlg[0], "OK").doClick();
			dlg[0] = (ConditionsSelDlg) findShowing(ConditionsSelDlg.class);
			GuiTestUtil.find(dlg[0], JList.class).setSelectedIndices(new int[] { 3, 4, 5 });
		});
		assertTrue(dlg[0].getTitle().endsWith("second group"));
		// Answers the R package prompt that follows the second group's OK.
		GuiTestUtil.messageOf(() -> GuiTestUtil.button(dlg[0], "OK").doClick());
		DiffExpSol sol = (DiffExpSol) GuiTestUtil.awaitOp(frame).getSolution();
		assertNotNull(frame.getLastOp().getErrMsg(), sol);
		assertEquals(Constants.EDGE_R_DIFF_SOL, sol.getType());
		assertPlantedGenes((GroupView) frame.getView(sol));
		assertEquals("only the genes within the FDR of 0.05", 4, sol.getSurvivers().size());
	}

	@Test
	public void theExpectedNumberOfProbesKeepsTheBestOnly() throws Exception {
		// Runs the operation directly, without dialogs, setting its inputs by parameter name.
		EdgeRDiffExpOp op = new EdgeRDiffExpOp(frame.getData(), null, DiffExpJobs.EDGE_R_DISPERSION,
				DiffExpJobs.EDGE_R_PRIOR_N);
		OrderedHash<String, Object[]> groups = new OrderedHash<String, Object[]>();
		groups.put("Group 1", new String[] { "ctrl1", "ctrl2", "ctrl3" });
		groups.put("Group 2", new String[] { "treat1", "treat2", "treat3" });
		op.getInput().setParamVal(FeatureSelOp.STUDY_NAME, study.getName());
		op.getInput().setParamVal(FeatureSelOp.COND_GROUPS_INPUT, groups);
		// Asking for three survivors keeps the three best of the four planted genes.
		op.getInput().setParamVal(FeatureSelOp.EXP_NUM_OF_SURVIVERS_INPUT, 3);
		assertTrue(op.getErrMsg(), op.run());
		DiffExpSol sol = (DiffExpSol) op.getSolution();
		assertEquals(3, sol.getSurvivers().size());
		assertTrue(java.util.List.of("1003", "1012", "1025", "1031").containsAll(sol.getSurvivers()));
		assertTrue(sol.getOpInfo(), sol.getOpInfo().contains(FeatureSelOp.EXP_NUM_OF_SURVIVERS_INPUT + ": 3"));
		// With a survivor count given, the info lists the count and no FDR setting.
		assertFalse(sol.getOpInfo(), sol.getOpInfo().contains(EdgeRDiffExpOp.EST_FDR_INPUT));
	}

	@Test
	public void anEmptyConditionGroupIsReported() throws Exception {
		// Pressing OK with nothing selected still opens the second-group dialog; the empty first
		// group is reported only at the second OK.
		SwingUtilities.invokeAndWait(() -> GuiTestUtil.button(DiffExpJobs.openEdgeR(frame), "OK").doClick());
		ConditionsSelDlg second = (ConditionsSelDlg) findShowing(ConditionsSelDlg.class);
		assertEquals("Condition group \"Group 1\" is empty",
				GuiTestUtil.messageOf(() -> GuiTestUtil.button(second, "OK").doClick()));
	}

	@Test
	public void theDialogRefusesAnAnnotationOfAnotherNumberOfSamples() throws Exception {
		// Five annotated samples against the six columns in the counts file.
		String annot = GuiTestUtil.write(tmp.getRoot(), "five.txt",
				"sample\tcondition\nctrl1\tcontrol\nctrl2\tcontrol\nctrl3\tcontrol\ntreat1\ttreated\ntreat2\ttreated\n");
		DeseqDiffExpDlg[] dlg = new DeseqDiffExpDlg[1];
		SwingUtilities.invokeAndWait(() -> {
			dlg[0] = DiffExpJobs.openDeseq(frame);
			GuiTestUtil.find(dlg[0], JComboBox.class).setSelectedItem(annot);
		});
		assertEquals("Number of samples in annotation file does not match to number of samples in the dataset file",
				GuiTestUtil.messageOf(() -> GuiTestUtil.button(dlg[0], "OK").doClick()));
		// No operation is started and the dialog stays open.
		assertNull(frame.getLastOp());
		assertTrue(dlg[0].isShowing());
	}

	@Test
	public void theAdvancedDialogRefusesTheSameLabelTwice() throws Exception {
		DeseqAdvancedOptionDlg[] dlg = new DeseqAdvancedOptionDlg[1];
		SwingUtilities.invokeAndWait(() -> {
			dlg[0] = new DeseqAdvancedOptionDlg(frame, null, null, null, new int[] { 1 },
					new java.util.ArrayList<String[]>(java.util.List.of(new String[] { "control" },
							new String[] { "treated" })));
			java.awt.Container central = (java.awt.Container) dlg[0].getContentPane().getComponent(0);
			// The label choosers sit in the last panel of the dialog's central container; the
			// second one is set to the first one's label.
			java.awt.Container labels = (java.awt.Container) central.getComponent(central.getComponentCount() - 1);
			GuiTestUtil.find((java.awt.Container) labels.getComponent(1), JComboBox.class).setSelectedItem("control");
		});
		assertEquals("Cannot find differential exprssed genes between the same labels",
				GuiTestUtil.messageOf(() -> dlg[0].validateInput()));
	}

	@Test
	public void theChosenColoursColourTheHeatMapsOpenedAfter() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			DataMatrixViewPrefsDlg dlg = DiffExpJobs.openMatrixViewPrefs(frame);
			dlg.setColorType(Constants.YELLOW_BLUE_COLORING);
			// Turns on the scale that leaves extreme values beyond its ends.
			GuiTestUtil.button(dlg, "Extreme values % adapted color scale").doClick();
			dlg.dispose();
		});
		// Running an empty task waits for events already queued on the event thread, including
		// those from closing the dialog, before the preference is read.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals(String.valueOf(Constants.YELLOW_BLUE_COLORING),
				frame.getPrefs().getProperty(Preferences.DATA_MATRIX_VIEW_COLOR_SCHEME));
		Map<String, Double> q = Map.of("1003", 0.001, "1012", 0.002, "1025", 0.001);
		Map<String, Float> fc = Map.of("1003", 8f, "1012", 4f, "1025", 0.125f);
		// A hand-built edgeR solution with three genes and their q-values and fold changes, so a
		// view can be made without running R.
		DiffExpSol sol = new DiffExpSol(new java.util.ArrayList<String>(), new IOMgr(), Constants.EDGE_R_DIFF_SOL,
				new java.util.ArrayList<String>(q.keySet()), q, fc, null, null);
		sol.setStudyID(study.getName());
		GroupView[] view = new GroupView[1];
		SwingUtilities.invokeAndWait(() -> view[0] = DiffExpJobs.createView(frame, sol));
		SingleGroupPanel up = (SingleGroupPanel) GuiTestUtil.find(view[0], JTabbedPane.class).getComponentAt(0);
		GradientColorRange range = (GradientColorRange) up.getMatrixViewer().getColorLookupTable()
				.getColorByType(SimpleMatrixDataViewer.DefaultColorType.EXPRESSION.getIndex());
		// Yellow must be the colour at the top of the scale and blue at the bottom.
		assertEquals(Color.YELLOW, range.getColor(range.getTo()));
		assertEquals(Color.BLUE, range.getColor(range.getFrom()));
		float max = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < up.getClust().sizeProbes(); i++) {
			for (float v : up.getClust().getDataRow(i)) {
				max = Math.max(max, v);
			}
		}
		// The scale's top lies below the largest value shown in the up group's matrix.
		assertTrue("the extreme values lie beyond the scale", range.getTo() < max);
	}

	/**
	 * Returns the first showing window of the given type, or null when none is showing.
	 */
	static Component findShowing(Class<?> inType) {
		for (Window w : Window.getWindows()) {
			if (inType.isInstance(w) && w.isShowing()) {
				return w;
			}
		}
		return null;
	}
}
