package edu.tau.compbio.ds;

import java.util.ArrayList;
import java.util.List;

/**
 * A gene's promoter: its sequence, which covers positions startPos to endPos (relative to the
 * gene's start), and the binding sites found on it.
 */
public class Promoter {
	/** A binding site: its name and first and last positions. */
	public static class TFBS {
		public final int from, to;
		public final String name;

		TFBS(int inFrom, int inTo, String inName) {
			from = inFrom;
			to = inTo;
			name = inName;
		}
	}

	private final String name;
	private final Sequence seq;
	private final int startPos, endPos;
	private String symbol;
	private final ArrayList<TFBS> sites = new ArrayList<TFBS>();

	/**
	 * @param inSeq the sequence, or null when it is not known.
	 */
	public Promoter(String inName, Sequence inSeq, int inStartPos, int inEndPos) {
		name = inName;
		seq = inSeq;
		startPos = inStartPos;
		endPos = inEndPos;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the gene's symbol, or null.
	 */
	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String inSymbol) {
		symbol = inSymbol;
	}

	public Sequence getSequence() {
		return seq;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	/**
	 * Adds a site from inFrom to inTo.
	 * @param inAllowOutside true to keep a site that reaches out of the promoter, cut to it; false
	 * to reject it.
	 * @return false when the site was rejected.
	 */
	public boolean addTFBS(int inFrom, int inTo, String inName, boolean inAllowOutside) {
		if (inFrom > inTo || inTo < startPos || inFrom > endPos
				|| !inAllowOutside && (inFrom < startPos || inTo > endPos)) {
			return false;
		}
		sites.add(new TFBS(Math.max(inFrom, startPos), Math.min(inTo, endPos), inName));
		return true;
	}

	public List<TFBS> getTFBSs() {
		return sites;
	}
}
