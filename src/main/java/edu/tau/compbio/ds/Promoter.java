package edu.tau.compbio.ds;

import java.util.ArrayList;
import java.util.List;

/**
 * A gene's promoter over a range of positions relative to the transcription start, with its
 * sequence when known and the transcription factor binding sites (TFBSs) found on it.
 */
public class Promoter {

	/**
	 * A binding site: its first and last position, the factor's name and the strand.
	 */
	public static class TFBS {
		public final int from, to;
		public final String name;
		public final boolean plusStrand;

		TFBS(int inFrom, int inTo, String inName, boolean inPlusStrand) {
			from = inFrom;
			to = inTo;
			name = inName;
			plusStrand = inPlusStrand;
		}
	}

	private final String id;
	private final Sequence seq;
	private final int startPos, endPos;
	private String symbol;
	private final ArrayList<TFBS> sites = new ArrayList<TFBS>();

	/**
	 * @param inSeq the bases from inStartPos to inEndPos, or null.
	 */
	public Promoter(String inId, Sequence inSeq, int inStartPos, int inEndPos) {
		id = inId;
		seq = inSeq;
		startPos = inStartPos;
		endPos = inEndPos;
	}

	public String getId() {
		return id;
	}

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
	 * Adds the site from inFrom to inTo (inclusive).
	 * @return false, adding nothing, when the site does not lie within the promoter.
	 */
	public boolean addTFBS(int inFrom, int inTo, String inName, boolean inPlusStrand) {
		if (inFrom < startPos || inTo > endPos || inTo < inFrom) {
			return false;
		}
		sites.add(new TFBS(inFrom, inTo, inName, inPlusStrand));
		return true;
	}

	public List<TFBS> getTFBSs() {
		return sites;
	}
}
