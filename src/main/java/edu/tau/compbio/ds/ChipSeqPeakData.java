package edu.tau.compbio.ds;

/**
 * A ChIP-seq peak: its chromosome (numbered from 1), its 0-based region [start, end), its score
 * (a q-value in GFF files; NaN when the file gives none) and the gene it hits, if any.
 */
public class ChipSeqPeakData {
	private final int chrNum;
	private final int chrStart;
	private final int chrEnd;
	private final double score;
	private String targetGene;

	public ChipSeqPeakData(int inChrNum, int inChrStart, int inChrEnd, double inScore) {
		chrNum = inChrNum;
		chrStart = inChrStart;
		chrEnd = inChrEnd;
		score = inScore;
	}

	public int getChrNum() {
		return chrNum;
	}

	public int getChrStart() {
		return chrStart;
	}

	public int getChrEnd() {
		return chrEnd;
	}

	public double getScore() {
		return score;
	}

	/**
	 * @return the id of the gene the peak hits, or null.
	 */
	public String getTargetGene() {
		return targetGene;
	}

	public void setTargetGene(String inGeneId) {
		targetGene = inGeneId;
	}
}
