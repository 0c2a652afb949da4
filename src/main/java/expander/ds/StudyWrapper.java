package expander.ds;

/**
 * A study seen through a wrapper: its probes, conditions and values, each row or column handed
 * out as a copy, and series (condition subsets) of its own: setting a condition's series here
 * leaves the study itself unchanged.
 */
public class StudyWrapper {
	private final PreprocGEData study;
	private final String[] condSeries;

	public StudyWrapper(PreprocGEData inStudy) {
		study = inStudy;
		condSeries = new String[inStudy.sizeConditions()];
	}

	public void setConditionSeries(String inCondTitle, String inSeries) {
		int ind = study.getConditionIndex(inCondTitle);
		if (ind >= 0) {
			condSeries[ind] = inSeries;
		}
	}

	public String[] getConditionTitles() {
		return study.getConditionTitles();
	}

	public int sizeProbes() {
		return study.sizeProbes();
	}

	public int sizeConditions() {
		return study.sizeConditions();
	}

	public float[] getDataRow(int inRow) {
		return study.getDataRow(inRow);
	}

	public String getProbeId(int inRow) {
		return study.getProbeId(inRow);
	}

	public String getGeneId(int inRow) {
		return study.getGeneId(inRow);
	}

	public String getSymbol(int inRow) {
		return study.getSymbol(inRow);
	}

	public int getConditionIndex(String inTitle) {
		return study.getConditionIndex(inTitle);
	}

	public float[] getDataColumn(int inColumn) {
		return study.getDataColumn(inColumn);
	}
}
