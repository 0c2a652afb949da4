/*
 * Reads are forwarded to the wrapped matrix with row and column roles exchanged: row r here is
 * condition r there, column c is probe c, and sizes, titles, IDs and index lookups swap the same
 * way. Single-value writes and the negatives flag pass through, clear empties the wrapped matrix,
 * while setDataRow, addRow and the title and series setters do nothing.
 */
package expander.ds;

import edu.tau.compbio.ds.ExperimentalDataType;
import edu.tau.compbio.ds.MatrixData;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A view of another matrix with probes and conditions swapped.
 */
public class InvertedMatrix implements MatrixData {

	/**
	 * Held by reference, so later changes to the wrapped matrix show through this view.
	 */
	private MatrixData origData;
	
	
    public InvertedMatrix(MatrixData inOrigData) {		
		origData = inOrigData;
	}
	
	public void clear() {
		origData.clear();
	}

	public void setDataRow(int row, float[] data) {
		
	}
	
	public void setDataValue(int row, int col, float data) {
		// Setting (2, 5) here writes probe 5, condition 2 of the wrapped matrix.
		origData.setDataValue(col, row, data);		
	}

    public void addRow(String probeId, String symbol, float[] data) {		
	}	
	
    public void setConditionTitles(String[] titles) {
	}
	
	public void setConditionSeries(String[] series) {
	}

	public void setConditionSeries(String inCondTitle, String inSeriesName) {
		
	}

	public String[] getConditionTitles() {
		AbstractList<String> probeIds = origData.getProbeIds();
		// Builds a fresh array on each call from the wrapped probe IDs, in probe order.
		String[] res = new String[probeIds.size()];
		probeIds.toArray(res);
		return res;
	}
	
	public String[] getConditionSeries(){
		return null;
	}
	
    public String getConditionSeries(int column) {
		return null;
	}
	
	public String getConditionSeries(String inCondTitle) {
		return null;
	}

	public AbstractList<String> getGeneSymbols() {
		return null;
	}
	
	public AbstractList<String> getProbeIds() {
		ArrayList<String> res = new ArrayList<String>();
        
		// A new list on each call; editing it does not change the wrapped matrix.
		String[] ids = origData.getConditionTitles();
		for(int i = 0; i < ids.length; i++) {
			res.add(ids[i]);
		}
		return res;
	}

	public Float getFloatValue(int row, int col) {
		return origData.getFloatValue(col, row);
	}

	/**
	 * Not supported; always returns null.
	 */
	public Collection getDataArray() {
		System.out.println("getDataArray is not supported in InvertedMatrix class");
		return null;
	}

	public float[] getDataRow(int row) {
		return origData.getDataColumn(row);
	}

	public float[] getDataColumn(int col) {
		return origData.getDataRow(col);
	}

	public String getProbeId(int row) {
		return origData.getConditionTitle(row);
	}
	
	public String getGeneId(int row) {
		// Gene IDs and symbols below both come from the wrapped matrix's condition series at that
		// index.
		return origData.getConditionSeries(row);
	}
	
	
	public int getProbeIndex(String id) {
		return origData.getConditionIndex(id);
	}
	
	public int getConditionIndex(String title) {
		return origData.getProbeIndex(title);
	}

	public String getSymbol(int row) {
		return origData.getConditionSeries(row);
	}
	
	public String getConditionTitle(int column) {
		return origData.getProbeId(column);
	}
	
	public void setNegativesFound(boolean result) {
		origData.setNegativesFound(result);
	}
	
	public boolean getNegativesFound() {
		return origData.getNegativesFound();
	}
	
	public boolean containsMissingVals() {
		return origData.containsMissingVals();
	}
	
	public int sizeProbes() {		
		return origData.sizeConditions();
	}
	
	public int sizeConditions() {		
		return origData.sizeProbes();
	}
	
	public ExperimentalDataType getDataType() {		
		return origData.getDataType();
	}
	
	public String getName() {		
		return origData.getName();
	}
}
