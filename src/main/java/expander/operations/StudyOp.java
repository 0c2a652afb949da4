package expander.operations;

import java.util.ArrayList;

import expander.ds.MainData;
import expander.ds.PreprocGEData;

/**
 * An operation on an expression study: extractInput takes the study of the name given in
 * STUDY_NAME from the loaded data.
 */
public abstract class StudyOp extends ExpanderOp {
	public static final String STUDY_NAME = "study name";

	protected PreprocGEData study;

	public StudyOp(MainData inStore, boolean inUseSeparateThread) {
		super(inStore, inUseSeparateThread);
	}

	protected void defineInputConstraints() {
		input.setStringParam(STUDY_NAME, 1, 1000, true);
	}

	protected boolean extractInput() {
		if (!super.extractInput()) {
			return false;
		}
		study = store.getStudy(input.getStrVal(STUDY_NAME));
		if (study == null) {
			errMsg = "No study named " + input.getStrVal(STUDY_NAME) + " is loaded";
			return false;
		}
		return true;
	}

	public ArrayList<String> getInfo() {
		ArrayList<String> res = super.getInfo();
		if (study != null) {
			res.add("Study:\t" + study.getName());
		}
		return res;
	}
}
