package expander.operations;

import java.util.ArrayList;

import expander.ds.MainData;
import expander.ds.PreprocGEData;

/**
 * An operation on one loaded study, named in the input field STUDY_NAME.
 */
public abstract class StudyOp extends ExpanderOp {
	public static final String STUDY_NAME = "study name";

	protected PreprocGEData study;

	public StudyOp(MainData inData, boolean inUseSeparateThread) {
		super(inData, inUseSeparateThread);
	}

	protected void defineInputConstraints() {
		super.defineInputConstraints();
		input.setStringParam(STUDY_NAME, 1, Integer.MAX_VALUE, true);
	}

	/**
	 * Takes the named study from the loaded ones.
	 */
	protected boolean extractInput() {
		if (!super.extractInput()) {
			return false;
		}
		study = store.getStudy(input.getStrVal(STUDY_NAME));
		if (study == null) {
			errMsg = "Invalid input value in field \"" + STUDY_NAME + "\"";
			return false;
		}
		return true;
	}

	public ArrayList<String> getInfo() {
		ArrayList<String> res = super.getInfo();
		res.add("Study: " + study.getName());
		return res;
	}
}
