package expander.operations;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import edu.tau.compbio.util.OrderedHash;

import expander.ds.MainData;
import expander.ds.PreprocGEData;
import expander.util.ConstStrs;

/**
 * The base of the operations that select the probes of a study that tell its condition groups
 * apart. The input names the study and gives the condition groups (group title to the titles of
 * its conditions); the survivors are ranked by q-value, at most the expected number of them.
 */
public abstract class FeatureSelOp extends ExpanderOp {
	public static final String STUDY_NAME = "study name";
	public static final String COND_GROUPS_INPUT = "Condition groups";
	public static final String EXP_NUM_OF_SURVIVERS_INPUT = "Expected number of probes after filter";

	protected PreprocGEData study;
	protected OrderedHash<String, Object[]> condGroups;
	protected AbstractList<String> survivers;
	/** Integer.MAX_VALUE when no expected number was given. */
	protected int expectedNumOfSurvivers = Integer.MAX_VALUE;

	public FeatureSelOp(MainData inStore) {
		super(inStore, true);
	}

	public String getName() {
		return ConstStrs.DIF_EXP_FILTER;
	}

	protected void defineInputConstraints() {
		input.setStringParam(STUDY_NAME, 1, 1000, true);
		input.setGeneralParam(COND_GROUPS_INPUT, true);
		input.setIntegerParam(EXP_NUM_OF_SURVIVERS_INPUT, 0, Integer.MAX_VALUE, false);
	}

	/**
	 * Finds the study and takes the condition groups; each group needs a condition.
	 */
	@SuppressWarnings("unchecked")
	protected boolean extractInput() {
		if (!super.extractInput()) {
			return false;
		}
		study = store.getStudy(input.getStrVal(STUDY_NAME));
		if (study == null) {
			errMsg = "Could not find study " + input.getStrVal(STUDY_NAME);
			return false;
		}
		condGroups = (OrderedHash<String, Object[]>) input.getVal(COND_GROUPS_INPUT);
		for (String title : condGroups.getOrderedKeys()) {
			if (condGroups.get(title).length == 0) {
				errMsg = "Condition group \"" + title + "\" is empty";
				return false;
			}
		}
		return true;
	}

	public ArrayList<String> getInfo() {
		ArrayList<String> res = super.getInfo();
		res.add("Study: " + study.getName());
		for (String title : condGroups.getOrderedKeys()) {
			res.add(title + ": " + Arrays.toString(condGroups.get(title)));
		}
		if (expectedNumOfSurvivers != Integer.MAX_VALUE) {
			res.add(EXP_NUM_OF_SURVIVERS_INPUT + ": " + expectedNumOfSurvivers);
		}
		return res;
	}

	/**
	 * Ranks the survivors by the expected number of them, from the lowest q-value up; among equal
	 * q-values the larger fold change (either way) comes first.
	 * @param inFCMap fold changes by probe; may be null.
	 */
	protected ArrayList<String> getBestSurvivers(SurviversComparator inComp, Object[] inKeys,
			OrderedHash<String, Float> inFCMap) {
		Comparator<Object> comp = inComp;
		if (inFCMap != null) {
			comp = comp.thenComparingDouble(key -> -Math.abs(Math.log(inFCMap.get(key))));
		}
		Object[] keys = inKeys.clone();
		Arrays.sort(keys, comp);
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < keys.length && i < expectedNumOfSurvivers; i++) {
			res.add(keys[i].toString());
		}
		return res;
	}

	/**
	 * Orders probes by their q-values, the lowest first.
	 */
	public static class SurviversComparator implements Comparator<Object> {
		private final OrderedHash<String, Double> qValMap;

		public SurviversComparator(OrderedHash<String, Double> inQValMap) {
			qValMap = inQValMap;
		}

		public int compare(Object inA, Object inB) {
			return Double.compare(qValMap.get(inA), qValMap.get(inB));
		}
	}
}
