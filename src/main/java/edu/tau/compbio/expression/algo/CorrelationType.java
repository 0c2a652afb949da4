package edu.tau.compbio.expression.algo;

/**
 * The measures of correlation between expression profiles.
 */
public enum CorrelationType {
	PEARSON_CORRELATION
}
