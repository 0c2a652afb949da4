package expander.ds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import edu.tau.compbio.chipseq.chipSeqUtils;
import edu.tau.compbio.ds.ChipSeqPeakData;
import edu.tau.compbio.ds.ChipSeqPeakList;
import edu.tau.compbio.ds.SimpleGeneSet;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.genedb.GeneDBEntry;

import expander.util.ConstStrs;
import expander.util.Constants;

/**
 * ChIP-seq peaks loaded from a BED file (chromosome, start, end, then name and score if given) or
 * a GFF file (the score column holds the q-value), on a reference genome of the organism. As gene
 * groups it holds one group: the genes the peaks hit. A peak hits the gene whose transcription
 * start site (TSS) is nearest its middle, at most MAX_TSS_DIST bases away.
 */
public class ChipSeqData extends GeneSetsData {
	/** The genome folder's gene positions: gene id, chromosome, TSS (0-based), tab-separated. */
	public static final String TSS_FILE = "tss.txt";
	public static final int MAX_TSS_DIST = 1000;

	private final String filePath;
	private final String refGenome;
	private final List<String> chrNames;
	private final boolean gff;
	private boolean addScore = true;
	private final ChipSeqPeakList peaks = new ChipSeqPeakList();
	/** The peaks in the order of the file, which operations that sort the peaks keep. */
	private final ArrayList<ChipSeqPeakData> fileOrder = new ArrayList<ChipSeqPeakData>();

	private ChipSeqData(String inFilePath, OrganismInfo inOrg, String inRefGenome) {
		super(ConstStrs.CHIP_SEQ_DATA_NAME, inOrg.getName());
		filePath = inFilePath;
		refGenome = inRefGenome;
		chrNames = chipSeqUtils.getChromosomes(inOrg.getOrgID());
		gff = inFilePath.toLowerCase().matches(".*\\.gff3?");
	}

	/**
	 * Reads the peaks on the organism's chromosomes, and finds the genes they hit from the
	 * reference genome folder's TSS_FILE. Lines of other chromosomes, headers and comments are
	 * skipped.
	 */
	public static ChipSeqData read(String inPath, OrganismInfo inOrg, String inRefGenome, GeneDB inGeneDB)
			throws IOException {
		ChipSeqData res = new ChipSeqData(inPath, inOrg, inRefGenome);
		int col = res.gff ? 3 : 1;
		int scoreCol = res.gff ? 5 : 4;
		BufferedReader reader = new BufferedReader(new FileReader(inPath));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] toks = line.split("\t");
				int chrNum = res.chrNames.indexOf(toks[0].replaceFirst("^chr", "")) + 1;
				if (chrNum == 0 || toks.length <= col + 1) {
					continue;
				}
				String score = toks.length > scoreCol ? toks[scoreCol] : "";
				res.addScore &= chipSeqUtils.isNumeric(score);
				res.peaks.add(new ChipSeqPeakData(chrNum, Integer.parseInt(toks[col]) - (res.gff ? 1 : 0),
						Integer.parseInt(toks[col + 1]), chipSeqUtils.isNumeric(score) ? Double.parseDouble(score)
								: Double.NaN));
			}
		} finally {
			reader.close();
		}
		if (res.peaks.isEmpty()) {
			throw new IOException("no peaks on the chromosomes of " + inOrg.getName());
		}
		res.fileOrder.addAll(res.peaks);
		res.findTargets(inGeneDB);
		return res;
	}

	private void findTargets(GeneDB inGeneDB) throws IOException {
		Map<Integer, List<String[]>> tssByChr = new HashMap<Integer, List<String[]>>();
		BufferedReader reader = new BufferedReader(new FileReader(new File(refGenome, TSS_FILE)));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] toks = line.split("\t");
				int chrNum = chrNames.indexOf(toks.length < 3 ? "" : toks[1].replaceFirst("^chr", "")) + 1;
				if (chrNum > 0) {
					tssByChr.computeIfAbsent(chrNum, k -> new ArrayList<String[]>()).add(toks);
				}
			}
		} finally {
			reader.close();
		}
		SimpleGeneSet targets = new SimpleGeneSet(new File(filePath).getName());
		for (ChipSeqPeakData peak : peaks) {
			int middle = (peak.getChrStart() + peak.getChrEnd()) / 2;
			int bestDist = MAX_TSS_DIST + 1;
			for (String[] gene : tssByChr.getOrDefault(peak.getChrNum(), new ArrayList<String[]>())) {
				int dist = Math.abs(Integer.parseInt(gene[2]) - middle);
				if (dist < bestDist) {
					bestDist = dist;
					peak.setTargetGene(gene[0]);
				}
			}
			if (peak.getTargetGene() != null && !targets.getGeneIds().contains(peak.getTargetGene())) {
				GeneDBEntry entry = inGeneDB == null ? null : inGeneDB.getEntry(peak.getTargetGene());
				targets.addGene(peak.getTargetGene(), entry == null ? null : entry.getName());
			}
		}
		addSet(targets);
	}

	public int getType() {
		return Constants.CHIP_SEQ_SOL;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * @return the reference genome's folder.
	 */
	public String getRefGenome() {
		return refGenome;
	}

	/**
	 * @return whether every peak has a score.
	 */
	public boolean isAddScore() {
		return addScore;
	}

	public boolean isGff() {
		return gff;
	}

	public ChipSeqPeakList getChipSeqPeaks() {
		return peaks;
	}

	/**
	 * @return the chromosome names less "chr"; chromosome number i is at i - 1.
	 */
	public List<String> getChrNames() {
		return chrNames;
	}

	public boolean writePeaksToBedFile(String inPath, ArrayList<Integer> inDistToSummit) {
		return writeBed(inPath, inDistToSummit, null);
	}

	public boolean writePeaksWithHitToBedFile(String inPath, ArrayList<Integer> inDistToSummit) {
		return writeBed(inPath, inDistToSummit, true);
	}

	public boolean writePeaksWithOutHitToBedFile(String inPath, ArrayList<Integer> inDistToSummit) {
		return writeBed(inPath, inDistToSummit, false);
	}

	/**
	 * Writes the peaks that hit a gene (inHit true), that hit none (false) or all (null), a line
	 * each: chromosome, start, end and summit, tab-separated. The summit is the middle, or the start
	 * plus the peak's distance to its summit in inDistToSummit (one a peak, in the file's order).
	 */
	private boolean writeBed(String inPath, ArrayList<Integer> inDistToSummit, Boolean inHit) {
		try (FileWriter out = new FileWriter(inPath)) {
			for (int i = 0; i < fileOrder.size(); i++) {
				ChipSeqPeakData peak = fileOrder.get(i);
				if (inHit == null || inHit == (peak.getTargetGene() != null)) {
					int summit = inDistToSummit == null ? (peak.getChrStart() + peak.getChrEnd()) / 2
							: peak.getChrStart() + inDistToSummit.get(i);
					out.write("chr" + chrNames.get(peak.getChrNum() - 1) + "\t" + peak.getChrStart() + "\t"
							+ peak.getChrEnd() + "\t" + summit + "\n");
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
