package edu.tau.compbio.ds;

import java.util.AbstractList;

/**
 * A matrix of expression values: one row per probe (with its gene id and symbol), one column per
 * condition.
 */
public interface MatrixData {
	String getName();

	int sizeProbes();

	int sizeConditions();

	String getProbeId(int inRow);

	String getGeneId(int inRow);

	String getSymbol(int inRow);

	AbstractList<String> getProbeIds();

	int getProbeIndex(String inId);

	String[] getConditionTitles();

	String getConditionTitle(int inColumn);

	int getConditionIndex(String inTitle);

	float[] getDataRow(int inRow);

	float[] getDataColumn(int inColumn);

	Float getFloatValue(int inRow, int inColumn);
}
