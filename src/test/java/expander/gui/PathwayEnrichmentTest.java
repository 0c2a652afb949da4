/*
 * Runs the KEGG and WikiPathways enrichment jobs on gene group G1 and checks the Cell cycle
 * result, its p-value, the views shown, the KEGG map link, the effect of a gene id conversion
 * file, and the paths taken when pathway data is missing. setUp opens a frame and loads the groups
 * file, and tearDown disposes the frame and removes the rat organism folder, which only the last
 * test creates under the working directory. Jobs go through EnrichmentJobs with a dialog that is
 * opened and disposed first, and are awaited with awaitOp. Some tests build a PathwayAnalOp
 * themselves and run it on the test thread instead.
 */
package expander.gui;

import static expander.gui.GuiTestUtil.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.tau.compbio.pathway.EnrichmentResult;

import expander.ds.PathwayEnrichmentSol;
import expander.gui.dialog.EnrichmentAnalDlg;
import expander.gui.display.KEGGEnrichmentView;
import expander.gui.display.KEGGSingleEnrichmentView;
import expander.gui.display.URLLabel;
import expander.operations.PathwayAnalOp;
import expander.util.Constants;

/**
 * The sample organism's pathways. KEGG: Cell cycle (04110) holds GENE1..GENE10, and 40 of its 60
 * genes are in some map. WikiPathways: Cell cycle (WP179) holds GENE1..GENE8, and 30 genes are in
 * some map. The group G1 is GENE1..GENE6.
 */
public class PathwayEnrichmentTest {
	/**
	 * Relative to the working directory, so the tests must run from the project root.
	 */
	private static final String RES = "src/test/resources/pathways/";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MainFrame frame;
	private final File orgDir = new File("organisms/rat");

	@Before
	public void setUp() throws Exception {
		frame = openFrame(tmp.getRoot());
		SwingUtilities.invokeAndWait(() -> frame.loadGeneGroups(RES + "groups.txt"));
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
		new File(orgDir, "allGenes.txt").delete();
		orgDir.delete();
	}

	/**
	 * Opening with a no-op callback and disposing at once leaves a dialog with its default
	 * settings, which serves only as input to the job calls.
	 */
	private EnrichmentAnalDlg openDialog() throws Exception {
		EnrichmentAnalDlg[] dlg = new EnrichmentAnalDlg[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = EnrichmentJobs.openDialog(frame, "Pathways", d -> {
		}));
		SwingUtilities.invokeAndWait(() -> dlg[0].dispose());
		return dlg[0];
	}

	private PathwayEnrichmentSol runJob(int inAnalType) throws Exception {
		EnrichmentAnalDlg dlg = openDialog();
		SwingUtilities.invokeAndWait(() -> EnrichmentJobs.runPathwayEnrichment(frame, dlg, inAnalType));
		return (PathwayEnrichmentSol) awaitOp(frame).getSolution();
	}

	/**
	 * The first enrichment belongs to G1; it must name only Cell cycle, match the expected p-value
	 * within 1e-12 and hold all six G1 genes.
	 */
	private static void assertCellCycle(PathwayEnrichmentSol inSol, double inPVal) {
		EnrichmentResult g1 = inSol.getEnrichments().get(0);
		assertEquals(Arrays.asList("Cell cycle"), g1.getCategories());
		assertEquals(inPVal, g1.getPValue(0), 1e-12);
		assertEquals(6, g1.getGeneIds(0).size());
	}

	@Test
	public void keggJobShowsCellCycleWithItsMapLink() throws Exception {
		PathwayEnrichmentSol sol = runJob(Constants.KEGG_ANAL_SOL);
		assertEquals(33, sol.getType());
		// The arguments follow the counts in the class comment: 40 mapped genes, 10 in Cell cycle,
		// a group of 6 and 6 shared.
		assertCellCycle(sol, EnrichmentJobsTest.hyperTail(40, 10, 6, 6));
		assertEquals("04110", sol.getPathwayName2ID().get("Cell cycle"));

		KEGGEnrichmentView view = (KEGGEnrichmentView) frame.getView(sol);
		String shown = allText(view);
		assertTrue(shown, shown.contains("Cell cycle") && shown.contains("GENE6") && shown.contains("KEGG"));
		// A click on the first column opens the pathway's dialog with its map link.
		KEGGSingleEnrichmentView set = find(view, KEGGSingleEnrichmentView.class);
		SwingUtilities.invokeAndWait(() -> set.dispatchEvent(
				new MouseEvent(set, MouseEvent.MOUSE_CLICKED, 0, 0, 45, 100, 1, false)));
		JDialog dlg = null;
		// Keeps the showing dialog titled with the pathway's name.
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && "Cell cycle".equals(((JDialog) w).getTitle()) && w.isShowing()) {
				dlg = (JDialog) w;
			}
		}
		URLLabel link = null;
		for (java.awt.Component c : dlg.getContentPane().getComponents()) {
			if (c instanceof URLLabel && ((URLLabel) c).getText().contains("Show genes in KEGG pathways")) {
				link = (URLLabel) c;
			}
		}
		// The tooltip holds the map URL: this base, which ends with the pathway id, followed by
		// the group's gene ids joined by '+'.
		String base = "https://www.kegg.jp/kegg-bin/show_pathway?hsa04110+";
		assertTrue(link.getToolTipText(), link.getToolTipText().startsWith(base));
		String[] genes = link.getToolTipText().substring(base.length()).split("\\+");
		// Sorted so the check does not depend on the order the ids are joined in.
		Arrays.sort(genes);
		assertEquals("[1001, 1002, 1003, 1004, 1005, 1006]", Arrays.toString(genes));
		SwingUtilities.invokeAndWait(dlg::dispose);
	}

	@Test
	public void wikiPathwaysJobShowsCellCycle() throws Exception {
		PathwayEnrichmentSol sol = runJob(Constants.WIKI_ANAL_SOL);
		assertEquals(41, sol.getType());
		// Here 30 genes are mapped and 8 lie in Cell cycle, as the class comment gives.
		assertCellCycle(sol, EnrichmentJobsTest.hyperTail(30, 8, 6, 6));
		assertEquals("WP179", sol.getPathwayName2ID().get("Cell cycle"));
		assertFalse(frame.getView(sol) instanceof KEGGEnrichmentView);
		String shown = allText(frame.getView(sol));
		assertTrue(shown, shown.contains("Cell cycle") && shown.contains("Pathway database: WIKI"));
	}

	@Test
	public void idConversionFileChangesWhichGenesMatch() throws Exception {
		// The pathway file names genes hsa:1001..hsa:1020, which the conversion file maps to 1001..1020.
		EnrichmentAnalDlg dlg = openDialog();
		// Without a conversion file nothing matches, because the pathway file names genes hsa:1001
		// and so on, so G1 gets no categories.
		PathwayAnalOp op = new PathwayAnalOp(frame.getData(), Constants.KEGG_ANAL_SOL);
		EnrichmentJobs.fillInput(frame, op, dlg);
		op.getInput().setParamVal(PathwayAnalOp.PATHWAY_FILE_PATH_INPUT, RES + "kegg_gene_map.tab");
		assertTrue(op.run());
		assertEquals(0, ((PathwayEnrichmentSol) op.getSolution()).getEnrichments().get(0).sizeCategories());

		op = new PathwayAnalOp(frame.getData(), Constants.KEGG_ANAL_SOL);
		EnrichmentJobs.fillInput(frame, op, dlg);
		op.getInput().setParamVal(PathwayAnalOp.PATHWAY_FILE_PATH_INPUT, RES + "kegg_gene_map.tab");
		op.getInput().setParamVal(PathwayAnalOp.CONVERSION_FILE_PATH_INPUT, RES + "kegg_ids.tab");
		assertTrue(op.run());
		PathwayEnrichmentSol sol = (PathwayEnrichmentSol) op.getSolution();
		// The file maps 20 genes, 10 of them in Cell cycle.
		assertCellCycle(sol, EnrichmentJobsTest.hyperTail(20, 10, 6, 6));
		// The converter maps a study id to the id used in the pathway file.
		assertEquals("hsa:1001", sol.getIdConvertor().get("1001"));
	}

	@Test
	public void missingPathwayFileGivesTheOpError() throws Exception {
		EnrichmentAnalDlg dlg = openDialog();
		String missing = tmp.getRoot() + "/none.tab";
		// The extra argument overrides the pathway file path; messageOf captures the message
		// shown, and the failed operation leaves no solution.
		String msg = messageOf(() -> EnrichmentJobs.runPathwayEnrichment(frame, dlg, Constants.KEGG_ANAL_SOL, missing));
		assertEquals("Please make sure you have downloaded the specific organism data in to your 'organisms' "
				+ "directory.\n\nDetails: cannot find path " + missing, msg);
		assertNull(frame.getLastOp().getSolution());
	}

	@Test
	public void organismWithoutPathwaysAsksForTheFile() throws Exception {
		// The rat folder gets only allGenes.txt and no pathway files, so the job has to ask for
		// the pathway file.
		orgDir.mkdir();
		Files.copy(new File("organisms/human/allGenes.txt").toPath(), new File(orgDir, "allGenes.txt").toPath());
		frame.getData().setOrgInfo(frame.getData().getOrgInfo("rat"));
		EnrichmentAnalDlg dlg = openDialog();
		// invokeLater because the file chooser is modal; the loop polls up to 200 times at 50 ms
		// for a showing dialog that holds one.
		SwingUtilities.invokeLater(() -> EnrichmentJobs.runPathwayEnrichment(frame, dlg, Constants.KEGG_ANAL_SOL));
		JFileChooser chooser = null;
		for (int i = 0; i < 200 && chooser == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JFileChooser.class) != null) {
					chooser = find((JDialog) w, JFileChooser.class);
				}
			}
		}
		JFileChooser fc = chooser;
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(new File("organisms/human/kegg/gene_map.tab").getAbsoluteFile());
			// approveSelection closes the chooser with the human KEGG gene map, so the result must
			// match the KEGG test's counts.
			fc.approveSelection();
		});
		// The operation only appears once the chooser is closed, so it is polled for before
		// awaitOp.
		for (int i = 0; i < 200 && frame.getLastOp() == null; i++) {
			Thread.sleep(50);
		}
		PathwayEnrichmentSol sol = (PathwayEnrichmentSol) awaitOp(frame).getSolution();
		assertCellCycle(sol, EnrichmentJobsTest.hyperTail(40, 10, 6, 6));
	}
}
