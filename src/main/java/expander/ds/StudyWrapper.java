package expander.ds;

/**
 * A study seen with series (condition subsets) of its own: setting a condition's series here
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

	public int sizeProbes() {
		return study.sizeProbes();
	}

	public int getConditionIndex(String inTitle) {
		return study.getConditionIndex(inTitle);
	}

	public String getProbeId(int inRow) {
		return study.getProbeId(inRow);
	}

	public String getSymbol(int inRow) {
		return study.getSymbol(inRow);
	}

	public float[] getDataRow(int inRow) {
		return study.getDataRow(inRow);
	}
}
