package edu.tau.compbio.ds;

/**
 * An expression study: a data matrix and its scale.
 */
public class MatrixDataStudy {
	/** The data scales, indexed as the scale codes of Constants: z-scores, log2, original values. */
	public static final String[] STUDY_DATA_SCALES = { "Z-scores", "Log2", "Original values" };
}
