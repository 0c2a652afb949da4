package expander.gui;

import static expander.gui.EnrichmentJobsTest.hyperTail;
import static expander.gui.GuiTestUtil.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.tau.compbio.pathway.EnrichmentResult;

import expander.ds.PromoterAnalSol;
import expander.gui.dialog.EnrichmentSolAssocViewDlg;
import expander.gui.dialog.PromoterAnalDlg;
import expander.gui.display.PromoterViewFrame;

/**
 * The promoter analysis on the sample organism's fingerprints, PWMs and promoter sequences.
 */
public class PromoterJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MainFrame frame;
	private PromoterJobs jobs;

	@Before
	public void setUp() throws Exception {
		frame = openFrame(tmp.getRoot());
		jobs = new PromoterJobs(frame);
		StringBuilder groups = new StringBuilder();
		for (int i = 1001; i <= 1010; i++) {
			groups.append(i).append("\tA\n");
		}
		for (int i = 1020; i <= 1024; i++) {
			groups.append(i).append("\tB\n");
		}
		String groupsFile = write(tmp.getRoot(), "groups.txt", groups.toString());
		SwingUtilities.invokeAndWait(() -> frame.loadGeneGroups(groupsFile));
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	private PromoterAnalDlg openDialog() throws Exception {
		PromoterAnalDlg[] dlg = new PromoterAnalDlg[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = jobs.openDialog());
		return dlg[0];
	}

	private PromoterAnalSol ok(PromoterAnalDlg inDlg) throws Exception {
		SwingUtilities.invokeAndWait(() -> button(inDlg, "OK").doClick());
		return (PromoterAnalSol) awaitOp(frame).getSolution();
	}

	private static <T extends Window> T showing(Class<T> inType) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (inType.isInstance(w) && w.isShowing()) {
					return inType.cast(w);
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static String toolTips(Container inRoot) {
		StringBuilder res = new StringBuilder();
		for (Component c : inRoot.getComponents()) {
			if (c instanceof JComponent && ((JComponent) c).getToolTipText() != null) {
				res.append(((JComponent) c).getToolTipText()).append('\n');
			}
			if (c instanceof Container) {
				res.append(toolTips((Container) c));
			}
		}
		return res.toString();
	}

	@Test
	public void menuJobShowsEnrichedFactorAndItsBindingSites() throws Exception {
		PromoterAnalSol sol = ok(openDialog());
		assertNotNull(frame.getLastOp().getErrMsg(), sol);
		// 21 background genes have hits; 7 of group A, 5 of them with E2F, of 7 E2F genes. The
		// NFKB hit of GENE3 lies in its coding region and is ignored: 4 of B's 5 genes with
		// hits carry NFKB, of 5 NFKB genes.
		EnrichmentResult a = sol.getEnrichments().get(0);
		assertEquals(1, a.sizeCategories());
		assertEquals(hyperTail(21, 7, 7, 5), a.getRawPValue("E2F"), 1e-12);
		EnrichmentResult b = sol.getEnrichments().get(1);
		assertEquals(1, b.sizeCategories());
		assertEquals(hyperTail(21, 5, 5, 4), b.getRawPValue("NFKB"), 1e-12);
		assertTrue(sol.getName().startsWith("groups.txt TF Enrich."));

		Component view = frame.getView(sol);
		String shown = allText(view);
		assertTrue(shown, shown.contains("Empirical p-Value") && shown.contains("GENE1(-62,14)")
				&& shown.contains("GENE21(-44,60)") && !shown.contains("SP1"));

		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find((Container) view, JToolBar.class).getComponent(0)).doClick());
		EnrichmentSolAssocViewDlg dlg = showing(EnrichmentSolAssocViewDlg.class);
		assertEquals("A", dlg.getSelectedSetName());
		SwingUtilities.invokeAndWait(() -> button(dlg, "OK").doClick());
		PromoterViewFrame sites = showing(PromoterViewFrame.class);
		String tips = toolTips(sites);
		assertTrue(tips, tips.contains("E2F -62..-55: TTTCGCGC") && tips.contains("E2F 40..47: TTTCGCGC"));
		// GENE10 has no promoter sequence, so its row is named by its id.
		assertTrue(allText(sites).contains("1010"));
	}

	@Test
	public void hitsOutsideTheRangeOrOnCodingRegionsAreNotCounted() throws Exception {
		assertNull(ok(openDialog()).getHitsStartPoints("1003", "NFKB"));

		PromoterAnalDlg dlg = openDialog();
		SwingUtilities.invokeAndWait(() -> {
			((JCheckBox) button(dlg, "Ignore coding regions       ")).setSelected(false);
			fields(dlg)[0].setText("-50");
		});
		PromoterAnalSol sol = ok(dlg);
		assertArrayEquals(new int[] { 150 }, sol.getHitsStartPoints("1003", "NFKB"));
		assertArrayEquals(new int[] { 14 }, sol.getHitsStartPoints("1001", "E2F"));
		assertNull(sol.getHitsStartPoints("1003", "E2F"));
	}

	/** @return the hits range fields, from and to. */
	private static JTextField[] fields(Container inDlg) {
		java.util.List<JTextField> res = new java.util.ArrayList<JTextField>();
		collect(inDlg, JTextField.class, res);
		return res.stream().filter(f -> f.getColumns() == 5 && f.getText().matches("-?\\d+")).toArray(JTextField[]::new);
	}

	private static <T> void collect(Container inRoot, Class<T> inType, java.util.List<T> ioRes) {
		for (Component c : inRoot.getComponents()) {
			if (inType.isInstance(c)) {
				ioRes.add(inType.cast(c));
			} else if (c instanceof Container) {
				collect((Container) c, inType, ioRes);
			}
		}
	}

	@Test
	public void dialogChecksRangeAndFiles() throws Exception {
		PromoterAnalDlg dlg = openDialog();
		String bounds = "Illegal promoter analysis hits range (expecting a positive size range in the bounds of: -1000 to 200)";
		SwingUtilities.invokeAndWait(() -> fields(dlg)[0].setText("-2000"));
		assertEquals(bounds, messageOf(() -> dlg.validateInput()));
		SwingUtilities.invokeAndWait(() -> fields(dlg)[0].setText("100"));
		SwingUtilities.invokeAndWait(() -> fields(dlg)[1].setText("50"));
		assertEquals(bounds, messageOf(() -> dlg.validateInput()));
		SwingUtilities.invokeAndWait(() -> fields(dlg)[1].setText("x"));
		assertEquals("Illegal promoter analysis hits range", messageOf(() -> dlg.validateInput()));

		java.util.List<JComboBox> combos = new java.util.ArrayList<JComboBox>();
		collect(dlg, JComboBox.class, combos);
		SwingUtilities.invokeAndWait(() -> combos.stream().filter(c -> "TF_pwms.txt".equals(c.getSelectedItem()))
				.forEach(c -> c.setSelectedIndex(-1)));
		assertEquals("PWM file field is empty.", messageOf(() -> dlg.validateInput()));

		// An organism without fingerprints.
		frame.getData().setOrgInfo(frame.getData().getOrgInfo("mouse"));
		assertEquals("TF Fingerprint file field is empty.", messageOf(() -> jobs.openDialog().validateInput()));
	}
}
