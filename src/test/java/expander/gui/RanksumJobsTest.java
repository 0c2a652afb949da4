package expander.gui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.gui.display.expTable.GradientColorRange;

import expander.ds.DiffExpSol;
import expander.ds.PreprocGEData;
import expander.ds.ProbeCluster;
import expander.gui.dialog.ConditionsSelDlg;
import expander.gui.dialog.RanksumTestDlg;
import expander.gui.display.GroupView;
import expander.gui.display.SingleGroupPanel;
import expander.util.ConstStrs;
import expander.util.Constants;

/**
 * The rank-sum test job on a matrix of eight probes in conditions c1..c5 (group 1) and t1..t5
 * (group 2): 1001 and 1002 are planted higher in group 2 and 1003 and 1004 lower; 1002 misses its
 * c3 value and 1008 a value in each group. The dialog's checks of the condition groups.
 */
public class RanksumJobsTest {
	private static final int[] FIRST = { 0, 1, 2, 3, 4 };
	private static final int[] SECOND = { 5, 6, 7, 8, 9 };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MainFrame frame;
	private PreprocGEData study;

	@Before
	public void openStudy() throws Exception {
		frame = GuiTestUtil.openFrame(tmp.getRoot());
		SwingUtilities.invokeAndWait(() -> study = frame
				.loadStudy(new File("src/test/resources/ranksum/planted.txt").getAbsolutePath()));
	}

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	public void theDirectionChoosesWhichPlantedProbesAreFound() throws Exception {
		// Up-regulated, no correction, p <= 0.05.
		List<Map<String, Double>> shown = run(1, RanksumTestDlg.NO_MTC, -1);
		assertEquals(Set.of("1001", "1002"), shown.get(0).keySet());
		assertEquals(Set.of(), shown.get(1).keySet());
		for (String id : shown.get(0).keySet()) {
			assertEquals(id, exactPValue(id, 1), shown.get(0).get(id), 0.001);
		}
		assertEquals("U of group 2: all its 25 pairs are higher", 25, uScore("1001"), 0);
		assertHeatMapOfKnownValues();

		shown = run(2, RanksumTestDlg.NO_MTC, -1);
		assertEquals(Set.of(), shown.get(0).keySet());
		assertEquals(Set.of("1003", "1004"), shown.get(1).keySet());
		for (String id : shown.get(1).keySet()) {
			assertEquals(id, exactPValue(id, 2), shown.get(1).get(id), 0.001);
		}

		// Differential with the dialog's FDR: the four q-values are that of the fourth of eight
		// p-values, 1002's, times 8 / 4.
		shown = run(0, RanksumTestDlg.FDR_MTC, -1);
		assertEquals(Set.of("1001", "1002"), shown.get(0).keySet());
		assertEquals(Set.of("1003", "1004"), shown.get(1).keySet());
		assertEquals(exactPValue("1002", 0) * 8 / 4, shown.get(1).get("1003"), 0.001);
		DiffExpSol sol = (DiffExpSol) frame.getLastOp().getSolution();
		assertEquals(Constants.RANKSUM_SOL, sol.getType());
		assertTrue(sol.getName(), sol.getName().startsWith(ConstStrs.RANKSUM_TEST));
	}

	@Test
	public void theMostDifferentialProbesAreKeptWithTheirBonferroniPValues() throws Exception {
		List<Map<String, Double>> shown = run(0, RanksumTestDlg.BONFERRONI_MTC, 2);
		assertEquals(Set.of("1001"), shown.get(0).keySet());
		assertEquals(Set.of("1003"), shown.get(1).keySet());
		assertEquals(exactPValue("1001", 0) * 8, shown.get(0).get("1001"), 0.001);
	}

	@Test
	public void probesWithLowValuesInOverThePercentageOfConditionsAreLeftOut() throws Exception {
		// Below 6 in over 40% of the conditions: 1001 (5 of 10), 1003, 1004 and the rest but 1002
		// (4) and 1007.
		List<Map<String, Double>> shown = run(0, RanksumTestDlg.NO_MTC, -1, "6");
		assertEquals(Set.of("1002"), shown.get(0).keySet());
		assertEquals(Set.of(), shown.get(1).keySet());
		String info = ((DiffExpSol) frame.getLastOp().getSolution()).getOpInfo();
		assertTrue(info, info.contains("expression values < 6.0 in over 40% of all conditions"));
	}

	/**
	 * Checks the heat map of the up-regulated group, which holds 1002: its known values are
	 * standardized and its missing one stays missing (grey), and the colour scale and its legend
	 * span the group's known values.
	 */
	private void assertHeatMapOfKnownValues() throws Exception {
		JTabbedPane groups = GuiTestUtil.find((GroupView) frame.getView(frame.getLastOp().getSolution()),
				JTabbedPane.class);
		SingleGroupPanel up = (SingleGroupPanel) groups.getComponentAt(0);
		ProbeCluster clust = up.getClust();
		float[] row = clust.getDataRow(clust.getProbeIndex("1002"));
		assertTrue(Float.isNaN(row[2]));
		double[] known = IntStream.range(0, row.length).filter(c -> c != 2).mapToDouble(c -> row[c]).toArray();
		assertEquals(0, Arrays.stream(known).sum(), 1e-4);
		assertEquals(known.length, Arrays.stream(known).map(v -> v * v).sum(), 1e-3);
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (int p = 0; p < clust.sizeProbes(); p++) {
			for (float v : clust.getDataRow(p)) {
				min = Float.isNaN(v) ? min : Math.min(min, v);
				max = Float.isNaN(v) ? max : Math.max(max, v);
			}
		}
		SimpleMatrixDataViewer viewer = up.getMatrixViewer();
		GradientColorRange range = (GradientColorRange) viewer.getColorLookupTable()
				.getColorByType(SimpleMatrixDataViewer.DefaultColorType.EXPRESSION.getIndex());
		assertEquals(min, range.getFrom(), 0);
		assertEquals(max, range.getTo(), 0);
		Dimension size = viewer.getPreferredSize();
		BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			viewer.setSize(size);
			Graphics2D g = img.createGraphics();
			viewer.paint(g);
			g.dispose();
		});
		// The legend's bar, 100 pixels from the left margin, 25 above the bottom.
		for (int x = 0; x < 100; x += 10) {
			assertEquals(range.getColor(range.getFrom() + (range.getTo() - range.getFrom()) * x / 100).getRGB(),
					img.getRGB(10 + x, size.height - 25));
		}
	}

	@Test
	public void theDialogRefusesEmptySmallAndOverlappingGroups() throws Exception {
		RanksumTestDlg[] dlg = new RanksumTestDlg[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = RanksumJobs.openRanksum(frame));
		assertEquals("First condition group is empty", okMessage(dlg[0]));
		SwingUtilities.invokeAndWait(() -> choose(dlg[0], 0, 0, 1));
		assertEquals("Second condition group is empty", okMessage(dlg[0]));
		SwingUtilities.invokeAndWait(() -> choose(dlg[0], 1, 5));
		assertEquals("Each condition group must contain at least 2 conditions", okMessage(dlg[0]));
		SwingUtilities.invokeAndWait(() -> choose(dlg[0], 1, 1, 5));
		assertEquals("Condition groups overlap", okMessage(dlg[0]));
		assertNull(frame.getLastOp());
	}

	private static String okMessage(RanksumTestDlg inDlg) throws Exception {
		return GuiTestUtil.messageOf(() -> GuiTestUtil.button(inDlg, "OK").doClick());
	}

	/**
	 * Runs the job from the dialog with group 1 and group 2, the direction and correction, and the
	 * default p-value threshold or, when inTopN >= 0, that many probes.
	 * @return the p-value shown for each probe of the up- and of the down-regulated group.
	 */
	private List<Map<String, Double>> run(int inDirection, int inCorrection, int inTopN) throws Exception {
		return run(inDirection, inCorrection, inTopN, null);
	}

	/**
	 * @param inMinValue when not null, probes with values below it in over 40% of the conditions
	 * are left out.
	 */
	private List<Map<String, Double>> run(int inDirection, int inCorrection, int inTopN, String inMinValue)
			throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			RanksumTestDlg dlg = RanksumJobs.openRanksum(frame);
			choose(dlg, 0, FIRST);
			choose(dlg, 1, SECOND);
			List<JComboBox> combos = all(dlg, JComboBox.class);
			combos.get(0).setSelectedIndex(inDirection);
			combos.get(1).setSelectedIndex(inCorrection);
			if (inTopN >= 0) {
				GuiTestUtil.button(dlg, "Select ").doClick();
				all(dlg, JTextField.class).get(1).setText(String.valueOf(inTopN));
			}
			if (inMinValue != null) {
				GuiTestUtil.button(dlg, "Do not include probes with expression values < ").doClick();
				all(dlg, JTextField.class).get(2).setText(inMinValue);
				GuiTestUtil.find(dlg, JSpinner.class).setValue(40);
			}
			GuiTestUtil.button(dlg, "OK").doClick();
		});
		DiffExpSol sol = (DiffExpSol) GuiTestUtil.awaitOp(frame).getSolution();
		assertNotNull(frame.getLastOp().getErrMsg(), sol);
		JTabbedPane groups = GuiTestUtil.find((GroupView) frame.getView(sol), JTabbedPane.class);
		List<Map<String, Double>> res = new ArrayList<Map<String, Double>>();
		for (int i = 0; i < groups.getTabCount(); i++) {
			JTabbedPane parts = GuiTestUtil.find((Container) groups.getComponentAt(i), JTabbedPane.class);
			JTable probes = GuiTestUtil.find((Container) parts.getComponentAt(1), JTable.class);
			assertEquals("corrected p-value", probes.getColumnName(3));
			Map<String, Double> pVals = new HashMap<String, Double>();
			for (int r = 0; r < probes.getRowCount(); r++) {
				pVals.put(probes.getValueAt(r, 0).toString(), (Double) probes.getValueAt(r, 3));
			}
			res.add(pVals);
		}
		return res;
	}

	private double uScore(String inId) {
		return ((DiffExpSol) frame.getLastOp().getSolution()).getTscores().get(inId);
	}

	/**
	 * Selects the conditions of a group through its Select button and selection dialog.
	 */
	private static void choose(RanksumTestDlg inDlg, int inGroup, int... inConds) {
		all(inDlg, AbstractButton.class).stream().filter(b -> "Select".equals(b.getText())).toList().get(inGroup)
				.doClick();
		ConditionsSelDlg conds = (ConditionsSelDlg) DiffExpJobsTest.findShowing(ConditionsSelDlg.class);
		GuiTestUtil.find(conds, JList.class).setSelectedIndices(inConds);
		GuiTestUtil.button(conds, "OK").doClick();
	}

	private static <T> List<T> all(Container inRoot, Class<T> inType) {
		List<T> res = new ArrayList<T>();
		for (Component c : inRoot.getComponents()) {
			if (inType.isInstance(c)) {
				res.add(inType.cast(c));
			} else if (c instanceof Container) {
				res.addAll(all((Container) c, inType));
			}
		}
		return res;
	}

	/**
	 * @return the exact p-value of the probe's rank-sum test, group 2 against group 1: the share of
	 * the splits of its values into groups of their sizes whose U is as extreme.
	 */
	private double exactPValue(String inId, int inDirection) {
		float[] row = study.getDataRow(study.getProbeIndex(inId));
		double[] x = Arrays.stream(SECOND).mapToDouble(i -> row[i]).filter(v -> !Double.isNaN(v)).toArray();
		double[] y = Arrays.stream(FIRST).mapToDouble(i -> row[i]).filter(v -> !Double.isNaN(v)).toArray();
		double[] pooled = new double[x.length + y.length];
		System.arraycopy(x, 0, pooled, 0, x.length);
		System.arraycopy(y, 0, pooled, x.length, y.length);
		double u = u(x, y);
		int total = 0, atLeast = 0, atMost = 0;
		for (int mask = 0; mask < 1 << pooled.length; mask++) {
			if (Integer.bitCount(mask) == x.length) {
				int m = mask;
				double[] a = IntStream.range(0, pooled.length).filter(i -> (m >> i & 1) == 1)
						.mapToDouble(i -> pooled[i]).toArray();
				double[] b = IntStream.range(0, pooled.length).filter(i -> (m >> i & 1) == 0)
						.mapToDouble(i -> pooled[i]).toArray();
				double ui = u(a, b);
				total++;
				atLeast += ui >= u ? 1 : 0;
				atMost += ui <= u ? 1 : 0;
			}
		}
		double up = atLeast / (double) total, down = atMost / (double) total;
		return inDirection == 1 ? up : inDirection == 2 ? down : Math.min(1, 2 * Math.min(up, down));
	}

	/**
	 * @return the number of pairs in which x is higher than y.
	 */
	private static double u(double[] inX, double[] inY) {
		double res = 0;
		for (double a : inX) {
			for (double b : inY) {
				res += a > b ? 1 : 0;
			}
		}
		return res;
	}
}
