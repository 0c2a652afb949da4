package edu.tau.compbio.ds;

/**
 * A named, ordered collection of gene sets.
 */
public interface GeneSetsContainer {
	String getName();

	int countSets();

	GeneSet getSet(int inInd);

	/**
	 * @return null when no set has that name.
	 */
	GeneSet getSet(String inName);

	/**
	 * @return -1 when no set has that name.
	 */
	int getSetInd(String inName);
}
