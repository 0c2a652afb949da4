/*
 * Runs the promoter analysis through PromoterJobs and its PromoterAnalDlg on a group A of genes
 * 1001 to 1010, which setUp writes to a temporary groups file and loads. Tests fill the dialog's
 * fields, press OK on the event thread and await the operation. They then check the
 * PromoterAnalSol's p-values and hit positions, the saved results file, the view's text and the
 * site tooltips of a PromoterViewFrame, or the messages validateInput gives for bad ranges and
 * empty file fields. tearDown disposes every window, so that showing finds only windows opened in
 * the current test.
 */
package expander.gui;

import static expander.gui.EnrichmentJobsTest.hyperTail;
import static expander.gui.GuiTestUtil.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.tau.compbio.gui.display.PromoterViewFrame;
import edu.tau.compbio.pathway.EnrichmentResult;

import expander.ds.PromoterAnalSol;
import expander.gui.dialog.EnrichmentSolAssocViewDlg;
import expander.gui.dialog.LoadFilePanel;
import expander.gui.dialog.PromoterAnalDlg;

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
		// One PromoterJobs is bound to the frame for the whole test, so the dialogs it opens share
		// that frame's data.
		jobs = new PromoterJobs(frame);
		StringBuilder groups = new StringBuilder();
		for (int i = 1001; i <= 1010; i++) {
			// Writes one line per gene, such as "1001\tA", ten lines in all.
			groups.append(i).append("\tA\n");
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
		// OK is clicked on the event thread, and the job it starts is awaited off that thread.
		SwingUtilities.invokeAndWait(() -> button(inDlg, "OK").doClick());
		return (PromoterAnalSol) awaitOp(frame).getSolution();
	}

	private static <T extends Window> T showing(Class<T> inType) throws Exception {
		// Polls 100 times at 50 ms and returns the first showing window of the type, or null if
		// none appears within about five seconds.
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

	/** @return the tooltips of the sites the window draws. */
	private static String siteTips(PromoterViewFrame inFrame) {
		// The plot is the view of the first scroll pane found; every pixel column on every second
		// row is probed with a mouse-move event, and the set keeps each distinct tooltip once, in
		// the order first seen.
		JComponent plot = (JComponent) find(inFrame, JScrollPane.class).getViewport().getView();
		Set<String> res = new LinkedHashSet<String>();
		for (int y = 0; y < plot.getHeight(); y += 2) {
			for (int x = 0; x < plot.getWidth(); x++) {
				res.add(plot.getToolTipText(new MouseEvent(plot, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false)));
			}
		}
		return res.toString();
	}

	@Test
	public void menuJobShowsEnrichedFactorAndItsBindingSites() throws Exception {
		PromoterAnalDlg resDlg = openDialog();
		java.util.List<LoadFilePanel> files = new java.util.ArrayList<LoadFilePanel>();
		collect(resDlg, LoadFilePanel.class, files);
		File resFile = new File(tmp.getRoot(), "results.txt");
		// The last file panel is the results file; typing a path into its combo's editor makes the
		// job save its results there.
		files.get(files.size() - 1).getFileNameCombo().getEditor().setItem(resFile.getPath());
		PromoterAnalSol sol = ok(resDlg);
		assertNotNull(frame.getLastOp().getErrMsg(), sol);
		String saved = new String(java.nio.file.Files.readAllBytes(resFile.toPath()));
		assertTrue(saved, saved.contains("Group name: A") && saved.contains("AP-1: "));
		// 32 background genes have hits; all 10 of group A have AP-1 hits, of 18 AP-1 genes.
		EnrichmentResult a = sol.getEnrichments().get(0);
		assertEquals(1, a.sizeCategories());
		// The arguments follow the counts above: 32 background genes, 18 with AP-1 hits, a group
		// of 10, all 10 shared.
		assertEquals(hyperTail(32, 18, 10, 10), a.getRawPValue("AP-1"), 1e-12);
		assertTrue(sol.getName().startsWith("groups.txt TF Enrich."));

		Component view = frame.getView(sol);
		String shown = allText(view);
		// Only AP-1 is enriched, so NF-Y must not appear; each gene is listed with the start of
		// its hit.
		assertTrue(shown, shown.contains("Empirical p-Value") && shown.contains("GENE1(-174)")
				&& shown.contains("GENE4(52)") && !shown.contains("NF-Y"));

		// The first toolbar button opens the association dialog on set A, and its OK opens the
		// window that draws the sites.
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find((Container) view, JToolBar.class).getComponent(0)).doClick());
		EnrichmentSolAssocViewDlg dlg = showing(EnrichmentSolAssocViewDlg.class);
		assertEquals("A", dlg.getSelectedSetName());
		SwingUtilities.invokeAndWait(() -> button(dlg, "OK").doClick());
		PromoterViewFrame sites = showing(PromoterViewFrame.class);
		String tips = siteTips(sites);
		assertTrue(tips, tips.contains("AP-1 -174..-168 TGACTCA") && tips.contains("AP-1 52..58 TGACTCA"));
	}

	@Test
	public void hitsOutsideTheRangeOrOnCodingRegionsAreNotCounted() throws Exception {
		// The AP-1 hit of GENE34 at 123 lies in its coding region.
		assertArrayEquals(new int[] { -261 }, ok(openDialog()).getHitsStartPoints("1034", "AP-1"));

		PromoterAnalDlg dlg = openDialog();
		SwingUtilities.invokeAndWait(() -> {
			((JCheckBox) button(dlg, "Ignore coding regions       ")).setSelected(false);
			fields(dlg)[0].setText("-50");
		});
		PromoterAnalSol sol = ok(dlg);
		assertArrayEquals(new int[] { 123 }, sol.getHitsStartPoints("1034", "AP-1"));
		assertArrayEquals(new int[] { 52 }, sol.getHitsStartPoints("1004", "AP-1"));
		assertNull(sol.getHitsStartPoints("1001", "AP-1"));
	}

	/** @return the hits range fields, from and to. */
	private static JTextField[] fields(Container inDlg) {
		java.util.List<JTextField> res = new java.util.ArrayList<JTextField>();
		collect(inDlg, JTextField.class, res);
		// Keeps text fields five columns wide that hold an integer; these are the range bounds,
		// from then to. A field holding other text drops out, so the indices only hold while both
		// fields hold integers.
		return res.stream().filter(f -> f.getColumns() == 5 && f.getText().matches("-?\\d+")).toArray(JTextField[]::new);
	}

	private static <T> void collect(Container inRoot, Class<T> inType, java.util.List<T> ioRes) {
		// Depth first; a matching component is not searched further for nested matches.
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
		// The same message covers a start below -1000 and a range whose start exceeds its end,
		// such as 100 to 50, while non-numeric text gives the shorter message.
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
		// Clearing the selection of every combo showing TF_pwms.txt empties the PWM field.
		SwingUtilities.invokeAndWait(() -> combos.stream().filter(c -> "TF_pwms.txt".equals(c.getSelectedItem()))
				.forEach(c -> c.setSelectedIndex(-1)));
		assertEquals("PWM file field is empty.", messageOf(() -> dlg.validateInput()));

		// An organism without fingerprints.
		frame.getData().setOrgInfo(frame.getData().getOrgInfo("mouse"));
		assertEquals("TF Fingerprint file field is empty.", messageOf(() -> jobs.openDialog().validateInput()));
	}
}
