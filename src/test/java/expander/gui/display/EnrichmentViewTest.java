/*
 * Checks the enrichment result and its display end to end. It builds 20 annotated genes in two
 * sets, computes FDR-corrected enrichments, and wraps them in `EnrichmentSol` objects, including
 * ones that fetch their gene sets lazily by key. It then checks the `EnrichmentView` table row,
 * its p-value formatting, the per-group tabs and the single-set view. Finally it drives the
 * Save... button through its file chooser and inspects the written text file. The `find` helpers
 * search the Swing component tree for the controls.
 */
package expander.gui.display;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.tau.compbio.ds.SimpleGeneSet;
import edu.tau.compbio.ds.SimpleGeneSetsContainer;
import edu.tau.compbio.io.IOMgr;
import edu.tau.compbio.pathway.SimpleAnnotationDB;
import edu.tau.compbio.pathway.SimpleEnrichmentAnalysis;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import expander.ds.EnrichmentSol;

public class EnrichmentViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static <T> T find(Container inC, Class<T> inType) {
		return find(inC, inType, c -> true);
	}

	/**
	 * Depth-first search: each child is tested, then searched inside before its later siblings, so
	 * the first match in that order wins; returns null when nothing matches.
	 */
	static <T> T find(Container inC, Class<T> inType, Predicate<T> inTest) {
		for (Component comp : inC.getComponents()) {
			if (inType.isInstance(comp) && inTest.test(inType.cast(comp))) {
				return inType.cast(comp);
			}
			// A component of the right type that fails the predicate is still searched inside if
			// it is a container.
			T res = comp instanceof Container ? find((Container) comp, inType, inTest) : null;
			if (res != null) {
				return res;
			}
		}
		return null;
	}

	/**
	 * 20 annotated genes; "Cell cycle" holds the 5 genes of group A, "Other" the rest, 5 of them
	 * in group B. Only "Cell cycle" in group A passes the FDR threshold.
	 */
	@Test
	public void showsTheEnrichedCategoryAndSavesTheResult() throws Exception {
		SimpleAnnotationDB annots = new SimpleAnnotationDB("test");
		SimpleGeneSet a = new SimpleGeneSet("Group A"), b = new SimpleGeneSet("Group B");
		HashSet<String> bg = new HashSet<String>();
		for (int i = 1; i <= 20; i++) {
			annots.addAnnotation("" + i, i <= 5 ? "Cell cycle" : "Other");
			bg.add("" + i);
			(i <= 5 ? a : b).addGene("" + i, "G" + i);
		}
		SimpleGeneSetsContainer sets = new SimpleGeneSetsContainer("groups");
		sets.addSet(a);
		sets.addSet(b);
		ArrayList<Collection<String>> lists = new ArrayList<Collection<String>>();
		lists.add(a.getGeneIds());
		// Only the first five of group B's fifteen genes enter the enrichment lists, while the set
		// container keeps all of them.
		lists.add(b.getGeneIds().subList(0, 5));
		IOMgr input = new IOMgr();
		input.setParamVal("Threshold p-value", 0.05f);
		input.setParamVal("Multiple testing correction", MultipleTestingCorrection.FDR);
		ArrayList<String> info = new ArrayList<String>();
		info.add("Threshold p-value: 0.05");
		EnrichmentSol sol = new EnrichmentSol("Enrichment 1", info, input, 28, new String[] { "Cell cycle", "Other" },
				new SimpleEnrichmentAnalysis().computeEnrichments(lists, bg, annots, 0.05f, 1,
						MultipleTestingCorrection.FDR, 0), sets);
		// Built with the sets' key alone, a solution fetches the sets when first asked for them.
		assertEquals(Arrays.asList("Group A"), new EnrichmentSol("Enrichment 2", info, input, 28, new String[] { "Other",
				"Cell cycle" }, sol.getEnrichments(), "groups", "no study", (k, st) -> sets).getNamesOfEnrichedSets());
		// The derived set built for group A takes the enriched category's name.
		assertEquals("Cell cycle", new EnrichmentSol("Enrichment 3", info, input, 28, new String[] { "Other",
				"Cell cycle" }, sol.getEnrichments(), "groups", "no study", (k, st) -> sets)
				.getEnrichmentDerivedSets("Group A").getSet(0).getName());

		EnrichmentView[] view = new EnrichmentView[1];
		SwingUtilities.invokeAndWait(() -> view[0] = new EnrichmentView(null, sol, null, true, true));
		JTable table = find(view[0], JTable.class);
		// A single row, because the "Other" category in group B does not pass the FDR threshold.
		assertEquals(1, table.getRowCount());
		assertEquals("Corrected p-value", table.getColumnName(4));
		// Worked number: C(20,5) is 15504, and 1/15504 rounds to 6.45E-5, matching the raw p-value
		// column.
		Object[] row = new Object[7];
		for (int c = 0; c < 7; c++) {
			row[c] = table.getValueAt(0, c);
		}
		// raw p = 1/C(20,5); corrected = FDR over the 2 tests = 2/C(20,5)
		assertArrayEquals(new Object[] { "Group A", "Cell cycle", 5, 6.45E-5, 1.29E-4, 4.0 },
				Arrays.copyOf(row, 6));
		assertEquals("6.45E-5", ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 3), 0, 3)).getText());
		// The seventh column prints as a bracketed, comma-separated list, so brackets are stripped
		// and the text split to compare the gene symbols regardless of order.
		assertEquals(new HashSet<String>(Arrays.asList("G1", "G2", "G3", "G4", "G5")), new HashSet<String>(
				Arrays.asList(row[6].toString().replaceAll("[\\[\\]]", "").split(", "))));
		JTabbedPane tabs = find(view[0], JTabbedPane.class);
		assertEquals("only the group with an enriched category has a panel", 1, tabs.getTabCount());
		assertEquals("Group A", tabs.getTitleAt(0));
		SingleEnrichmentView setView = find(tabs, SingleEnrichmentView.class);
		assertEquals(5, setView.getInfoHash().get("Cell cycle").getGeneList().length);
		assertNotNull(setView.getColTable().get("Cell cycle"));

		File out = new File(tmp.getRoot(), "enrichment.txt");
		AbstractButton save = find(view[0], AbstractButton.class, btn -> "Save...".equals(btn.getText()));
		// Clicked with invokeLater because the file chooser is modal and would block the event
		// thread inside `doClick`.
		SwingUtilities.invokeLater(save::doClick);
		JFileChooser chooser = null;
		// Polls up to 100 times, 100 ms apart, for any showing window that contains a
		// `JFileChooser`.
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && chooser == null) {
					chooser = find(w, JFileChooser.class);
				}
			}
		}
		// An effectively final copy so the lambda below can use the chooser.
		JFileChooser ch = chooser;
		SwingUtilities.invokeAndWait(() -> {
			ch.setSelectedFile(out);
			ch.approveSelection();
		});
		// Flushes the event queue so the save started by approving the chooser has finished before
		// the file is read.
		SwingUtilities.invokeAndWait(() -> { });
		String text = new String(Files.readAllBytes(out.toPath()));
		assertTrue(text.contains("Group name: Group A"));
		assertTrue(text.contains("Cell cycle: \n"));
		assertTrue(text.contains("Gene_ID=1\t Gene_Symbol=G1"));
		// Group B has no enriched category, so it must not appear in the saved report.
		assertFalse(text.contains("Group B"));
	}
}
