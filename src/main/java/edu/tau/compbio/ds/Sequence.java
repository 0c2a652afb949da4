package edu.tau.compbio.ds;

/**
 * A DNA sequence.
 */
public class Sequence {
	private final String bases;

	public Sequence(char[] inBases) {
		bases = new String(inBases);
	}

	/**
	 * @return the bases from inFrom up to, not including, inTo (0 is the first base).
	 */
	public String getBases(int inFrom, int inTo) {
		return bases.substring(inFrom, inTo);
	}
}
