/*
 * Builds a cluster from a study's probes, copying each found probe's values and keeping its study
 * row, so gene ids, symbols and condition titles are read through the study. Ids and values are
 * held by the cluster itself. Probes keep the iteration order of the given ids. standardize
 * rewrites the copied values in place, so the rows and columns handed out afterwards are
 * standardized while the study keeps its own values.
 */
package expander.ds;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.ds.ProbeData;
import edu.tau.compbio.ds.ProbeList;

/**
 * A group of a study's probes, in a given order, with their values in all the study's conditions.
 */
public class ProbeCluster implements MatrixData {
	private final String name;
	private final PreprocGEData study;
	private final ArrayList<String> probeIds = new ArrayList<String>();
	/**
	 * Parallel to probeIds: each entry is the probe's row in the study, used to look up its gene
	 * id and symbol.
	 */
	private final ArrayList<Integer> studyRows = new ArrayList<Integer>();
	private final ArrayList<float[]> rows = new ArrayList<float[]>();

	/**
	 * @param inProbeIds probes that the study lacks are left out.
	 */
	public ProbeCluster(String inName, PreprocGEData inStudy, Collection<String> inProbeIds) {
		name = inName;
		study = inStudy;
		for (String id : inProbeIds) {
			int row = inStudy.getProbeIndex(id);
			if (row >= 0) {
				probeIds.add(id);
				studyRows.add(row);
				// The study hands out a copy of the row, so standardizing here never changes the
				// study's values.
				rows.add(inStudy.getDataRow(row));
			}
		}
	}

	/**
	 * Shifts and scales each probe's known values to mean 0 and standard deviation 1 (a probe whose
	 * known values are all equal becomes 0 in them); missing values stay missing.
	 */
	public void standardize() {
		for (float[] row : rows) {
			double sum = 0, sumSq = 0;
			int known = 0;
			for (float v : row) {
				if (!Float.isNaN(v)) {
					sum += v;
					sumSq += v * v;
					known++;
				}
			}
			// A row with no known values gives 0/0, so mean and sd are NaN and every entry stays
			// NaN.
			double mean = sum / known;
			// Population variance as mean of squares minus squared mean, clamped at 0 against
			// rounding; e.g. values 1 and 3 give mean 2, 5 - 4 = 1, sd 1, so they become -1 and 1.
			double sd = Math.sqrt(Math.max(sumSq / known - mean * mean, 0));
			for (int j = 0; j < row.length; j++) {
				row[j] = sd == 0 && !Float.isNaN(row[j]) ? 0 : (float) ((row[j] - mean) / sd);
			}
		}
	}

	public ProbeList getProbeList() {
		ProbeList res = new ProbeList();
		for (int i = 0; i < sizeProbes(); i++) {
			res.add(new ProbeData(getProbeId(i), new GeneData(getGeneId(i), getSymbol(i))));
		}
		return res;
	}

	public AbstractList<String> getGeneIds() {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < sizeProbes(); i++) {
			res.add(getGeneId(i));
		}
		return res;
	}

	public String getName() {
		return name;
	}

	public int sizeProbes() {
		return probeIds.size();
	}

	public int sizeConditions() {
		return study.sizeConditions();
	}

	public String getProbeId(int inRow) {
		return probeIds.get(inRow);
	}

	public String getGeneId(int inRow) {
		return study.getGeneId(studyRows.get(inRow));
	}

	public String getSymbol(int inRow) {
		return study.getSymbol(studyRows.get(inRow));
	}

	public AbstractList<String> getProbeIds() {
		return new ArrayList<String>(probeIds);
	}

	public int getProbeIndex(String inId) {
		// When an id was given twice, both rows are kept, and this returns the first.
		return probeIds.indexOf(inId);
	}

	public String[] getConditionTitles() {
		return study.getConditionTitles();
	}

	public String getConditionTitle(int inColumn) {
		return study.getConditionTitle(inColumn);
	}

	public int getConditionIndex(String inTitle) {
		return study.getConditionIndex(inTitle);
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
}
