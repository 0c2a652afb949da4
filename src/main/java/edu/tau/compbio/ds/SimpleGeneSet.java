package edu.tau.compbio.ds;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A gene set kept in memory, in the order its genes were added.
 */
public class SimpleGeneSet implements GeneSet {
	private final String name;
	private final ArrayList<String> geneIds = new ArrayList<String>();
	private final Map<String, String> symbols = new HashMap<String, String>();

	public SimpleGeneSet(String inName) {
		name = inName;
	}

	/**
	 * @return false when the gene is already in the set.
	 */
	public boolean addGene(String inGeneId, String inSymbol) {
		if (symbols.containsKey(inGeneId)) {
			return false;
		}
		geneIds.add(inGeneId);
		symbols.put(inGeneId, inSymbol);
		return true;
	}

	public String getName() {
		return name;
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

	public String getGeneSymbol(String inGeneId) {
		return symbols.get(inGeneId);
	}

	public String toString() {
		return name;
	}
}
