package edu.tau.compbio.interaction.mirna;

/**
 * The enrichment of a miRNA's targets in a gene set.
 */
public class MiRNATargetEnrichment {

	/** Whether the targets are sought more often, or less often, in the set than chance would give. */
	public enum EnrichmentDirection {
		OVER_REPRESENTED, UNDER_REPRESENTED
	}
}
