package expander.ds;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Map;

import edu.tau.compbio.io.IOStorage;

import expander.operations.FeatureSelOp;

/**
 * The probes of a study that a feature selection kept (its survivors, best first) with their
 * p-values; it belongs to the study the operation's input names.
 */
public class FeatureSelSol extends FilterSol {
	protected IOStorage opInput;
	private final AbstractList<String> survivers;
	private final Map<String, Double> survToPVal;

	public FeatureSelSol(ArrayList inOpInfo, IOStorage inInput, AbstractList<String> inSurvivers,
			Map<String, Double> inSurvToPVal, int inType) {
		super(inType, null, inOpInfo, inInput);
		opInput = inInput;
		survivers = inSurvivers;
		survToPVal = inSurvToPVal;
		if (inInput != null && inInput.getStrVal(FeatureSelOp.STUDY_NAME) != null) {
			setStudyID(inInput.getStrVal(FeatureSelOp.STUDY_NAME));
		}
	}

	public AbstractList<String> getSurvivers() {
		return survivers;
	}

	public Map<String, Double> getSurvsToPVal() {
		return survToPVal;
	}
}
