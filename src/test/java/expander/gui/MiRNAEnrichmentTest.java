/*
 * Runs miRNA target enrichment on group A (1001..1010) and checks the error given when the chosen
 * organism has no target files. openDialog creates the dialog on the event thread and disposes it
 * at once; runMiRNAEnrichment is then given the disposed dialog. The error test builds an
 * organisms/rat folder in the working directory that holds only a copy of the human gene list.
 * tearDown deletes that copy and the folder after closing the window; where no folder was made,
 * the deletes just return false.
 */
package expander.gui;

import static expander.gui.GuiTestUtil.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.tau.compbio.pathway.EnrichmentResult;

import expander.ds.EnrichmentSol;
import expander.gui.dialog.EnrichmentAnalDlg;
import expander.gui.display.MiRnaAnalView;

/**
 * The sample organism's miRNA targets: hsa-miR-21 targets GENE1..GENE8, GENE30 and GENE31, 10 of its
 * 60 genes.
 */
public class MiRNAEnrichmentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MainFrame frame;
	/**
	 * Relative to the working directory, next to the sample organisms.
	 */
	private final File orgDir = new File("organisms/rat");

	@Before
	public void setUp() throws Exception {
		frame = openFrame(tmp.getRoot());
		StringBuilder groups = new StringBuilder();
		for (int i = 1001; i <= 1010; i++) {
			groups.append(i).append("\tA\n");
		}
		String groupsFile = write(tmp.getRoot(), "groups.txt", groups.toString());
		SwingUtilities.invokeAndWait(() -> frame.loadGeneGroups(groupsFile));
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
		// The file goes first, since File.delete does not remove a folder that still holds files.
		new File(orgDir, "allGenes.txt").delete();
		orgDir.delete();
	}

	private EnrichmentAnalDlg openDialog() throws Exception {
		EnrichmentAnalDlg[] dlg = new EnrichmentAnalDlg[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = EnrichmentJobs.openDialog(frame, "miRNA", d -> {
		}));
		SwingUtilities.invokeAndWait(() -> dlg[0].dispose());
		return dlg[0];
	}

	@Test
	public void groupRichInTargetsShowsItsMiRNA() throws Exception {
		EnrichmentAnalDlg dlg = openDialog();
		SwingUtilities.invokeAndWait(() -> EnrichmentJobs.runMiRNAEnrichment(frame, dlg));
		EnrichmentSol sol = (EnrichmentSol) awaitOp(frame).getSolution();
		assertEquals(31, sol.getType());
		EnrichmentResult a = sol.getEnrichments().get(0);
		assertEquals(1, a.sizeCategories());
		assertEquals("hsa-miR-21", a.getCategory(0));
		// 8 of the group's 10 genes are targets; no random group of 10 scores as high in 100 bootstraps.
		assertEquals(EnrichmentJobsTest.hyperTail(60, 10, 10, 8), a.getRawPValue(0), 1e-12);
		// With no random group of 100 scoring as high, the empirical value is 1/101 ≈ 0.0099.
		assertEquals(1.0 / 101, a.getPValue(0), 1e-12);
		assertEquals(8, a.getGeneIds(0).size());

		assertTrue(frame.getView(sol) instanceof MiRnaAnalView);
		String shown = allText(frame.getView(sol));
		// The view also shows the empirical p-value column.
		assertTrue(shown, shown.contains("hsa-miR-21") && shown.contains("GENE8") && shown.contains("Empirical"));
	}

	@Test
	public void organismWithoutTargetFilesGivesTheError() throws Exception {
		orgDir.mkdir();
		// The gene list is copied so the organism can be chosen; its target files are left out.
		Files.copy(new File("organisms/human/allGenes.txt").toPath(), new File(orgDir, "allGenes.txt").toPath());
		frame.getData().setOrgInfo(frame.getData().getOrgInfo("rat"));
		EnrichmentAnalDlg dlg = openDialog();
		String msg = messageOf(() -> EnrichmentJobs.runMiRNAEnrichment(frame, dlg));
		// The message starts with the path of the first target file the job looks for.
		assertTrue(msg, msg.startsWith("./organisms/rat/miRNATargets/contextScores.txt"));
		assertNull(frame.getLastOp().getSolution());
	}
}
