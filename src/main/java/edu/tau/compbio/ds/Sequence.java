package edu.tau.compbio.ds;

/**
 * A DNA sequence, one character a base.
 */
public class Sequence {
	private final char[] bases;

	public Sequence(char[] inBases) {
		bases = inBases;
	}

	public String toString() {
		return new String(bases);
	}
}
