package expander.ds;

/**
 * A study seen through a wrapper: its probes, conditions and values, each row or column handed
 * out as a copy.
 */
public class StudyWrapper {
	private final PreprocGEData study;

	public StudyWrapper(PreprocGEData inStudy) {
		study = inStudy;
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

	public String getGeneId(int inRow) {
		return study.getGeneId(inRow);
	}

	public int getConditionIndex(String inTitle) {
		return study.getConditionIndex(inTitle);
	}

	public float[] getDataColumn(int inColumn) {
		return study.getDataColumn(inColumn);
	}
}
