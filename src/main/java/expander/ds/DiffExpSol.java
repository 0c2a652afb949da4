package expander.ds;

import edu.tau.compbio.io.IOStorage;

import expander.operations.RanksumTestOp;
import expander.util.Constants;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Map;

/**
 * Feature-selection result that also keeps per-survivor fold changes, mean differences and
 * t-scores, used to split the survivors into up- and down-regulated lists.
 */
public class DiffExpSol extends FeatureSelSol {
	private Map<String, Float> survsToFC;
	private Map<String, Float> survsToMeansDiff;
	private Map<String, Float> survsToTscore;

	public DiffExpSol(ArrayList inOpInfo, IOStorage inInput, int inType,
			AbstractList<String> inSurvivers, Map<String, Double> inSurvToPVal,
			Map<String, Float> inSurvToFC,
			Map<String, Float> inSurvsToMeansDiff,
			Map<String, Float> inSurvToTscores) {
		super(inOpInfo, inInput, inSurvivers, inSurvToPVal, inType);
		survsToFC = inSurvToFC;
		survsToMeansDiff = inSurvsToMeansDiff;
		survsToTscore = inSurvToTscores;
	}

	/**
	 * Survivors counted as up-regulated. The direction option decides first: 1 returns every
	 * survivor and 2 returns an empty list. Any other value leaves the split to the solution type.
	 */
	public AbstractList<String> getUpRegulatedSurvives() {

		// Stays 0 when there is no option input or no direction value, so the per-type split below
		// applies.
		int direction = 0;

		// check the direction in options
		if (opInput != null) {
			Integer directionObj = opInput
					.getIntVal(RanksumTestOp.DIRECTION_INPUT);
			if (directionObj != null) {
				direction = directionObj.intValue();
			}
		}

		AbstractList<String> survivers = getSurvivers();
		// Returns the list from getSurvivers itself, not a new list.
		if (direction == 1) { // if was selected only up-regulated -- return all
			// genes
			return survivers;
		}

		ArrayList<String> res = new ArrayList<String>();
		if (direction == 2) { // if was selected only down-regulated -- return
			// empty list of up-regulated
			return res;
		}

		// T-tests split on the t-score sign, edgeR and DESeq2 on fold change against 1, and all
		// others on the mean-difference sign. A value of exactly 0, or a ratio of exactly 1, lands
		// in neither list.
		if (getType() == Constants.TTEST_SOL) {
			for (String surv : survivers) {
				if (survsToTscore != null && survsToTscore.get(surv) > 0) {
					res.add(surv);
				}
			}
			return res;
		} else if (getType() == Constants.EDGE_R_DIFF_SOL
				|| getType() == Constants.DESEQ_R_DIFF_SOL) {

			for (String surv : survivers) {
				// Survivors with no fold-change entry are left out of both lists.
				if (survsToFC != null && survsToFC.containsKey(surv)) {
					Float val = survsToFC.get(surv);
					if (val > 1) {
						res.add(surv);
					}
				}
			}
			System.out.println("Num of upregulated = " + res.size());
			return res;
		} else {
			for (String surv : survivers) {
				if (survsToMeansDiff != null
						&& survsToMeansDiff.get(surv) > 0.0f) {
					res.add(surv);
				}
			}
			return res;
		}
	}

	public Map<String, Float> getTscores() {
		return survsToTscore;
	}

	/**
	 * Mirror of getUpRegulatedSurvives: direction 2 returns every survivor and 1 returns an empty
	 * list.
	 */
	public AbstractList<String> getDownRegulatedSurvives() {

		System.out.println("sol Type = " + getType());
		int direction = 0;

		// check the direction in options
		if (opInput != null) {
			Integer directionObj = opInput
					.getIntVal(RanksumTestOp.DIRECTION_INPUT);
			if (directionObj != null) {
				direction = directionObj.intValue();
			}
		}

		AbstractList<String> survivers = getSurvivers();
		if (direction == 2) { // if was selected only down -- return all genes
			return survivers;
		}

		ArrayList<String> res = new ArrayList<String>();
		if (direction == 1) { // if was selected only up-regulated -- return
			// empty list of down-regulated
			return res;
		}

		if (getType() == Constants.TTEST_SOL) {
			for (String surv : survivers) {
				if (survsToTscore != null && survsToTscore.get(surv) < 0) {
					res.add(surv);
				}
			}
			return res;
		} else if (getType() == Constants.EDGE_R_DIFF_SOL
				|| getType() == Constants.DESEQ_R_DIFF_SOL) {
			for (String surv : survivers) {
				if (survsToFC != null && survsToFC.containsKey(surv)) {
					Float val = survsToFC.get(surv);
					// Ratio below 1, e.g. 0.5, means lower expression.
					if (val < 1) {
						res.add(surv);
					}
				}
			}
			System.out.println("Num of downregulated = " + res.size());
			return res;
		} else {
			for (String surv : survivers) {
				if (survsToMeansDiff != null
						&& survsToMeansDiff.get(surv) < 0.0f) {
					res.add(surv);
				}
			}
			return res;
		}
	}

	public Map<String, Float> getSurvsToRatio() {
		return survsToFC;
	}

	public Map<String, Float> getSurvsToMeanDiffs() {
		return survsToMeansDiff;
	}

	public Map<String, Float> getSurvsToTScores() {
		return survsToTscore;
	}

	/**
	 * True only when fold changes exist and the map holds at least one entry.
	 */
	public boolean hasFCInfo() {
		return survsToFC == null || survsToFC.isEmpty() ? false : true;
	}
}
