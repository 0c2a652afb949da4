package expander.ds;

/**
 * A gene set that knows the study probes of each of its genes.
 */
public interface GeneToProbeMap {
	/**
	 * @return null when the gene has no probes.
	 */
	String[] getProbeIdsForGene(String inGeneId);
}
