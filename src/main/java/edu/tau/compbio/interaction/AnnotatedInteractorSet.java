package edu.tau.compbio.interaction;

import java.util.Collection;

/**
 * A set of interactors found by an algorithm, with the p-value that the algorithm gave it.
 */
public class AnnotatedInteractorSet extends SimpleInteractorSet {
	private final double pValue;

	public AnnotatedInteractorSet(String inName, InteractionMap inMap, Collection<String> inGeneIds, double inPValue) {
		super(inName, inMap, inGeneIds);
		pValue = inPValue;
	}

	public double getPValue() {
		return pValue;
	}
}
