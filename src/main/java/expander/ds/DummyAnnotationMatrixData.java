/*
 * Supplies an AnnotationMatrixData that holds nothing: every setter and mutator is a no-op, each
 * getter of an object, array or list returns null, and each index, size and flag getter returns 0
 * or false.
 */
package expander.ds;

import edu.tau.compbio.ds.AnnotationMatrixData;
import edu.tau.compbio.ds.ExperimentalDataType;

import java.util.AbstractList;
import java.util.Collection;

public class DummyAnnotationMatrixData implements AnnotationMatrixData{

	public void clear() {
		
	}

	public void setDataRow(int row, String[] data) {
		
	}

	public void setDataValue(int row, int col, String data) {
		
	}

	public void addRow(String sampleId, String[] data) {
		
	}

	public void setVariablesTitles(String[] titles) {
		
	}

	public String[] getVariableTitles() {
		return null;
	}

	public AbstractList<String> getRefLabels() {
		return null;
	}

	public AbstractList<String> getSampleIds() {
		return null;
	}

	public String getLabel(int row, int col) {
		return null;
	}

	public Collection getDataArray() {
		return null;
	}

	public String[] getDataRow(int row) {
		return null;
	}

	public String[] getDataColumn(int col) {
		return null;
	}

	public String getSampleId(int row) {
		return null;
	}

	/**
	 * Returns 0 for any id, the same value a real match on the first row would give, so a caller
	 * cannot tell a miss from row 0 by this result.
	 */
	public int getSampleIndex(String id) {
		return 0;
	}

	public int getVariableIndex(String title) {
		return 0;
	}

	public String getRefLabel(int row) {
		return null;
	}

	public String getVariableTitle(int column) {
		return null;
	}

	public boolean containsMissingVals() {
		return false;
	}

	/**
	 * Reports zero samples and, below, zero variables, so loops bounded by these sizes run no
	 * iterations and never reach the null-returning row and column getters.
	 */
	public int sizeSamples() {
		return 0;
	}

	public int sizeVariables() {
		return 0;
	}

	public ExperimentalDataType getDataType() {
		return null;
	}

	public String getName() {
		return null;
	}

}
