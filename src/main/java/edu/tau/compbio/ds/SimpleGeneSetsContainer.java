/*
 * Holds gene sets in a list in the order they were added; lookup by name scans that list, and
 * addSet accepts duplicates.
 */
package edu.tau.compbio.ds;

import java.util.ArrayList;

/**
 * A gene sets container kept in memory.
 */
public class SimpleGeneSetsContainer implements GeneSetsContainer {
	private String name;
	private final ArrayList<GeneSet> sets = new ArrayList<GeneSet>();

	public SimpleGeneSetsContainer(String inName) {
		name = inName;
	}

	public void addSet(GeneSet inSet) {
		sets.add(inSet);
	}

	public String getName() {
		return name;
	}

	public int countSets() {
		return sets.size();
	}

	public GeneSet getSet(int inInd) {
		return sets.get(inInd);
	}

	public GeneSet getSet(String inName) {
		int ind = getSetInd(inName);
		return ind < 0 ? null : sets.get(ind);
	}

	/**
	 * Returns the first set whose name equals inName, so a later set with a repeated name is never
	 * reached by name; -1 means no match.
	 */
	public int getSetInd(String inName) {
		for (int i = 0; i < sets.size(); i++) {
			if (sets.get(i).getName().equals(inName)) {
				return i;
			}
		}
		return -1;
	}

	public String toString() {
		return name;
	}
}
