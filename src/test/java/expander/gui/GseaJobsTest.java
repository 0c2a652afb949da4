/*
 * Runs gene set enrichment through the Enrichment menu in three setups: a study with a phenotype
 * file, a ranks file alone, and a ranks file plus a gene-set file with no organism chosen. Input
 * files are written into a temporary folder and handed to the window through Preferences fields.
 * runFromMenu clicks the menu item on the event thread, and confirm finds the showing GseaDlg,
 * clicks an optional option and OK, joins the last operation, drains the event queue and returns
 * the JTable in the view of the newest solution. setUp builds a separate window with the human
 * organism for each test.
 */
package expander.gui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import expander.ds.GseaSol;
import expander.ds.MainData;
import expander.ds.Preferences;
import expander.ds.Solution;
import expander.gui.dialog.GseaDlg;

public class GseaJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MainFrame frame;

	@Before
	public void setUp() throws Exception {
		// The data starts with the human organism chosen, as the first two tests need.
		MainData data = new MainData();
		data.setOrgInfo(data.getOrgInfo("human"));
		SwingUtilities.invokeAndWait(() -> frame = new MainFrame(new Preferences(),
				new File(tmp.getRoot(), "prefs").getPath(), data));
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	/**
	 * Depth-first search for the first component of inType. When inText is given, the component
	 * must also be an AbstractButton with exactly that text; a null inText matches any component
	 * of the type.
	 */
	static <T> T find(Container inC, Class<T> inType, String inText) {
		for (Component comp : inC.getComponents()) {
			if (inType.isInstance(comp) && (inText == null || inText.equals(((AbstractButton) comp).getText()))) {
				return inType.cast(comp);
			}
			// Children are searched before the next sibling.
			T res = comp instanceof Container ? find((Container) comp, inType, inText) : null;
			if (res != null) {
				return res;
			}
		}
		return null;
	}

	/**
	 * Clicks every Enrichment item whose text starts with the analysis name. It is run through
	 * invokeAndWait by runFromMenu and through messageOf when a message box is expected.
	 */
	final Runnable gseaItem = () -> {
		for (Component item : frame.getMenu("Enrichment").getMenuComponents()) {
			if (item instanceof JMenuItem && ((JMenuItem) item).getText().startsWith("Gene Set Enrichment Analysis")) {
				((JMenuItem) item).doClick();
			}
		}
	};

	/**
	 * Picks the menu item, clicks OK in the dialog it opens and returns the rows of the result's view.
	 */
	JTable runFromMenu() throws Exception {
		SwingUtilities.invokeAndWait(gseaItem);
		return confirm(null);
	}

	/**
	 * Clicks inOption (if any) and OK in the dialog shown and returns the rows of the result's view.
	 */
	JTable confirm(String inOption) throws Exception {
		GseaDlg dlg = null;
		// If several GseaDlg windows show, the last one listed is used.
		for (Window w : Window.getWindows()) {
			if (w instanceof GseaDlg && w.isShowing()) {
				dlg = (GseaDlg) w;
			}
		}
		AbstractButton option = inOption == null ? null : find(dlg, AbstractButton.class, inOption);
		AbstractButton ok = find(dlg, AbstractButton.class, "OK");
		// Both clicks go in one event-thread task, option first, so OK sees the option already
		// set.
		SwingUtilities.invokeAndWait(() -> {
			if (option != null) {
				option.doClick();
			}
			ok.doClick();
		});
		// join waits for the operation's thread; the empty event-thread task then lets the queued
		// view updates finish.
		frame.getLastOp().join();
		SwingUtilities.invokeAndWait(() -> {});
		List<Solution> sols = frame.getData().getSolutions();
		// The newest solution is the last in the list, and its view holds the results table.
		return find((Container) frame.getView(sols.get(sols.size() - 1)), JTable.class, null);
	}

	@Test
	public void plantedSetTopsTheTableOfAStudy() throws Exception {
		File study = tmp.newFile("study.txt"), phen = tmp.newFile("phen.txt");
		// A fixed seed makes every run write the same expression values.
		Random rnd = new Random(7);
		try (PrintWriter out = new PrintWriter(study)) {
			// An ID column, a symbol column and ten conditions, five A and five B.
			out.println("ID\tSymbol\tA1\tA2\tA3\tA4\tA5\tB1\tB2\tB3\tB4\tB5");
			for (int gene = 1001; gene <= 1060; gene++) {
				out.print(gene + "\tGENE" + (gene - 1000));
				// Columns 0..4 are A1..A5, where the eight genes 1009..1016 get +3 added to the
				// Gaussian noise.
				for (int c = 0; c < 10; c++) {
					// "Cell cycle" (1009..1016) is up in the A conditions
					out.print("\t" + (rnd.nextGaussian() + (gene >= 1009 && gene <= 1016 && c < 5 ? 3 : 0)));
				}
				out.println();
			}
		}
		try (PrintWriter out = new PrintWriter(phen)) {
			// One phenotype label per condition column, in the same order.
			out.println("A\tA\tA\tA\tA\tB\tB\tB\tB\tB");
		}
		frame.getPrefs().addPropVal(Preferences.PHENOTYPE_FILE_FIELD, phen.getPath(), 6);
		SwingUtilities.invokeAndWait(() -> frame.loadStudy(study.getPath()));
		JTable table = runFromMenu();
		// Row 0 is the planted set with 8 genes, a positive value in column 3 and a value below
		// 0.05 in column 4.
		assertEquals("Cell cycle", table.getValueAt(0, 0));
		assertEquals(8, table.getValueAt(0, 1));
		assertTrue((Double) table.getValueAt(0, 3) > 0);
		assertTrue((Double) table.getValueAt(0, 4) < 0.05);
		// The collection gives seven rows.
		assertEquals(7, table.getRowCount());
		GseaSol sol = (GseaSol) frame.getData().getSolutions().get(0);
		assertEquals("Gene Set Enrichment Analysis 1.1", sol.getName());
		assertTrue(sol.getOpInfo(), sol.getOpInfo().contains("Signal to noise"));
	}

	@Test
	public void ranksFileAloneRanksTheSets() throws Exception {
		File ranks = tmp.newFile("ranks.rnk");
		try (PrintWriter out = new PrintWriter(ranks)) {
			out.println("gene\tscore");
			// "DNA repair" (1017..1024) on top and "Apoptosis" (1001..1008) at the bottom
			for (int gene = 1001; gene <= 1060; gene++) {
				// Genes 1017..1024 score 100 − id%1000, from 83 down to 76. The others score
				// id%1000 − 30, from −29 at 1001 to 30 at 1060, so the 1001..1008 set holds the
				// lowest scores, −29..−22.
				out.println(gene + "\t" + (gene >= 1017 && gene <= 1024 ? 100 - gene % 1000 : gene % 1000 - 30));
			}
		}
		frame.getPrefs().addPropVal(Preferences.RANKS_FILE_FIELD, ranks.getPath(), 6);
		JTable table = runFromMenu();
		assertEquals("DNA repair", table.getValueAt(0, 0));
		assertTrue((Double) table.getValueAt(0, 4) < 0.05);
		assertEquals("Apoptosis", table.getValueAt(6, 0));
		// The last of the seven rows is the bottom set, with a negative value in column 3.
		assertTrue((Double) table.getValueAt(6, 3) < 0);
		GseaSol sol = (GseaSol) frame.getData().getSolutions().get(0);
		assertEquals("Gene Set Enrichment Analysis", sol.getName());
		assertTrue(sol.getOpInfo().contains("Ranks imported from:\t" + ranks.getPath()));
	}

	@Test
	public void ranksAndGeneSetsFilesNeedNoOrganism() throws Exception {
		// No organism, so gene sets can only come from the file.
		frame.getData().setOrgInfo(null);
		File ranks = tmp.newFile("ranks.rnk");
		try (PrintWriter out = new PrintWriter(ranks)) {
			out.println("gene\tscore");
			// "Ribosome" (1031..1038) on top
			for (int gene = 1001; gene <= 1060; gene++) {
				// Ribosome genes all score 100; every other gene scores at most 30.
				out.println(gene + "\t" + (gene >= 1031 && gene <= 1038 ? 100 : gene % 1000 - 30));
			}
		}
		frame.getPrefs().addPropVal(Preferences.RANKS_FILE_FIELD, ranks.getPath(), 6);
		// The gene-set file is given as an absolute path built from the working directory.
		frame.getPrefs().addPropVal(Preferences.GSEA_GENE_SET_FILE,
				new File("organisms/human/geneSets/KEGG.gmt").getAbsolutePath(), 6);
		// the organism question is closed unanswered
		assertEquals("Organism:", GuiTestUtil.messageOf(gseaItem));
		// Draining the queue after the box closes lets the dialog appear before confirm looks for
		// it.
		SwingUtilities.invokeAndWait(() -> {});
		// The file option is clicked before OK, so the sets come from the gene-set file.
		assertEquals("Ribosome", confirm("Collection Group from File: ").getValueAt(0, 0));
	}
}
