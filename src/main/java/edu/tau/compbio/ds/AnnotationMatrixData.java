package edu.tau.compbio.ds;

/**
 * Annotations of samples: one row a sample (its id and a label for each variable), one column a
 * variable.
 */
public interface AnnotationMatrixData {
	void clear();

	void setVariablesTitles(String[] inTitles);

	void addRow(String inSampleId, String[] inLabels);
}
