/*
 * Runs GO and location enrichment of the group G1 in two ways: through the Enrichment menu and
 * dialog, and through operation objects built and run directly. setUp loads G1 from a temporary
 * file and keeps the returned solution in groups, which fillCommon passes to the direct
 * operations. Menu tests go open, OK, awaitOp and then compare category names and p-values with
 * hyperTail. Direct tests call run() on the test thread and read getErrMsg or getSolution. The dlg
 * field keeps the dialog of the last menu run so a test can check its settings afterwards.
 */
package expander.gui;

import static expander.gui.EnrichmentJobsTest.hyperTail;
import static expander.gui.GuiTestUtil.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.stat.MultipleTestingCorrection;

import expander.ds.EnrichmentSol;
import expander.ds.Solution;
import expander.gui.dialog.EnrichmentAnalDlg;
import expander.gui.display.EnrichmentView;
import expander.operations.FuncAnalOp;
import expander.operations.GeneSetsOp;
import expander.operations.LocationAnalOp;
import expander.util.Constants;

/**
 * GO and location enrichment of the group G1 (genes 1001-1004, all of band 1p36) on the sample
 * organism, whose 60 genes all have GO categories: 6 are apoptotic (1001-1006), 6 kinases (1001,
 * 1002 among them), 8 mitochondrial (1003-1005 among them).
 */
public class GOLocationEnrichmentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MainFrame frame;
	/**
	 * The loaded G1 solution, passed as the gene-set input of directly built operations.
	 */
	private Solution groups;
	/**
	 * Dialog of the latest run(), kept for assertions on its settings.
	 */
	private EnrichmentAnalDlg dlg;

	@Before
	public void setUp() throws Exception {
		frame = openFrame(tmp.getRoot());
		String groupsFile = write(tmp.getRoot(), "groups.txt", "1001\tG1\n1002\tG1\n1003\tG1\n1004\tG1\n");
		// The lambda assigns the field, so groups is set when invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> groups = frame.loadGeneGroups(groupsFile));
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	/**
	 * Opens the enrichment menu's item.
	 * @return the dialog it shows.
	 */
	private EnrichmentAnalDlg open(String inItem) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Clicks every Enrichment menu item whose text equals inItem. After the event-thread
			// task, the first showing EnrichmentAnalDlg is returned, or null if none shows.
			for (Component item : frame.getMenu("Enrichment").getMenuComponents()) {
				if (((JMenuItem) item).getText().equals(inItem)) {
					((JMenuItem) item).doClick();
				}
			}
		});
		for (Window w : Window.getWindows()) {
			if (w instanceof EnrichmentAnalDlg && w.isShowing()) {
				return (EnrichmentAnalDlg) w;
			}
		}
		return null;
	}

	/**
	 * Runs the menu item's job on the enrichment dialog's defaults: all genes, p-value 0.05, no
	 * correction.
	 */
	private EnrichmentSol run(String inItem) throws Exception {
		dlg = open(inItem);
		// OK is clicked on the event thread; the operation it starts is then joined by awaitOp.
		SwingUtilities.invokeAndWait(() -> button(dlg, "OK").doClick());
		EnrichmentSol sol = (EnrichmentSol) awaitOp(frame).getSolution();
		assertTrue(frame.getView(sol) instanceof EnrichmentView);
		return sol;
	}

	@Test
	public void goEnrichmentShowsTheGroupsCategories() throws Exception {
		EnrichmentSol sol = run("GO enrichment...");
		// The operation takes no correction, so the dialog reports -1.
		assertEquals("the operation takes no correction, so none is offered", -1, dlg.getMultTestsCorrection());
		assertEquals(Constants.FUNC_ANAL_SOL, sol.getType());
		// Mitochondrion (2 of 8, p 0.08) is above the threshold.
		assertArrayEquals(new String[] { "apoptotic process", "kinase activity" }, sol.getCategoryNames());
		EnrichmentResult res = sol.getEnrichments().get(0);
		// All four G1 genes are among the 6 apoptotic genes: C(6,4)/C(60,4) = 15/487635 ≈ 3.1e-5.
		assertEquals(hyperTail(60, 6, 4, 4), res.getPValue("apoptotic process"), 1e-12);
		// Two of the four (1001, 1002) are kinases, so this is P(X ≥ 2) from i = 2 to 4.
		assertEquals(hyperTail(60, 6, 4, 2), res.getPValue("kinase activity"), 1e-12);
		// With no correction, the shown p-values are the raw ones.
		assertFalse(sol.arePValsCorrected());
		String shown = allText(frame.getView(sol));
		assertTrue(shown, shown.contains("apoptotic process") && shown.contains("GENE4"));
	}

	@Test
	public void locationEnrichmentShowsBandArmAndChromosome() throws Exception {
		EnrichmentSol sol = run("Location enrichment...");
		assertEquals(Constants.LOC_ANAL_SOL, sol.getType());
		// One category per level: chromosome, arm and band.
		assertArrayEquals(new String[] { "1", "1p", "1p36" }, sol.getCategoryNames());
		EnrichmentResult res = sol.getEnrichments().get(0);
		// All four genes of G1 lie in 1p36, which holds 4 of the 60 genes; the arm has 8 and the
		// chromosome 15, which gives the weaker tails below.
		assertEquals(hyperTail(60, 4, 4, 4), res.getPValue("1p36"), 1e-12);
		assertEquals(hyperTail(60, 8, 4, 4), res.getPValue("1p"), 1e-12);
		assertEquals(hyperTail(60, 15, 4, 4), res.getPValue("1"), 1e-12);
		String shown = allText(frame.getView(sol));
		assertTrue(shown, shown.contains("1p36") && shown.contains("GENE1"));
	}

	@Test
	public void locationStopsWhenNoOrganismIsChosen() throws Exception {
		EnrichmentAnalDlg dlg = open("Location enrichment...");
		// The organism is cleared after the dialog opens, so only the OK click meets its absence.
		frame.getData().setOrgInfo(null);
		assertEquals("Organism:", messageOf(() -> button(dlg, "OK").doClick()));
		// Draining the event queue lets any operation that OK might have started get registered
		// before the check that none was.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertNull(frame.getLastOp());
	}

	/**
	 * Sets the inputs shared by the GO and location operations: the G1 solution, all genes as
	 * background and a 0.05 threshold as a float.
	 */
	private void fillCommon(GeneSetsOp inOp) {
		IOStorage input = inOp.getInput();
		input.setParamVal(GeneSetsOp.GENE_SETS_SOLUTION, groups);
		input.setParamVal(GeneSetsOp.BG_SET_SELECTION_INPUT, GeneSetsOp.BG_ALL_GENES);
		input.setParamVal(GeneSetsOp.THRESH_PVAL_INPUT, 0.05f);
	}

	/**
	 * Builds a GO operation on the given annotation folder and sub-type flags; the caller runs it
	 * on the test thread.
	 */
	private FuncAnalOp goOp(String inDir, Boolean[] inSubTypes) {
		FuncAnalOp op = new FuncAnalOp(frame.getData());
		fillCommon(op);
		op.getInput().setParamVal(FuncAnalOp.FILES_LOC_INPUT, inDir);
		op.getInput().setParamVal(FuncAnalOp.MAX_CLASS_SIZE_INPUT, 100000);
		op.getInput().setParamVal(FuncAnalOp.ANNOT_SUB_TYPES_INPUT, inSubTypes);
		return op;
	}

	@Test
	public void goNeedsTheAnnotationFolderAndASubType() {
		// A folder that does not exist makes run() fail with a path message.
		FuncAnalOp op = goOp("./organisms/human/noGO", new Boolean[] { true, true, true });
		assertFalse(op.run());
		assertTrue(op.getErrMsg(), op.getErrMsg().contains("cannot find path ./organisms/human/noGO"));

		// Clearing all three sub-type flags is rejected before any analysis.
		op = goOp("./organisms/human/GO", new Boolean[] { false, false, false });
		assertFalse(op.run());
		assertTrue(op.getErrMsg(), op.getErrMsg().contains("at least one annotation sub-type"));
	}

	@Test
	public void iterationsCorrectPValuesByRandomGroups() {
		FuncAnalOp op = goOp("./organisms/human/GO", new Boolean[] { true, true, true });
		// With 1000 random groups, the p-values reported become empirical ones.
		op.getInput().setParamVal(FuncAnalOp.BOOTSTRAPS_INPUT, 1000);
		assertTrue(op.getErrMsg(), op.run());
		EnrichmentSol sol = (EnrichmentSol) op.getSolution();
		assertTrue(sol.arePValsCorrected());
		EnrichmentResult res = sol.getEnrichments().get(0);
		// The raw value stays the hypergeometric one.
		assertEquals(hyperTail(60, 6, 4, 4), res.getRawPValue("apoptotic process"), 1e-12);
		// About one random group of four in 7000 is as enriched in some category.
		assertTrue(res.getPValue("apoptotic process") < 0.01);
		// Two kinases in four genes (raw p 0.046) happen by chance in about one random group of 7.
		assertFalse(res.isEnriched("kinase activity"));
	}

	@Test
	public void locationIgnoresKnownClustersAndFiltersRedundantResults() {
		LocationAnalOp op = new LocationAnalOp(frame.getData());
		fillCommon(op);
		IOStorage input = op.getInput();
		input.setParamVal(GeneSetsOp.MULT_TESTS_CORRECTION_INPUT, MultipleTestingCorrection.NO_CORRECTION);
		// No correction and no correction groups, so only the clustering and filtering options
		// shape the result.
		input.setParamVal(GeneSetsOp.MULT_TESTS_CORRECTION_GROUPS, 0);
		input.setParamVal(LocationAnalOp.LOC_TYPES_INPUT, new Boolean[] { true, true, true });
		// With both options on, a known cluster counts as one gene, and categories held within a
		// more significant one are dropped.
		input.setParamVal(LocationAnalOp.IGNORE_GENE_CLUSTS_INPUT, true);
		input.setParamVal(LocationAnalOp.FILTER_REDUNDANT_INPUT, true);
		assertTrue(op.getErrMsg(), op.run());
		EnrichmentSol sol = (EnrichmentSol) op.getSolution();
		// 1003 of the known cluster 1003-1004 is left out: the band's 3 other genes among 59. Arm
		// 1p and chromosome 1 hold band 1p36 and are less significant.
		assertArrayEquals(new String[] { "1p36" }, sol.getCategoryNames());
		// Leaving 1003 out gives 59 genes, 3 in the band and 3 in the group: 1/C(59,3) = 1/32509 ≈
		// 3.1e-5.
		assertEquals(hyperTail(59, 3, 3, 3), sol.getEnrichments().get(0).getPValue("1p36"), 1e-12);
	}
}
