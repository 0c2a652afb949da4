/*
 * Runs motif discovery on group A and checks the top motif, its targets and where it hits each
 * promoter. It then drives the results dialogs through clicks on the view, buttons and table
 * cells. A second test loads two overlapping groups and opens the results of a motif shared by
 * both, of one found only in the first, and of the shared one again. A third builds AmadeusOp
 * directly and checks the messages run() fails with. tearDown disposes every window, since the
 * tests leave result dialogs open.
 */
package expander.gui;

import static expander.gui.GuiTestUtil.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import amadeus.hitlist.Hit;

import edu.tau.compbio.ds.MotifEnrichmentResults;
import edu.tau.compbio.gui.display.PromoterViewFrame;

import expander.ds.EnrichmentSol;
import expander.ds.GeneSetsData;
import expander.gui.amadeus.output.AmadeusDialog;
import expander.gui.amadeus.output.KnownMotifDialog;
import expander.gui.amadeus.output.LocationDistGraphDialog;
import expander.gui.amadeus.output.MotifHitListDialog;
import expander.gui.amadeus.output.MotifKmersDialog;
import expander.gui.amadeus.output.TabbedOutputPanel;
import expander.gui.dialog.EnrichmentAnalDlg;
import expander.gui.display.MotifAnalView;
import expander.gui.display.SingleEnrichmentView;
import expander.operations.AmadeusOp;
import expander.operations.GeneSetsOp;

/**
 * The promoters of the sample genes 1001..1007 hold TGACTCAG, 1008 its reverse complement and
 * 1009..1010 TGAGTCAG, one base apart.
 */
public class MotifJobsTest {
	private static final String PLANTED = "TGACTCAG";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MainFrame frame;
	/**
	 * The latest loaded groups, used by op() and selected by name in the dialog.
	 */
	private GeneSetsData groups;

	@Before
	public void setUp() throws Exception {
		frame = openFrame(tmp.getRoot());
		StringBuilder text = new StringBuilder();
		for (int i = 1001; i <= 1010; i++) {
			text.append(i).append("\tA\n");
		}
		String file = write(tmp.getRoot(), "groups.txt", text.toString());
		SwingUtilities.invokeAndWait(() -> groups = frame.loadGeneGroups(file));
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	public void findsThePlantedMotifWithItsHitsAndShowsItsDialogs() throws Exception {
		// The item is found in the menu's popup and clicked on the event thread.
		SwingUtilities.invokeAndWait(() -> button(frame.getMenu("Enrichment").getPopupMenu(), "Motif discovery...")
				.doClick());
		EnrichmentAnalDlg dlg = showing(EnrichmentAnalDlg.class);
		assertEquals("Motif Discovery", dlg.getTitle());
		SwingUtilities.invokeAndWait(() -> button(dlg, "OK").doClick());
		EnrichmentSol sol = (EnrichmentSol) awaitOp(frame).getSolution();
		MotifEnrichmentResults res = (MotifEnrichmentResults) sol.getEnrichments().get(0);
		assertEquals(PLANTED, res.getCategory(0));
		// The top motif carries the lowest p-value of the result.
		assertEquals(res.getLowestPValue(), res.getPValue(0), 0);
		Set<String> genes = new HashSet<String>();
		for (int i = 1001; i <= 1010; i++) {
			genes.add(Integer.toString(i));
		}
		// All ten genes are targets, including 1008 and 1009..1010, whose sites differ from the
		// planted one.
		assertEquals(genes, res.getGeneIds(0));
		// Each target's hit lies where its promoter holds the planted site, on its strand.
		String[] seqs = new String(Files.readAllBytes(new File("organisms/human/promoters/promoters.fa").toPath()))
				.split(">");
		// Splitting on '>' leaves an empty first piece, so seqs[p + 1] is promoter p.
		Set<String> hits = new HashSet<String>();
		// Each hit is an int that Hit unpacks into promoter index, location and strand, kept as
		// "promoter location strand".
		for (int hit : res.getMotifToHits().get(PLANTED)) {
			hits.add(Hit.getPromoterIdx(hit) + " " + Hit.getLocation(hit) + " " + Hit.getStrand(hit));
		}
		for (int p = 0; p < 10; p++) {
			// Drops the header line and joins the sequence lines into one string.
			String seq = seqs[p + 1].substring(seqs[p + 1].indexOf('\n')).replace("\n", "");
			// Only one of the two plus-strand sites is present, so the other gives −1 and max
			// picks the found index; for a site at 120 this gives "p 120 0".
			int plus = Math.max(seq.indexOf(PLANTED), seq.indexOf("TGAGTCAG"));
			// With no plus-strand site, the hit is expected on strand 1 at CTGAGTCA, the reverse
			// complement of PLANTED.
			String site = plus >= 0 ? p + " " + plus + " 0" : p + " " + seq.indexOf("CTGAGTCA") + " 1";
			assertTrue(site, hits.contains(site));
		}

		MotifAnalView view = (MotifAnalView) frame.getView(sol);
		String shown = allText(view);
		assertTrue(shown, shown.contains("Binned p-value") && shown.contains(PLANTED) && shown.contains("GENE8"));
		AmadeusDialog results = openResults(find(view, SingleEnrichmentView.class), PLANTED);
		JTabbedPane tabs = find(results, JTabbedPane.class);
		// The results dialog opens on its second tab.
		assertEquals(1, tabs.getSelectedIndex());
		assertTrue(allText(tabs).contains("AP-1"));

		SwingUtilities.invokeAndWait(() -> button(tabs, "Kmers").doClick());
		assertTrue(allText(showing(MotifKmersDialog.class)).contains(PLANTED + "\nTGAGTCAG"));
		// This button is found by its action command rather than by text.
		SwingUtilities.invokeAndWait(() -> commandButton(tabs, "DISP_MOTIF_LOC_GRAPH_AC Motifs 0").doClick());
		assertEquals("Motif 1 location distribution", showing(LocationDistGraphDialog.class).getTitle());
		// Row 0 of the first table with a List column opens the hit list.
		clickCell(tabs, "List", 0);
		String hitList = allText(showing(MotifHitListDialog.class));
		assertTrue(hitList, hitList.contains("1008     GENE8           Target"));
		clickCell(tabs, "Name", 0);
		assertEquals("M00001[AP-1]", showing(KnownMotifDialog.class).getTitle());
		// After RC, the known-motif row reads "opposite".
		SwingUtilities.invokeAndWait(() -> button(tabs, "RC").doClick());
		assertTrue(allText(tabs).contains("AP-1\tM00001\t0.11\t7\topposite"));

		SwingUtilities.invokeAndWait(() -> button(tabs, "View TFBSs").doClick());
		assertEquals("human Motifs", showing(PromoterViewFrame.class).getTitle());
		File jpg = tmp.newFile("motifs.jpg");
		// ImageIO.read returns null when the file isn't a readable image, so the next check proves
		// a picture was written.
		SwingUtilities.invokeAndWait(() -> ((TabbedOutputPanel) res.getOutMotifPanel()).printResults("Motifs", jpg.getPath()));
		assertNotNull(ImageIO.read(jpg));
	}

	@Test
	public void aMotifOfBothGroupsStillShowsItsResultsAfterOneOfTheFirstGroupOnly() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 1001; i <= 1010; i++) {
			// 1001..1005 go into both A and B, 1006..1010 only into A; for example, 1003 adds
			// "1003\tA\n1003\tB\n".
			text.append(i).append(i <= 1005 ? "\tA\n" + i + "\tB\n" : "\tA\n");
		}
		String file = write(tmp.getRoot(), "twoGroups.txt", text.toString());
		SwingUtilities.invokeAndWait(() -> groups = frame.loadGeneGroups(file));
		SwingUtilities.invokeAndWait(() -> button(frame.getMenu("Enrichment").getPopupMenu(), "Motif discovery...")
				.doClick());
		EnrichmentAnalDlg dlg = showing(EnrichmentAnalDlg.class);
		SwingUtilities.invokeAndWait(() -> {
			// Two group solutions are now loaded, so the new one is chosen by name before OK.
			dlg.setSelGeneSetsSol(groups.getName());
			button(dlg, "OK").doClick();
		});
		EnrichmentSol sol = (EnrichmentSol) awaitOp(frame).getSolution();
		AbstractList<String> first = sol.getEnrichments().get(0).getCategories();
		AbstractList<String> second = sol.getEnrichments().get(1).getCategories();
		assertTrue(second.toString(), second.contains(PLANTED));
		// The first motif of the first group that the second lacks; get() throws if every one is
		// shared.
		String firstOnly = first.stream().filter(m -> !second.contains(m)).findFirst().get();
		SingleEnrichmentView view = find((MotifAnalView) frame.getView(sol), SingleEnrichmentView.class);
		// PLANTED is opened again after a motif found only in the first group, so its results must
		// still be found.
		for (String motif : new String[] { PLANTED, firstOnly, PLANTED }) {
			AmadeusDialog results = openResults(view, motif);
			assertNotNull(motif, find(results, JTabbedPane.class));
			// Hidden rather than disposed; tearDown disposes it later.
			SwingUtilities.invokeAndWait(() -> results.setVisible(false));
		}
	}

	@Test
	public void missingSequencesFileAndEmptyRangeGiveTheirMessages() throws Exception {
		// A valid range with a file that does not exist.
		AmadeusOp op = op(-1000, 200, "organisms/human/promoters/none.fa");
		assertFalse(op.run());
		assertEquals("Cannot find path organisms/human/promoters/none.fa", op.getErrMsg());
		// Equal start and end give an empty range, which is rejected.
		op = op(200, 200, "organisms/human/promoters/promoters.fa");
		assertFalse(op.run());
		assertEquals("illegal analysis range: 200 - 200", op.getErrMsg());
		op = op(-1000, 200, "organisms/human/promoters");
		assertFalse("a folder is no sequences file", op.run());
		assertTrue(op.getErrMsg(), op.getErrMsg().startsWith("Failed running Amadeus"));
	}

	/**
	 * Fills the inputs of a motif run on group A over the range inFrom..inTo of the sequences in
	 * inSeqs, with motifs of length 8.
	 */
	private AmadeusOp op(int inFrom, int inTo, String inSeqs) {
		AmadeusOp res = new AmadeusOp(frame.getData(), false);
		res.getInput().setParamVal(GeneSetsOp.GENE_SETS_SOLUTION, groups);
		res.getInput().setParamVal(GeneSetsOp.BG_SET_SELECTION_INPUT, GeneSetsOp.BG_ALL_GENES);
		res.getInput().setParamVal(GeneSetsOp.THRESH_PVAL_INPUT, 0.05f);
		res.getInput().setParamVal(AmadeusOp.MOTIFS_FILE_INPUT, "organisms/human/" + MotifJobs.KNOWN_MOTIFS_FILE);
		res.getInput().setParamVal(AmadeusOp.SEQS_FILE_INPUT, inSeqs);
		res.getInput().setParamVal(AmadeusOp.START_POS_INPUT, inFrom);
		res.getInput().setParamVal(AmadeusOp.END_POS_INPUT, inTo);
		res.getInput().setParamVal(AmadeusOp.SEQ_TYPE_INPUT, AmadeusOp.PROMOTERS);
		res.getInput().setParamVal(AmadeusOp.MOTIF_LENGTH_INPUT, 8);
		return res;
	}

	/**
	 * Clicks the column of the motif, which opens the results dialog.
	 */
	private static AmadeusDialog openResults(SingleEnrichmentView inSetView, String inMotif) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Scans x across the view's preferred width at y = 100 and asks for the tooltip there.
			// The first x whose tooltip starts with the motif and a comma gets the click; the
			// comma keeps a longer motif that starts the same way from matching.
			for (int x = 0; x < inSetView.getPreferredSize().width; x++) {
				MouseEvent e = new MouseEvent(inSetView, MouseEvent.MOUSE_CLICKED, 0, 0, x, 100, 1, false);
				String tip = inSetView.getToolTipText(e);
				if (tip != null && tip.startsWith(inMotif + ",")) {
					inSetView.dispatchEvent(e);
					return;
				}
			}
		});
		return showing(AmadeusDialog.class);
	}

	/**
	 * The empty task lets pending events open the window before the search; the test fails if no
	 * such window shows.
	 */
	private static <T extends Window> T showing(Class<T> inType) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
		for (Window w : Window.getWindows()) {
			if (inType.isInstance(w) && w.isShowing()) {
				return inType.cast(w);
			}
		}
		fail("no " + inType.getSimpleName() + " shows");
		return null;
	}

	/**
	 * Every button below inRoot is checked, and the first with this action command is cast to
	 * JButton.
	 */
	private static JButton commandButton(Component inRoot, String inCommand) {
		for (AbstractButton b : all(inRoot, AbstractButton.class)) {
			if (inCommand.equals(b.getActionCommand())) {
				return (JButton) b;
			}
		}
		return null;
	}

	/**
	 * Clicks the button in a row of the first table with the column, as a user does: it edits the
	 * cell, whose editor is the button.
	 */
	private static void clickCell(Component inRoot, String inColumn, int inRow) throws Exception {
		// Only the first table that has the column is used. editCellAt installs the editor, which
		// is a button, and its click runs the cell's action.
		SwingUtilities.invokeAndWait(() -> {
			for (JTable t : all(inRoot, JTable.class)) {
				for (int c = 0; c < t.getColumnCount(); c++) {
					if (t.getColumnName(c).equals(inColumn)) {
						t.editCellAt(inRow, c);
						((AbstractButton) t.getEditorComponent()).doClick();
						return;
					}
				}
			}
		});
	}

	/**
	 * Unlike find, the root itself is included, and every match is collected, not just the first.
	 */
	private static <T> ArrayList<T> all(Component inRoot, Class<T> inType) {
		ArrayList<T> res = new ArrayList<T>();
		if (inType.isInstance(inRoot)) {
			res.add(inType.cast(inRoot));
		}
		if (inRoot instanceof java.awt.Container) {
			for (Component c : ((java.awt.Container) inRoot).getComponents()) {
				res.addAll(all(c, inType));
			}
		}
		return res;
	}
}
