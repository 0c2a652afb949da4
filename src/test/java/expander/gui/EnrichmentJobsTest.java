/*
 * Runs the custom-category enrichment job end to end and checks its p-values, its multiple-testing
 * corrections and its input errors. setUp writes a group file and a category file into a temporary
 * folder and loads the groups into a new main window. Each test opens the custom dialog on the
 * event thread, may change its correction combo, then hands the dialog to runCustomEnrichment and
 * waits for the operation before reading the solution. Expected values come from hyperTail, an
 * exact hypergeometric tail computed with big integers apart from the job's code. tearDown
 * disposes the window on the event thread.
 */
package expander.gui;

import static expander.gui.GuiTestUtil.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.tau.compbio.pathway.EnrichmentResult;

import expander.ds.EnrichmentSol;
import expander.gui.dialog.EnrichmentAnalDlg;
import expander.gui.display.EnrichmentView;
import expander.operations.ExpanderOp;

public class EnrichmentJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A new window for each test, shared by setUp, the tests and tearDown.
	 */
	private MainFrame frame;
	/**
	 * Path of the category file, written once in setUp and passed to every custom run.
	 */
	private String catFile;

	@Before
	public void setUp() throws Exception {
		frame = openFrame(tmp.getRoot());
		// Group A: 1001..1010; group B: 1020..1024. Annotated genes: 1001..1008, 1030..1031 (CatX),
		// 1020..1029 (CatY), 1040..1049 (CatZ), so 30 annotated background genes.
		StringBuilder groups = new StringBuilder();
		// Each line is "id<TAB>group": ten genes in A and five in B.
		for (int i = 1001; i <= 1010; i++) {
			groups.append(i).append("\tA\n");
		}
		for (int i = 1020; i <= 1024; i++) {
			groups.append(i).append("\tB\n");
		}
		StringBuilder cats = new StringBuilder();
		for (int i = 1001; i <= 1008; i++) {
			cats.append(i).append("\tCatX\n");
		}
		// Genes 1030 and 1031 make CatX hold 10 genes, of which group A has only 8.
		cats.append("1030\tCatX\n1031\tCatX\n");
		for (int i = 1020; i <= 1029; i++) {
			cats.append(i).append("\tCatY\n");
		}
		for (int i = 1040; i <= 1049; i++) {
			cats.append(i).append("\tCatZ\n");
		}
		catFile = write(tmp.getRoot(), "cats.txt", cats.toString());
		String groupsFile = write(tmp.getRoot(), "groups.txt", groups.toString());
		// Loading touches Swing, so it runs on the event thread; invokeAndWait makes the groups
		// exist before any test starts.
		SwingUtilities.invokeAndWait(() -> frame.loadGeneGroups(groupsFile));
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	/** P(X >= k) for X hypergeometric: k of n draws marked, from N items of which K are marked. */
	static double hyperTail(int N, int K, int n, int k) {
		// Sums C(K,i)·C(N−K,n−i) for i from k to min(K,n), then divides by C(N,n). Example:
		// hyperTail(30,10,8,8) = C(10,8)·C(20,0)/C(30,8) = 45/5852925 ≈ 7.69e-6. If k is above
		// min(K,n), the loop never runs and the result is 0.
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = k; i <= Math.min(K, n); i++) {
			sum = sum.add(new BigDecimal(choose(K, i).multiply(choose(N - K, n - i))));
		}
		// DECIMAL64 keeps 16 significant digits, well within the 1e-12 tolerances of the
		// assertions.
		return sum.divide(new BigDecimal(choose(N, n)), MathContext.DECIMAL64).doubleValue();
	}

	/**
	 * Multiplying before dividing keeps every partial value exact: after step i, res is C(n, i+1).
	 * Example: choose(5,2) goes 1·5/1 = 5, then 5·4/2 = 10. k = 0 gives 1, and k > n reaches a
	 * zero factor and gives 0.
	 */
	static BigInteger choose(int n, int k) {
		BigInteger res = BigInteger.ONE;
		for (int i = 0; i < k; i++) {
			res = res.multiply(BigInteger.valueOf(n - i)).divide(BigInteger.valueOf(i + 1));
		}
		return res;
	}

	private EnrichmentAnalDlg openDialog() throws Exception {
		// One-element array so the lambda can hand the dialog out of the event thread.
		EnrichmentAnalDlg[] dlg = new EnrichmentAnalDlg[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = EnrichmentJobs.openDialog(frame, "Custom", d -> {
		}));
		return dlg[0];
	}

	private EnrichmentSol run(EnrichmentAnalDlg inDlg, String inCatFile) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The dialog is disposed before the job starts, so no window stays open, and
			// runCustomEnrichment still reads its settings from the dialog object.
			inDlg.dispose();
			EnrichmentJobs.runCustomEnrichment(frame, inDlg, inCatFile);
		});
		// awaitOp joins the last operation and drains the event queue, so both the solution and
		// its view exist when the test reads them.
		ExpanderOp op = awaitOp(frame);
		return (EnrichmentSol) op.getSolution();
	}

	@Test
	public void customEnrichmentShowsCategoriesWithHypergeometricPValues() throws Exception {
		EnrichmentSol sol = run(openDialog(), catFile);
		assertNotNull(sol);
		// Enrichments are expected in group order: index 0 is A, index 1 is B.
		EnrichmentResult a = sol.getEnrichments().get(0);
		assertEquals(1, a.sizeCategories());
		assertEquals("CatX", a.getCategory(0));
		// 30 annotated background genes, 10 in CatX; 8 of group A are annotated, all in CatX.
		assertEquals(hyperTail(30, 10, 8, 8), a.getPValue("CatX"), 1e-12);
		assertEquals(8, a.getGeneIds("CatX").size());
		EnrichmentResult b = sol.getEnrichments().get(1);
		// All five B genes are among CatY's 10 of 30, so the tail is C(10,5)/C(30,5) = 252/142506
		// ≈ 1.77e-3.
		assertEquals(hyperTail(30, 10, 5, 5), b.getPValue("CatY"), 1e-12);
		// No group gene is in CatZ (1040..1049), so it is never enriched.
		assertFalse(a.isEnriched("CatZ"));

		assertTrue(frame.getView(sol) instanceof EnrichmentView);
		String shown = allText(frame.getView(sol));
		// Passing the shown text as the message prints the view's contents when the check fails.
		assertTrue(shown, shown.contains("CatX") && shown.contains("CatY") && shown.contains("GENE3"));
	}

	@Test
	public void bonferroniAndFdrCorrectOverAllTests() throws Exception {
		// Tests: CatX for A (k=8), CatY for B (k=5); two tests over all groups.
		double pX = hyperTail(30, 10, 8, 8), pY = hyperTail(30, 10, 5, 5);
		EnrichmentAnalDlg dlg = openDialog();
		// Index 1 of the correction combo is Bonferroni and index 2 is FDR.
		selectCorrection(dlg, 1);
		EnrichmentSol bonf = run(dlg, catFile);
		assertEquals(2 * pX, bonf.getEnrichments().get(0).getPValue("CatX"), 1e-12);
		// Bonferroni p-values are capped at 1; here 2·pY ≈ 3.5e-3 stays below the cap.
		assertEquals(Math.min(1, 2 * pY), bonf.getEnrichments().get(1).getPValue("CatY"), 1e-12);
		assertTrue(bonf.arePValsCorrected());

		EnrichmentAnalDlg dlg2 = openDialog();
		selectCorrection(dlg2, 2);
		EnrichmentSol fdr = run(dlg2, catFile);
		// Benjamini-Hochberg: the smaller p-value times 2/1, the larger times 2/2.
		assertEquals(Math.min(2 * pX, pY), fdr.getEnrichments().get(0).getPValue("CatX"), 1e-12);
		// The larger p-value keeps its value. The previous check takes the minimum because a
		// smaller-ranked BH value can't exceed a larger one's: 2·pX ≈ 1.5e-5 is below pY, so 2·pX
		// stands.
		assertEquals(pY, fdr.getEnrichments().get(1).getPValue("CatY"), 1e-12);
		// The raw, uncorrected value is kept next to the corrected one.
		assertEquals(pX, fdr.getEnrichments().get(0).getRawPValue("CatX"), 1e-12);
	}

	/**
	 * Matches each combo with exactly three items whose third is "FDR", and sets every match to
	 * inIndex.
	 */
	private static void selectCorrection(EnrichmentAnalDlg inDlg, int inIndex) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (JComboBox c : combos(inDlg.getContentPane())) {
				if (c.getItemCount() == 3 && "FDR".equals(c.getItemAt(2))) {
					c.setSelectedIndex(inIndex);
				}
			}
		});
	}

	/**
	 * Depth-first collection of combos; a combo's own children are not searched.
	 */
	private static java.util.List<JComboBox> combos(java.awt.Container inRoot) {
		java.util.List<JComboBox> res = new java.util.ArrayList<JComboBox>();
		for (java.awt.Component c : inRoot.getComponents()) {
			if (c instanceof JComboBox) {
				res.add((JComboBox) c);
			} else if (c instanceof java.awt.Container) {
				res.addAll(combos((java.awt.Container) c));
			}
		}
		return res;
	}

	@Test
	public void emptyFieldsAndMissingFilesGiveTheirMessages() throws Exception {
		EnrichmentAnalDlg dlg = openDialog();
		// The label has a trailing space and must match the button text exactly.
		SwingUtilities.invokeAndWait(() -> ((JRadioButton) button(dlg, "From file ")).doClick());
		// With a file background and an empty path, validation shows this message box.
		assertEquals("Background file field is empty.", messageOf(() -> dlg.validateInput()));

		// Switching back to all genes leaves the missing category file as the only fault.
		SwingUtilities.invokeAndWait(() -> ((JRadioButton) button(dlg, "All genes")).doClick());
		String missing = tmp.getRoot() + "/none.gmt";
		String msg = messageOf(() -> EnrichmentJobs.runCustomEnrichment(frame, dlg, missing));
		assertEquals(missing + " - file was not found in the specified path.", msg);
		// The failed run leaves an operation in place that has no solution.
		assertNull(frame.getLastOp().getSolution());
	}
}
