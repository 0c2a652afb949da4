package edu.tau.compbio.interaction;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A named set of the interactors of a network.
 */
public class SimpleInteractorSet {
	private final String name;
	private final InteractionMap map;
	private final ArrayList<String> geneIds;

	public SimpleInteractorSet(String inName, InteractionMap inMap, Collection<String> inGeneIds) {
		name = inName;
		map = inMap;
		geneIds = new ArrayList<String>(inGeneIds);
	}

	public String getName() {
		return name;
	}

	public InteractionMap getInteractionMap() {
		return map;
	}

	public int size() {
		return geneIds.size();
	}

	/**
	 * @return a copy, so callers may change it freely.
	 */
	public AbstractList<String> getGeneIds() {
		return new ArrayList<String>(geneIds);
	}
}
