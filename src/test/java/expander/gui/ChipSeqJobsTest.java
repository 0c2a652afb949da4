/*
 * Tests the ChIP-seq jobs end to end through the main frame: loading peaks, fetching peak and
 * background sequences, motif finding, enrichment and phastCons conservation. Each test starts
 * from a frame in a temporary folder and a generated three-chromosome genome, written there as
 * .2bit files next to a TSS list. Dialogs are built and driven on the event thread through
 * invokeAndWait. The background operation's result is then awaited with awaitOp. Fetch results are
 * read back from the FASTA files the job writes and compared with substrings of the same in-memory
 * genome, so expected sequences never need to be hard-coded.
 */
package expander.gui;

import static expander.gui.GuiTestUtil.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.tau.compbio.pathway.EnrichmentResult;

import expander.ds.ChipSeqData;
import expander.ds.EnrichmentSol;
import expander.ds.FetchChipSeqSol;
import expander.ds.PhastConsSol;
import expander.ds.Preferences;
import expander.gui.dialog.EnrichmentAnalDlg;
import expander.gui.dialog.FetchChipSeqSequencesDlg;
import expander.gui.dialog.PhastConsDlg;
import expander.gui.display.MotifAnalView;
import expander.util.ConstStrs;
import expander.util.Constants;

public class ChipSeqJobsTest {
	/** Planted at the middle of every sample peak. */
	static final String MOTIF = "TGACTCAG";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Built per test in setUp; every ChipSeqJobs call and every solution lookup goes through it.
	 */
	private MainFrame frame;
	/**
	 * Chromosome name to bases, kept in memory so fetched windows can be checked against the exact
	 * bases written to the .2bit files.
	 */
	private TreeMap<String, String> genome;
	/**
	 * Folder holding 2bit/ and the TSS file; one test renames it and reassigns this field before
	 * loading.
	 */
	private String genomeDir;

	static String peaksFile() throws Exception {
		return new File(ChipSeqJobsTest.class.getResource("/chipseq/peaks.bed").toURI()).getPath();
	}

	/**
	 * The sample genome: three chromosomes of random bases with the motif at each peak's middle, and
	 * an N run and a lower-case run in the first peak.
	 */
	static TreeMap<String, String> sampleGenome() throws Exception {
		// Seeding each chromosome's Random with its number makes the genome identical on every
		// run, which the exact sequence comparisons rely on.
		TreeMap<String, char[]> chrs = new TreeMap<String, char[]>();
		for (int c = 1; c <= 3; c++) {
			Random rnd = new Random(c);
			char[] seq = new char[5000];
			for (int i = 0; i < seq.length; i++) {
				seq[i] = "ACGT".charAt(rnd.nextInt(4));
			}
			chrs.put("chr" + c, seq);
		}
		for (String line : Files.readAllLines(new File(peaksFile()).toPath())) {
			String[] toks = line.split("\t");
			// The motif's first base goes at mid - 4, so it covers mid-4..mid+3; a peak from 900
			// to 1100 has mid 1000 and gets the motif at 996..1003.
			MOTIF.getChars(0, MOTIF.length(), chrs.get(toks[0]),
					(Integer.parseInt(toks[1]) + Integer.parseInt(toks[2])) / 2 - MOTIF.length() / 2);
		}
		char[] chr1 = chrs.get("chr1");
		for (int i = 0; i < 10; i++) {
			// Both ten-base runs fall inside the first peak's 850-1150 window, so one fetched
			// window exercises the N block and the mask block together.
			chr1[860 + i] = 'N';
			chr1[1100 + i] = Character.toLowerCase(chr1[1100 + i]);
		}
		TreeMap<String, String> res = new TreeMap<String, String>();
		chrs.forEach((name, seq) -> res.put(name, new String(seq)));
		return res;
	}

	/**
	 * Writes a .2bit file of one sequence (little-endian): N runs become N blocks and lower-case
	 * runs mask blocks.
	 */
	static void writeTwoBit(File inFile, String inName, String inSeq) throws IOException {
		List<int[]> nBlocks = runs(inSeq, "N"), maskBlocks = runs(inSeq, "acgtn");
		// Size is 16 header bytes, 1 name-length byte, the name, a 4-byte offset, then 16 record
		// bytes (size, two block counts, reserved), 8 bytes per block and one byte per four bases,
		// rounded up.
		ByteBuffer buf = ByteBuffer.allocate(37 + inName.length() + 8 * (nBlocks.size() + maskBlocks.size())
				+ (inSeq.length() + 3) / 4).order(ByteOrder.LITTLE_ENDIAN);
		// Signature, version 0, one sequence, reserved 0, then the name index entry.
		buf.putInt(0x1A412743).putInt(0).putInt(1).putInt(0).put((byte) inName.length()).put(inName.getBytes());
		// The offset counts the 4 bytes it occupies itself, so it points to the record that
		// follows immediately.
		buf.putInt(buf.position() + 4).putInt(inSeq.length());
		for (List<int[]> blocks : List.of(nBlocks, maskBlocks)) {
			buf.putInt(blocks.size());
			blocks.forEach(b -> buf.putInt(b[0]));
			blocks.forEach(b -> buf.putInt(b[1]));
		}
		buf.putInt(0);
		for (int i = 0; i < inSeq.length(); i += 4) {
			int packed = 0;
			for (int j = i; j < i + 4; j++) {
				// Bases pack first-in-high-bits with T=0, C=1, A=2, G=3, so "ACGT" becomes 0x9C;
				// an N maps through -1 & 3 to G, and its N block restores it on read; the last
				// byte is padded with zero bits.
				packed = packed << 2 | (j < inSeq.length() ? "TCAG".indexOf(Character.toUpperCase(inSeq.charAt(j))) & 3 : 0);
			}
			buf.put((byte) packed);
		}
		inFile.getParentFile().mkdirs();
		Files.write(inFile.toPath(), buf.array());
	}

	/**
	 * Returns [start, length] pairs for maximal runs of characters from inChars; for "AANNA" with
	 * "N" it gives [[2, 2]], and a string with no such characters gives an empty list.
	 */
	private static List<int[]> runs(String inSeq, String inChars) {
		List<int[]> res = new ArrayList<int[]>();
		for (int i = 0; i < inSeq.length(); i++) {
			if (inChars.indexOf(inSeq.charAt(i)) >= 0) {
				// A new run starts at index 0 or after a character outside the set; otherwise the
				// last run is extended.
				if (i == 0 || inChars.indexOf(inSeq.charAt(i - 1)) < 0) {
					res.add(new int[] { i, 0 });
				}
				res.get(res.size() - 1)[1]++;
			}
		}
		return res;
	}

	/**
	 * Writes the sample genome's .2bit files and TSS list into inDir/hgSample.
	 * @return the genome folder.
	 */
	static String writeGenome(File inDir, TreeMap<String, String> inGenome) throws Exception {
		File dir = new File(inDir, "hgSample");
		for (String chr : inGenome.keySet()) {
			writeTwoBit(new File(dir, "2bit/" + chr + ".2bit"), chr, inGenome.get(chr));
		}
		// The source path is relative, so the tests must run with the project root as working
		// directory.
		Files.copy(new File("organisms/human/hgSample/" + ChipSeqData.TSS_FILE).toPath(),
				new File(dir, ChipSeqData.TSS_FILE).toPath());
		return dir.getPath();
	}

	@Before
	public void setUp() throws Exception {
		// The frame comes first because load and the dialogs need it; the genome must be written
		// before any test loads peaks.
		frame = openFrame(tmp.getRoot());
		genome = sampleGenome();
		genomeDir = writeGenome(tmp.getRoot(), genome);
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Disposes every window, dialogs included, so nothing left showing by one test is
			// found by the next.
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				w.dispose();
			}
		});
	}

	private ChipSeqData load(String inPath) throws Exception {
		// A one-element array carries the result out of the lambda run on the event thread.
		ChipSeqData[] res = new ChipSeqData[1];
		SwingUtilities.invokeAndWait(() -> res[0] = ChipSeqJobs.loadPeaks(frame, inPath, genomeDir));
		return res[0];
	}

	@Test
	public void loadedPeaksAreTheChipSeqDataAndTheirTargetGenesAGeneGroup() throws Exception {
		ChipSeqData peaks = load(peaksFile());
		assertSame(peaks, frame.getData().getSolution(ConstStrs.NO_STUDY_ASSOC, Constants.CHIP_SEQ_SOL));
		assertEquals(ConstStrs.CHIP_SEQ_DATA_NAME, peaks.getName());
		assertEquals(16, peaks.getChipSeqPeaks().size());
		assertTrue(peaks.isAddScore() && !peaks.isGff());
		assertEquals(List.of("1001", "1002", "1003", "1004", "1005", "1006", "1007", "1008"),
				peaks.getSet(0).getGeneIds());
		assertEquals("GENE3", peaks.getSet(0).getGeneSymbol("1003"));
		assertNotNull(frame.getPrefs().getChipSeqLoadInfo(peaksFile()));
		// Column 4 holds the target gene; the first peak's is 1001 and the ninth row shows none.
		JTable table = find((Container) frame.getView(peaks), JTable.class);
		assertEquals(16, table.getRowCount());
		assertEquals("1001", table.getValueAt(0, 4));
		assertNull(table.getValueAt(8, 4));
	}

	/**
	 * Depth-first in component order, so the indexes the tests use for text fields depend on the
	 * dialog's layout order.
	 */
	private static List<Component> all(Container inRoot, Class<?> inType) {
		List<Component> res = new ArrayList<Component>();
		for (Component c : inRoot.getComponents()) {
			if (inType.isInstance(c)) {
				res.add(c);
			}
			if (c instanceof Container) {
				res.addAll(all((Container) c, inType));
			}
		}
		return res;
	}

	private FetchChipSeqSequencesDlg openFetch(String inOption, String inValue, boolean inMotifs) throws Exception {
		FetchChipSeqSequencesDlg[] dlg = new FetchChipSeqSequencesDlg[1];
		SwingUtilities.invokeAndWait(() -> {
			dlg[0] = ChipSeqJobs.openFetch(frame);
			((JComboBox<?>) find(dlg[0], JComboBox.class)).getEditor().setItem(tmp.getRoot().getPath());
			button(dlg[0], "Perform De-Novo motif finding using AMADEUS").setSelected(inMotifs);
			if (inOption != null) {
				button(dlg[0], inOption).doClick();
				List<Component> fields = all(dlg[0], JTextField.class);
				// the peaks number, the minimum score and the q-value fields, in that order
				JTextField field = (JTextField) fields.get(inOption.startsWith("Top") ? 3
						: inOption.startsWith("Peak") ? 4 : 5);
				field.setText(inValue);
			}
		});
		return dlg[0];
	}

	/**
	 * Runs the fetch as the dialog says.
	 * @return the FASTA records of the peaks and of the backgrounds: region to bases.
	 */
	private List<TreeMap<String, String>> fetch(FetchChipSeqSequencesDlg inDlg) throws Exception {
		// commitEdit turns each formatted field's typed text into its value before OK reads it; a
		// ParseException is rethrown unchecked because the Runnable cannot throw checked ones.
		SwingUtilities.invokeAndWait(() -> {
			for (Component f : all(inDlg, JFormattedTextField.class)) {
				try {
					((JFormattedTextField) f).commitEdit();
				} catch (java.text.ParseException e) {
					throw new IllegalStateException(e);
				}
			}
			button(inDlg, "OK").doClick();
		});
		// Blocks until the frame's current operation ends; with motif finding on, a second awaitOp
		// picks up the following enrichment operation.
		FetchChipSeqSol sol = (FetchChipSeqSol) awaitOp(frame).getSolution();
		assertEquals(tmp.getRoot().getPath(), sol.getOutputFileName());
		assertTrue(allText(frame.getView(sol)).contains(new File(tmp.getRoot(), "chipSeqTargets.fa").getPath()));
		List<TreeMap<String, String>> res = new ArrayList<TreeMap<String, String>>();
		for (String name : ChipSeqJobs.FETCH_FILES) {
			TreeMap<String, String> records = new TreeMap<String, String>();
			List<String> lines = Files.readAllLines(new File(tmp.getRoot(), name).toPath());
			// Records are two lines, header then bases; the key joins the header's first character
			// after '>' with the region, as in "0 chr1:850-1150".
			for (int i = 0; i < lines.size(); i += 2) {
				String region = lines.get(i).split(" ")[1];
				records.put(lines.get(i).split(" ")[0].substring(1, 2) + " " + region, lines.get(i + 1));
			}
			res.add(records);
		}
		return res;
	}

	@Test
	public void fetchWritesTheTopPeaksWindowsAndTheirBackgrounds() throws Exception {
		load(peaksFile());
		List<TreeMap<String, String>> res = fetch(openFetch("Top number of peaks: ", "3", false));
		// the three best scores: 900 (chr1 mid 1000), 850 (chr2 mid 3000), 800 (chr1 mid 3000)
		assertEquals(List.of("0 chr1:2850-3150", "0 chr1:850-1150", "0 chr2:2850-3150"),
				new ArrayList<String>(res.get(1).keySet()));
		// Backgrounds 1 lie at mid-800..mid-500 and backgrounds 2 at mid+500..mid+800; for mid
		// 1000 that gives 200-500 and 1500-1800.
		assertEquals(List.of("1 chr1:200-500", "1 chr1:2200-2500", "1 chr2:2200-2500", "2 chr1:1500-1800",
				"2 chr1:3500-3800", "2 chr2:3500-3800"), new ArrayList<String>(res.get(2).keySet()));
		// All nine records, three peaks by three windows, must equal the genome's bases, so the N
		// run and the lower-case run must come back as written.
		assertEquals(9, res.get(0).size());
		for (String key : res.get(0).keySet()) {
			String[] region = key.split("[ :-]");
			assertEquals(key, genome.get(region[1]).substring(Integer.parseInt(region[2]), Integer.parseInt(region[3])),
					res.get(0).get(key));
		}
		assertTrue(res.get(1).get("0 chr1:850-1150").contains("NNNNNNNNNN"));
		assertTrue(res.get(1).get("0 chr1:850-1150").contains(MOTIF));
	}

	@Test
	public void motifFindingOnTheFetchedSequencesFindsThePlantedMotif() throws Exception {
		load(peaksFile());
		fetch(openFetch("Top number of peaks: ", "16", true));
		EnrichmentSol sol = (EnrichmentSol) awaitOp(frame).getSolution();
		assertNotNull(frame.getLastOp().getErrMsg(), sol);
		// The top enrichment's first category must be the planted motif itself.
		assertEquals(MOTIF, sol.getEnrichments().get(0).getCategory(0));
		assertTrue(frame.getView(sol) instanceof MotifAnalView);
		assertTrue(allText(frame.getView(sol)).contains(MOTIF));
	}

	@Test
	public void minimumScoreAndMaximumQValueKeepTheirPeaks() throws Exception {
		load(peaksFile());
		// Eight of the sixteen sample peaks score 500 or more.
		assertEquals(8, fetch(openFetch("Peak minimum score: ", "500", false)).get(1).size());

		StringBuilder gff = new StringBuilder("##gff-version 3\n");
		String[] qVals = { "0.001", "0.2", "0.04", "0.05", "0.06", "0.01" };
		for (int i = 0; i < qVals.length; i++) {
			// Six chr3 peaks 400 bases apart; GFF starts are 1-based, so peak i spans
			// 1000+400i..1200+400i and its window is mid±150, e.g. 950-1250 for i = 0.
			gff.append("chr3\tpeaks\tpeak\t").append(1001 + 400 * i).append('\t').append(1200 + 400 * i)
					.append('\t').append(qVals[i]).append("\t.\t.\tID=p").append(i).append('\n');
		}
		ChipSeqData gffPeaks = load(write(tmp.getRoot(), "peaks.gff", gff.toString()));
		assertTrue(gffPeaks.isGff() && gffPeaks.isAddScore());
		// Keeps q-values 0.001, 0.04, 0.05 and 0.01 (peaks 0, 3, 2, 5), so the bound is inclusive,
		// and drops 0.2 and 0.06; the keys sort as strings, putting 950 last.
		TreeMap<String, String> kept = fetch(openFetch("Maximum q-value: ", "0.05", false)).get(1);
		assertEquals(List.of("0 chr3:1750-2050", "0 chr3:2150-2450", "0 chr3:2950-3250", "0 chr3:950-1250"),
				new ArrayList<String>(kept.keySet()));
	}

	@Test
	public void theFetchDialogRefusesValuesOutOfRange() throws Exception {
		// Before any peaks are loaded the dialog does not open and the message says so.
		assertEquals(ConstStrs.NO_CHIP_SEQ_LOADED, messageOf(() -> ChipSeqJobs.openFetch(frame)));
		load(peaksFile());
		FetchChipSeqSequencesDlg dlg = openFetch(null, null, false);
		AbstractButton ok = button(dlg, "OK");
		assertEquals("Please select one option for number of peaks", messageOf(ok::doClick));
		SwingUtilities.invokeAndWait(() -> {
			button(dlg, "Top number of peaks: ").doClick();
			((JTextField) all(dlg, JTextField.class).get(3)).setText("17");
		});
		Runnable press = () -> {
			ok.dispatchEvent(new MouseEvent(ok, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			ok.doClick();
		};
		// Seventeen exceeds the sixteen loaded peaks.
		assertEquals("Chosen number of peaks is out of range", messageOf(press));
		SwingUtilities.invokeAndWait(() -> {
			button(dlg, "Peak minimum score: ").doClick();
			((JTextField) all(dlg, JTextField.class).get(4)).setText("1001");
		});
		assertEquals("Chosen score number is out of range", messageOf(press));
		// 1000 is accepted, so the refusal that follows comes from the q-value field alone.
		SwingUtilities.invokeAndWait(() -> ((JTextField) all(dlg, JTextField.class).get(4)).setText("1000"));
		SwingUtilities.invokeAndWait(() -> ((JTextField) all(dlg, JTextField.class).get(5)).setText("1.5"));
		assertEquals("Threshold max q-value must be between 0 and 1", messageOf(press));
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) all(dlg, JTextField.class).get(5)).setText("0.05");
			((JTextField) all(dlg, JTextField.class).get(1)).setText("3OO");
		});
		assertEquals("Sequence length must be an integer", messageOf(press));
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) all(dlg, JTextField.class).get(1)).setText("300");
			((JTextField) all(dlg, JTextField.class).get(2)).setText("5OO");
		});
		assertEquals("Upstream/Downstream base pairs jump must be an integer", messageOf(press));
		// After every refusal the dialog stays open for correction.
		assertTrue(dlg.isDisplayable());
	}

	@Test
	public void chipSeqEnrichmentFindsThePlantedCategoryInThePeaksLoadedLast() throws Exception {
		load(write(tmp.getRoot(), "first.bed", "chr1\t900\t1100\tpeak1\t900\n"));
		load(peaksFile());
		// Loading a second peaks file leaves a single gene-set solution, the one from the peaks
		// loaded last.
		assertEquals(1, EnrichmentJobs.geneSetSolNames(frame.getData()).length);
		StringBuilder cats = new StringBuilder();
		// 1001-1010 go to CatX and 1020-1029 to CatY, so 20 genes are annotated.
		for (int i = 1001; i <= 1010; i++) {
			cats.append(i).append("\tCatX\n");
		}
		for (int i = 1020; i <= 1029; i++) {
			cats.append(i).append("\tCatY\n");
		}
		String catFile = write(tmp.getRoot(), "cats.txt", cats.toString());
		EnrichmentAnalDlg[] dlg = new EnrichmentAnalDlg[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = ChipSeqJobs.openEnrichment(frame));
		assertFalse("the ChIP-seq genes have no original data", button(dlg[0], "Original data").isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			// The dialog is disposed first; runEnrichment still reads the choices it holds.
			dlg[0].dispose();
			ChipSeqJobs.runEnrichment(frame, dlg[0], catFile);
		});
		EnrichmentSol sol = (EnrichmentSol) awaitOp(frame).getSolution();
		assertEquals("Chip-Seq Data ChIP-Seq Enrich. 1", sol.getName());
		EnrichmentResult res = sol.getEnrichments().get(0);
		// Only CatX is reported; CatY holds none of the target genes.
		assertEquals(1, res.sizeCategories());
		// 20 annotated background genes, 10 in CatX; the 8 target genes are all in CatX.
		assertEquals(EnrichmentJobsTest.hyperTail(20, 10, 8, 8), res.getPValue("CatX"), 1e-12);
		assertTrue(allText(frame.getView(sol)).contains("CatX"));
	}

	private PhastConsDlg openPhastCons() throws Exception {
		load(peaksFile());
		PhastConsDlg[] dlg = new PhastConsDlg[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = ChipSeqJobs.openPhastCons(frame));
		// Vertebrate conservation is selected when the dialog opens.
		assertEquals("vertebrate", dlg[0].getSelPhastCons());
		return dlg[0];
	}

	@Test
	public void phastConsShowsThePeaksWithHitsMoreConservedThanTheOthers() throws Exception {
		PhastConsDlg dlg = openPhastCons();
		SwingUtilities.invokeAndWait(() -> button(dlg, "Peaks without hits").doClick());
		// The first message asks about installing R packages; answering it lets the operation
		// start.
		assertTrue(messageOf(button(dlg, "OK")::doClick).startsWith("Automatically install R required packages"));
		PhastConsSol sol = (PhastConsSol) awaitOp(frame).getSolution();
		assertNotNull(frame.getLastOp().getErrMsg(), sol);
		// 0.9 within 300 bases of the summits of the peaks with hits, 0.1 elsewhere
		assertEquals(4000, sol.getTgCons().size());
		assertEquals(0.9, sol.getTgCons().get(2000), 1e-9);
		assertEquals(0.1, sol.getBgCons().get(2000), 1e-9);
		assertEquals(0.1, sol.getTgCons().get(2000 - 500), 1e-9);
		String info = sol.getOpInfo();
		// The label text is matched exactly as the job writes it.
		assertTrue(info, info.contains("Backgorund peaks:\tPeaks without gene hits"));
		double pVal = Double.parseDouble(info.substring(info.indexOf("p-value:\t") + 9).trim());
		assertTrue(info, pVal < 0.001);

		Component view = frame.getView(sol);
		assertTrue(allText(view).contains("Wilcoxon one-tailed p-value:\t" + info.substring(info.indexOf("p-value:\t") + 9)));
		XYDataset chart = find((Container) view, ChartPanel.class).getChart().getXYPlot().getDataset();
		// Series 0 is the peaks with hits and series 1 the background; point 50 sits at x = 0 with
		// the summits' 0.9 against 0.1.
		assertEquals(0, chart.getXValue(0, 50), 1e-9);
		assertEquals(0.9, chart.getYValue(0, 50), 1e-9);
		assertEquals(0.1, chart.getYValue(1, 50), 1e-9);
	}

	@Test
	public void phastConsWithoutConservationDataForTheGenomeSaysSo() throws Exception {
		File other = new File(tmp.getRoot(), "hgOther");
		// Under the new folder name no phastCons data matches the genome, so the dialog refuses
		// and no operation is started.
		assertTrue(new File(genomeDir).renameTo(other));
		genomeDir = other.getPath();
		load(peaksFile());
		PhastConsDlg[] dlg = new PhastConsDlg[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = ChipSeqJobs.openPhastCons(frame));
		assertEquals("No PhastCons data found for the selected ChIP-Seq data", messageOf(button(dlg[0], "OK")::doClick));
		assertNull(frame.getLastOp());
	}

	@Test
	public void anRThatDoesNotRunGivesTheOperationsMessage() throws Exception {
		// An empty file stands in for the R executable, so running it fails.
		frame.getPrefs().setProperty(Preferences.R_EXE_FILE_PATH, tmp.newFolder("bin").getPath() + "/R");
		new File(tmp.getRoot(), "bin/R").createNewFile();
		PhastConsDlg dlg = openPhastCons();
		// Answers the package-install question; the empty runnable below then collects the failure
		// message shown afterwards.
		messageOf(button(dlg, "OK")::doClick);
		assertEquals("phastCons conservation via external script failed. \nFor further details please refer to "
				+ "the rLog.txt file under your Expander/RScripts/ directory.", messageOf(() -> {
				}));
		assertNull(frame.getLastOp().getSolution());
	}
}
