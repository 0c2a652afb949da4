/*
 * Provides a MatrixData that stores no data: each mutator, including addRow, clear and both
 * setConditionSeries overloads, does nothing, each getter of an object, array or list returns
 * null, and each count, index, percentile and flag getter returns zero or false.
 */
package expander.ds;

import edu.tau.compbio.ds.ExperimentalDataType;
import edu.tau.compbio.ds.MatrixData;

import java.util.AbstractList;
import java.util.Collection;

public class DummyMatrixData implements MatrixData{

	public String[] getConditionSeries() {
		return null;
	}

	public String getConditionSeries(int column) {
		return null;
	}
	
	public String[] getConditionsInSeries(String seriesName){
		return null;
	}

	public boolean containsMissingVals() {
		return false;
	}

	/**
	 * Drops the row, so sizeProbes and sizeGenes still report 0 after any number of addRow calls.
	 */
	public void addRow(String geneId, String symbol, float[] data) {
	}

	public void clear() {		
	}

	public String getConditionTitle(int column) {
		return null;
	}

	public String[] getConditionTitles() {
		return null;
	}

	public Collection getDataArray() {
		return null;
	}

	public float[] getDataRow(int row) {
		return null;
	}

	public Float getFloatValue(int row, int col) {
		return null;
	}

	public String getProbeId(int row) {
		return null;
	}

	public AbstractList getProbeIds() {
		return null;
	}

	/**
	 * Always false, even after setNegativesFound(true), since that setter stores nothing.
	 */
	public boolean getNegativesFound() {
		return false;
	}

	public String getSymbol(int row) {
		return null;
	}
	
	public AbstractList getGeneSymbols(){
		return null;
	}

	public void setConditionTitles(String[] titles) {	
	}

	public void setDataRow(int row, float[] data) {		
	}

	public void setNegativesFound(boolean result) {		
	}

	/**
	 * Zero conditions and zero probes mean loops bounded by these sizes never call the
	 * null-returning getters.
	 */
	public int sizeConditions() {
		return 0;
	}

	public int sizeProbes() {
		return 0;
	}

	public void setDataValue(int row, int col, float data) {		
	}

	public float[] getDataColumn(int col) {
		return null;
	}

	public String getGeneId(int row) {
		return null;
	}

	public AbstractList getGeneIds() {
		return null;
	}

	public void setGeneId(int row, String id) {		
	}

	public void setSymbol(int row, String symbol) {
	}

	public int sizeGenes() {
		return 0;
	}

	/**
	 * Returns 0 for any id, the same value a real first-row match would give, so it cannot signal
	 * a miss.
	 */
	public int getProbeIndex(String id) {
		return 0;
	}
	
	/**
	 * Returns 0.0f for any argument, with no range check on inPer.
	 */
	public float getPercentile(int inPer){
		return 0.0f;
	}

	public int getConditionIndex(String title) {
		return 0;
	}

	public ExperimentalDataType getDataType() {
		return null;
	}

	public String getName() {
		return null;
	}

public String getConditionSeries(String inCondTitle) {
	return null;
}

public void setConditionSeries(String inCondTitle,
		String inSeriesName) {

}

public void setConditionSeries(String[] series) {
	
}
}
