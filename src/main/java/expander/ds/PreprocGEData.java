package expander.ds;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.ds.ProbeData;
import edu.tau.compbio.ds.ProbeList;

import expander.util.ConstStrs;
import expander.util.Constants;

/**
 * An expression study: one row per probe (its id, gene id and symbol), one column per condition,
 * the conditions' series (subsets) when defined, the organism and the data scale.
 */
public class PreprocGEData implements MatrixData {
	private final String name;
	private final int ind;
	private final String orgName;
	private final ArrayList<String> probeIds = new ArrayList<String>();
	private final ArrayList<String> geneIds = new ArrayList<String>();
	private final ArrayList<String> symbols = new ArrayList<String>();
	private final ArrayList<float[]> rows = new ArrayList<float[]>();
	private final Map<String, Integer> probeIndex = new HashMap<String, Integer>();
	private final String[] condTitles;
	private String[] condSeries;
	private int dataScale = Constants.ORIGINAL_VALS_DATA;

	public PreprocGEData(String inName, int inInd, String inOrgName, String[] inCondTitles) {
		name = inName;
		ind = inInd;
		orgName = inOrgName;
		condTitles = inCondTitles;
	}

	/**
	 * Reads a tab-delimited matrix: the first row holds the id and symbol headers and one title a
	 * condition; each other row a gene id, its symbol and its values. Missing values become NaN.
	 */
	public static PreprocGEData read(String inPath, String inName, int inInd, String inOrgName)
			throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(inPath));
		try {
			String line = reader.readLine();
			if (line == null) {
				throw new IOException("Empty file: " + inPath);
			}
			String[] header = line.split("\t");
			if (header.length < 3) {
				throw new IOException("Expecting an id, a symbol and conditions in the first line of " + inPath);
			}
			PreprocGEData res = new PreprocGEData(inName, inInd, inOrgName,
					Arrays.copyOfRange(header, 2, header.length));
			int lineNum = 1;
			while ((line = reader.readLine()) != null) {
				lineNum++;
				if (line.trim().isEmpty()) {
					continue;
				}
				String[] toks = line.split("\t", -1);
				float[] vals = new float[header.length - 2];
				for (int i = 0; i < vals.length; i++) {
					String tok = i + 2 < toks.length ? toks[i + 2].trim() : "";
					try {
						vals[i] = Arrays.asList(ConstStrs.MISSING_VAL_INDICATORS).contains(tok) ? Float.NaN
								: Float.parseFloat(tok);
					} catch (NumberFormatException e) {
						throw new IOException("Not a number in line " + lineNum + " of " + inPath + ": " + tok);
					}
				}
				res.addRow(toks[0].trim(), toks.length > 1 ? toks[1].trim() : "", vals);
			}
			return res;
		} finally {
			reader.close();
		}
	}

	public void addRow(String inGeneId, String inSymbol, float[] inData) {
		probeIndex.put(inGeneId, probeIds.size());
		probeIds.add(inGeneId);
		geneIds.add(inGeneId);
		symbols.add(inSymbol);
		rows.add(inData);
	}

	public String getName() {
		return name;
	}

	public int getInd() {
		return ind;
	}

	public String getUniqueID() {
		return name;
	}

	public String getOrgName() {
		return orgName;
	}

	public int getDataScale() {
		return dataScale;
	}

	public void setDataScale(int inDataScale) {
		dataScale = inDataScale;
	}

	public int sizeProbes() {
		return probeIds.size();
	}

	public int sizeConditions() {
		return condTitles.length;
	}

	public String getProbeId(int inRow) {
		return probeIds.get(inRow);
	}

	public String getGeneId(int inRow) {
		return geneIds.get(inRow);
	}

	public String getSymbol(int inRow) {
		return symbols.get(inRow);
	}

	public AbstractList<String> getProbeIds() {
		return new ArrayList<String>(probeIds);
	}

	public int getProbeIndex(String inId) {
		Integer ind = probeIndex.get(inId);
		return ind == null ? -1 : ind;
	}

	public String[] getConditionTitles() {
		return condTitles.clone();
	}

	public String getConditionTitle(int inColumn) {
		return condTitles[inColumn];
	}

	public int getConditionIndex(String inTitle) {
		return Arrays.asList(condTitles).indexOf(inTitle);
	}

	/**
	 * @return the names of the series (subsets of conditions), in order of first appearance, or
	 * null when none is defined.
	 */
	public String[] getConditionSeries() {
		return condSeries == null ? null : new LinkedHashSet<String>(Arrays.asList(condSeries)).toArray(new String[0]);
	}

	public String getConditionSeries(int inColumn) {
		return condSeries == null ? null : condSeries[inColumn];
	}

	public void setConditionSeries(String[] inSeries) {
		condSeries = inSeries;
	}

	public boolean areCondSubsetsDefined() {
		return condSeries != null;
	}

	/**
	 * @return the titles of the conditions in the series, in their order.
	 */
	public String[] getConditionsInSeries(String inSeriesName) {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; condSeries != null && i < condSeries.length; i++) {
			if (inSeriesName.equals(condSeries[i])) {
				res.add(condTitles[i]);
			}
		}
		return res.toArray(new String[res.size()]);
	}

	public float[] getDataRow(int inRow) {
		return rows.get(inRow).clone();
	}

	public float[] getDataColumn(int inColumn) {
		float[] res = new float[rows.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = rows.get(i)[inColumn];
		}
		return res;
	}

	public Float getFloatValue(int inRow, int inColumn) {
		return rows.get(inRow)[inColumn];
	}

	/**
	 * @return the gene ids of all the study's probes.
	 */
	public Collection<String> getNonFilteredGeneIds() {
		return new LinkedHashSet<String>(geneIds);
	}

	/**
	 * @return the gene ids of the study's probes after filtering; no filter is applied here.
	 */
	public Collection<String> getGeneIds() {
		return getNonFilteredGeneIds();
	}

	/**
	 * @return the study's probes, looked up by gene.
	 */
	public PreprocGEData getStudyProbes() {
		return this;
	}

	/**
	 * @return the probes of a gene; empty when it has none.
	 */
	public ProbeList getGeneProbes(String inGeneId) {
		ProbeList res = new ProbeList();
		for (int i = 0; i < geneIds.size(); i++) {
			if (geneIds.get(i).equals(inGeneId)) {
				res.add(new ProbeData(probeIds.get(i), new GeneData(inGeneId, symbols.get(i))));
			}
		}
		return res;
	}

	public String toString() {
		return name;
	}
}
