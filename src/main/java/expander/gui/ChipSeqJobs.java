package expander.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import edu.tau.compbio.ds.ChipSeqPeakData;
import edu.tau.compbio.io.IOStorage;

import expander.ds.ChipSeqData;
import expander.ds.ChipSeqLoadInfo;
import expander.ds.EnrichmentSol;
import expander.ds.MainData;
import expander.ds.OrganismInfo;
import expander.ds.PhastConsSol;
import expander.ds.Preferences;
import expander.ds.Solution;
import expander.gui.dialog.EnrichmentAnalDlg;
import expander.gui.dialog.FetchChipSeqSequencesDlg;
import expander.gui.dialog.PhastConsDlg;
import expander.gui.display.EnrichmentView;
import expander.gui.display.MotifAnalView;
import expander.gui.display.PhastConsView;
import expander.operations.AmadeusOp;
import expander.operations.ChipSeqEnrichmentAnalOp;
import expander.operations.EnrichmentAnalOp;
import expander.operations.FetchChipSequencesOp;
import expander.operations.GeneSetsOp;
import expander.operations.PhastConsOp;
import expander.util.ConstStrs;
import expander.util.Constants;

/**
 * The ChIP-seq jobs: loading peaks (File menu) and, on the peaks loaded last, the enrichment of the
 * genes they hit and fetching the sequences of the peaks and of their background windows, on which
 * the motif finder may then run, and the conservation of the peaks.
 */
public class ChipSeqJobs {
	/** The files the fetch writes in the chosen folder: all sequences, the peaks', the backgrounds'. */
	static final String[] FETCH_FILES = { "chipSeqSequences.fa", "chipSeqTargets.fa", "chipSeqBackground.fa" };

	static void install(MainFrame inFrame) {
		inFrame.addMenuItem("File", "Load ChIP-seq peaks...", e -> loadPeaks(inFrame));
		inFrame.addMenuItem("ChIP-Seq", "ChIP-Seq enrichment...", e -> openEnrichment(inFrame));
		inFrame.addMenuItem("ChIP-Seq", "Fetch peak sequences...", e -> openFetch(inFrame));
		inFrame.addMenuItem("ChIP-Seq", "PhastCons conservation...", e -> openPhastCons(inFrame));
	}

	/**
	 * Asks for the reference genome (a folder of the organism holding ChipSeqData.TSS_FILE) when
	 * there are several, then for the peaks file, and loads it.
	 */
	static void loadPeaks(MainFrame inFrame) {
		OrganismInfo org = inFrame.getOrganism();
		if (org == null) {
			return;
		}
		if (!Arrays.asList(ConstStrs.CHIP_SEQ_SUP_ORGS).contains(org.getName())) {
			inFrame.showError("ChIP-seq data is not supported for " + org.getName());
			return;
		}
		File orgDir = new File(ConstStrs.location + ConstStrs.orgFilesLoc + org.getName());
		String[] genomes = orgDir.list((dir, name) -> new File(new File(dir, name), ChipSeqData.TSS_FILE).exists());
		if (genomes == null || genomes.length == 0) {
			inFrame.showError("No reference genome found in " + orgDir.getPath());
			return;
		}
		Object genome = genomes.length == 1 ? genomes[0] : JOptionPane.showInputDialog(inFrame, "Reference genome:",
				"Load ChIP-seq peaks", JOptionPane.QUESTION_MESSAGE, null, genomes, genomes[0]);
		String path = genome == null ? null : inFrame.chooseFile("Load ChIP-seq peaks (BED or GFF)", null);
		if (path != null) {
			loadPeaks(inFrame, path, new File(orgDir, genome.toString()).getPath());
		}
	}

	/**
	 * Loads a peaks file of the organism worked with on the reference genome in the folder
	 * inRefGenome; the peaks are listed with a table of them.
	 */
	public static ChipSeqData loadPeaks(MainFrame inFrame, String inPath, String inRefGenome) {
		MainData data = inFrame.getData();
		try {
			ChipSeqData peaks = ChipSeqData.read(inPath, data.getOrgInfo(), inRefGenome, data.getGeneDB());
			data.addSolution(peaks);
			inFrame.getPrefs().addChipSeqLoadInfo(new ChipSeqLoadInfo(inPath));
			inFrame.addItem(peaks, new JScrollPane(new JTable(peaksTable(peaks))));
			return peaks;
		} catch (Exception e) {
			inFrame.showError("Failed loading " + inPath + ": " + e.getMessage());
			return null;
		}
	}

	static DefaultTableModel peaksTable(ChipSeqData inPeaks) {
		DefaultTableModel model = new DefaultTableModel(
				new String[] { "Chromosome", "Start", "End", "Score", "Target gene", "Gene symbol" }, 0);
		for (ChipSeqPeakData peak : inPeaks.getChipSeqPeaks()) {
			String gene = peak.getTargetGene();
			model.addRow(new Object[] { "chr" + inPeaks.getChrNames().get(peak.getChrNum() - 1), peak.getChrStart(),
					peak.getChrEnd(), inPeaks.isAddScore() ? peak.getScore() : null, gene,
					gene == null ? null : inPeaks.getSet(0).getGeneSymbol(gene) });
		}
		return model;
	}

	/**
	 * @return the peaks loaded last, or null after telling the user that none are.
	 */
	static ChipSeqData chipSeqData(MainFrame inFrame) {
		ChipSeqData res = (ChipSeqData) inFrame.getData().getSolution(ConstStrs.NO_STUDY_ASSOC, Constants.CHIP_SEQ_SOL);
		if (res == null) {
			inFrame.showError(ConstStrs.NO_CHIP_SEQ_LOADED);
		}
		return res;
	}

	/**
	 * Opens the enrichment dialog on the genes the peaks hit; on OK asks for the categories file.
	 */
	static EnrichmentAnalDlg openEnrichment(MainFrame inFrame) {
		if (chipSeqData(inFrame) == null) {
			return null;
		}
		EnrichmentAnalDlg dlg = EnrichmentJobs.openDialog(inFrame, "ChIP-Seq Enrichment Analysis", d -> {
			String catFile = inFrame.chooseFile("Categories file (.gmt, or gene id and category a line)", null);
			if (catFile != null) {
				runEnrichment(inFrame, d, catFile);
			}
		});
		dlg.setSelGeneSetsSol(ConstStrs.CHIP_SEQ_DATA_NAME);
		return dlg;
	}

	public static void runEnrichment(MainFrame inFrame, EnrichmentAnalDlg inDlg, String inCatFile) {
		ChipSeqEnrichmentAnalOp op = new ChipSeqEnrichmentAnalOp(inFrame.getData());
		EnrichmentJobs.fillInput(inFrame, op, inDlg);
		op.getInput().setParamVal(EnrichmentAnalOp.CATEGORIES_FILE_PATH_INPUT, inCatFile);
		op.getInput().setParamVal(EnrichmentAnalOp.MIN_SET_CAT_OVERLAP, Constants.MIN_OVERLAP);
		inFrame.runOp(op, sol -> new EnrichmentView(inFrame, (EnrichmentSol) sol, inFrame.getData().getOrgInfo(),
				true, true));
	}

	/**
	 * Opens the fetch dialog on the peaks loaded last, with the peaks file's folder for the output.
	 */
	static FetchChipSeqSequencesDlg openFetch(MainFrame inFrame) {
		ChipSeqData peaks = chipSeqData(inFrame);
		if (peaks == null) {
			return null;
		}
		double maxScore = peaks.getChipSeqPeaks().stream().mapToDouble(ChipSeqPeakData::getScore).max().orElse(0);
		double minQval = peaks.getChipSeqPeaks().stream().mapToDouble(ChipSeqPeakData::getScore).min().orElse(0);
		final FetchChipSeqSequencesDlg[] dlg = new FetchChipSeqSequencesDlg[1];
		dlg[0] = new FetchChipSeqSequencesDlg(inFrame, e -> {
			if (!e.getActionCommand().equals("OK")) {
				dlg[0].dispose();
			} else if (dlg[0].validateInput()) {
				dlg[0].dispose();
				runFetch(inFrame, dlg[0]);
			}
		}, new File(peaks.getFilePath()).getAbsoluteFile().getParent(), maxScore, minQval, peaks.isAddScore(),
				peaks.getChipSeqPeaks().size(), peaks.isGff());
		dlg[0].pack();
		dlg[0].setLocationRelativeTo(inFrame);
		dlg[0].setVisible(true);
		return dlg[0];
	}

	/**
	 * Fetches the sequences as the dialog says into FETCH_FILES in its folder.
	 */
	static void runFetch(MainFrame inFrame, FetchChipSeqSequencesDlg inDlg) {
		String dir = inDlg.getSelDirPath();
		String[] files = new String[FETCH_FILES.length];
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(dir, FETCH_FILES[i]).getPath();
		}
		FetchChipSequencesOp op = new FetchChipSequencesOp(inFrame.getData(), dir, files[0], files[1], files[2],
				inDlg.getSequenceLength(), inDlg.getBgBpJumpFromPeak(), inDlg.getSelectedMinScore(),
				inDlg.getSelectedNumOfPeaks(), inDlg.isUseMask(), inDlg.isMinScoreSelected(), inDlg.getMaxQVal(),
				inDlg.isMaxQValScoreSelected(), true, inDlg.isPeakWidthSelected());
		ChipSeqData peaks = chipSeqData(inFrame);
		inFrame.runOp(op, sol -> {
			if (inDlg.isApplyAmadeus()) {
				runMotifFinding(inFrame, peaks, files);
			}
			return new JScrollPane(new JTextArea("Sequences written to:\n" + String.join("\n", files)));
		});
	}

	/**
	 * Runs the motif finder in ChIP-seq mode on the fetched files (all sequences, the peaks', the
	 * backgrounds'), with the organism's known motifs, and shows the motif view.
	 */
	static void runMotifFinding(MainFrame inFrame, ChipSeqData inPeaks, String[] inFiles) {
		AmadeusOp op = new AmadeusOp(inFrame.getData(), true);
		IOStorage input = op.getInput();
		input.setParamVal(GeneSetsOp.GENE_SETS_SOLUTION, inPeaks);
		input.setParamVal(GeneSetsOp.BG_SET_SELECTION_INPUT, GeneSetsOp.BG_ALL_GENES);
		input.setParamVal(GeneSetsOp.THRESH_PVAL_INPUT, Constants.PVAL_DEFAULT_THRESH);
		input.setParamVal(AmadeusOp.SEQS_FILE_INPUT, inFiles[0]);
		input.setParamVal(GeneSetsOp.TG_SET_FILE_LOC_INPUT, inFiles[1]);
		input.setParamVal(GeneSetsOp.BG_SET_FILE_LOC_INPUT, inFiles[2]);
		input.setParamVal(AmadeusOp.MOTIFS_FILE_INPUT, ConstStrs.location + ConstStrs.orgFilesLoc
				+ inPeaks.getOrgName() + "/" + MotifJobs.KNOWN_MOTIFS_FILE);
		input.setParamVal(AmadeusOp.START_POS_INPUT, MotifJobs.FROM_POS);
		input.setParamVal(AmadeusOp.END_POS_INPUT, MotifJobs.TO_POS);
		input.setParamVal(AmadeusOp.SEQ_TYPE_INPUT, AmadeusOp.PROMOTERS);
		input.setParamVal(AmadeusOp.MOTIF_LENGTH_INPUT, Constants.AMADEUS_MOTIF_LENGTH);
		inFrame.runOp(op, sol -> new MotifAnalView(inFrame, (EnrichmentSol) sol, inFrame.getData().getOrgInfo(),
				true, true));
	}

	/**
	 * Opens the conservation dialog on the loaded ChIP-seq data, listing the conservation data of
	 * the chosen data's genome; on OK runs the conservation analysis.
	 */
	static PhastConsDlg openPhastCons(MainFrame inFrame) {
		if (chipSeqData(inFrame) == null) {
			return null;
		}
		MainData data = inFrame.getData();
		List<Solution> sols = new ArrayList<Solution>();
		for (Solution sol : data.getSolutions()) {
			if (sol instanceof ChipSeqData) {
				sols.add(sol);
			}
		}
		final PhastConsDlg[] dlg = new PhastConsDlg[1];
		dlg[0] = new PhastConsDlg(inFrame, sols.toArray(), sols, new ArrayList<String>(), GeneSetsOp.BG_ALL_GENES,
				null, Constants.PVAL_DEFAULT_THRESH, Constants.NO_CORRECTION, Constants.MIN_OVERLAP,
				EnrichmentJobs.netClustSolNames(data), !data.getStudies().isEmpty(), false, e -> {
					if (!e.getActionCommand().equals("OK")) {
						dlg[0].dispose();
					} else if (dlg[0].validateInput()) {
						dlg[0].dispose();
						runPhastCons(inFrame, dlg[0]);
					}
				});
		dlg[0].setPhastConsSelComboModel();
		dlg[0].pack();
		dlg[0].setLocationRelativeTo(inFrame);
		dlg[0].setVisible(true);
		return dlg[0];
	}

	/**
	 * Runs the conservation analysis as the dialog says, with the R of the preferences, and shows
	 * the conservation chart.
	 */
	static void runPhastCons(MainFrame inFrame, PhastConsDlg inDlg) {
		PhastConsOp op = new PhastConsOp(inFrame.getData(), inFrame.getPrefs().getProperty(Preferences.R_EXE_FILE_PATH),
				inDlg.getBgSetSelection(), inDlg.getBgFileName(), inDlg.getPeakSummitSelection(),
				inDlg.getPeakSummitFile(), inDlg.getSelChipSeqSol(), inDlg.getSelPhastCons(), true);
		inFrame.runOp(op, sol -> new PhastConsView(inFrame, (PhastConsSol) sol));
	}
}
