package edu.tau.compbio.ds;

/**
 * A probe of a study and the gene it measures.
 */
public class ProbeData {
	private final String id;
	private final GeneData gene;

	public ProbeData(String inId, GeneData inGene) {
		id = inId;
		gene = inGene;
	}

	public String getID() {
		return id;
	}

	public String getGeneSymbol() {
		return gene == null ? null : gene.getSymbol();
	}

	public GeneData getGeneInfo() {
		return gene;
	}
}
