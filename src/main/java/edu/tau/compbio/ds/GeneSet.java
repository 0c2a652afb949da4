package edu.tau.compbio.ds;

import java.util.AbstractList;

/**
 * A named set of genes, each with its symbol.
 */
public interface GeneSet {
	String getName();

	int size();

	AbstractList<String> getGeneIds();

	String getGeneSymbol(String inGeneId);
}
