package edu.tau.compbio.stat;

/**
 * The ways p-values are corrected for multiple testing.
 */
public enum MultipleTestingCorrection {
	NO_CORRECTION, BONFERRONI_CORRECTION, FDR
}
