package expander.operations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.statistics.inference.AlternativeHypothesis;
import org.apache.commons.statistics.inference.MannWhitneyUTest;

import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.OrderedHash;

import expander.ds.DiffExpSol;
import expander.ds.FilterSol;
import expander.ds.MainData;
import expander.util.ConstStrs;
import expander.util.Constants;

/**
 * The Wilcoxon rank-sum test of each probe of a study between its two condition groups, in the
 * required direction: differential (two-sided), up-regulated (higher in the second group than in
 * the first) or down-regulated (lower in it). Missing values are left out. The p-values are exact
 * while both groups have fewer than 50 values and no ties, and otherwise come from the normal
 * approximation with the tie and continuity corrections (Commons Statistics' MannWhitneyUTest);
 * they are corrected for the number of probes tested. The survivors are the probes whose corrected
 * p-values are within the threshold, or the expected number of them with the lowest p-values; the
 * U score is the second group's. Probes whose values are below the significance threshold in over
 * the given percentage of all conditions are left out before the test.
 */
public class RanksumTestOp extends FeatureSelOp {
	/** 0 differential, 1 up-regulated, 2 down-regulated, as DiffExpSol reads it. */
	public static final String DIRECTION_INPUT = "Required direction of differential expression";
	public static final String CORRECTION_INPUT = "Multiple testing correction";
	public static final String THRESH_PVAL_INPUT = "p-Value threshold";
	public static final String SIG_VAL_THRESH_INPUT = "Significance threshold of expression values";
	public static final String INSIG_VALS_PERC_INPUT = "Maximal percentage of insignificant values";

	private static final AlternativeHypothesis[] ALTERNATIVES = { AlternativeHypothesis.TWO_SIDED,
			AlternativeHypothesis.GREATER_THAN, AlternativeHypothesis.LESS_THAN };

	private int direction;
	private MultipleTestingCorrection mtc;
	/** 1, which keeps every probe, when no threshold was given. */
	private float threshPVal = 1;
	/** NaN, which leaves no probe out, when no threshold was given. */
	private float sigValThresh = Float.NaN;
	private int insigValsPerc = 50;

	public RanksumTestOp(MainData inStore) {
		super(inStore);
	}

	public String getName() {
		return ConstStrs.RANKSUM_TEST;
	}

	protected void defineInputConstraints() {
		super.defineInputConstraints();
		input.setIntegerParam(DIRECTION_INPUT, 0, 2, true);
		input.setGeneralParam(CORRECTION_INPUT, true);
		input.setFloatParam(THRESH_PVAL_INPUT, 0, 1, false);
		input.setFloatParam(SIG_VAL_THRESH_INPUT, -Float.MAX_VALUE, Float.MAX_VALUE, false);
		input.setIntegerParam(INSIG_VALS_PERC_INPUT, 1, 100, false);
	}

	protected boolean extractInput() {
		if (!super.extractInput()) {
			return false;
		}
		if (condGroups.size() != 2) {
			errMsg = "Expecting 2 condition groups";
			return false;
		}
		direction = input.getIntVal(DIRECTION_INPUT);
		mtc = (MultipleTestingCorrection) input.getVal(CORRECTION_INPUT);
		if (input.containsField(THRESH_PVAL_INPUT)) {
			threshPVal = input.getFloatVal(THRESH_PVAL_INPUT);
		}
		if (input.containsField(EXP_NUM_OF_SURVIVERS_INPUT)) {
			expectedNumOfSurvivers = input.getIntVal(EXP_NUM_OF_SURVIVERS_INPUT);
		}
		if (input.containsField(SIG_VAL_THRESH_INPUT)) {
			sigValThresh = input.getFloatVal(SIG_VAL_THRESH_INPUT);
		}
		if (input.containsField(INSIG_VALS_PERC_INPUT)) {
			insigValsPerc = input.getIntVal(INSIG_VALS_PERC_INPUT);
		}
		return true;
	}

	public ArrayList<String> getInfo() {
		ArrayList<String> res = super.getInfo();
		res.add("Direction: " + ConstStrs.GE_DIRECTIONS_ARR[direction]);
		res.add(CORRECTION_INPUT + ": " + mtc);
		if (input.containsField(THRESH_PVAL_INPUT)) {
			res.add(THRESH_PVAL_INPUT + ": " + threshPVal);
		}
		if (!Float.isNaN(sigValThresh)) {
			res.add("Probes left out: expression values < " + sigValThresh + " in over " + insigValsPerc
					+ "% of all conditions");
		}
		return res;
	}

	public boolean doYourThing() {
		ArrayList<String> titles = condGroups.getOrderedKeys();
		Object[] first = condGroups.get(titles.get(0));
		Object[] second = condGroups.get(titles.get(1));
		MannWhitneyUTest test = MannWhitneyUTest.withDefaults().with(ALTERNATIVES[direction]);
		OrderedHash<String, Double> rawPVals = new OrderedHash<String, Double>();
		HashMap<String, Float> meansDiffs = new HashMap<String, Float>();
		HashMap<String, Float> uScores = new HashMap<String, Float>();
		for (int i = 0; i < study.sizeProbes(); i++) {
			double[] x = values(i, second);
			double[] y = values(i, first);
			if (x.length == 0 || y.length == 0 || isInsignificant(study.getDataRow(i))) {
				continue;
			}
			MannWhitneyUTest.Result res = test.test(x, y);
			String id = study.getProbeId(i);
			// All values tied: no difference.
			rawPVals.put(id, Double.isNaN(res.getPValue()) ? 1 : res.getPValue());
			uScores.put(id, (float) res.getStatistic());
			meansDiffs.put(id, (float) (Arrays.stream(x).average().getAsDouble()
					- Arrays.stream(y).average().getAsDouble()));
		}
		HashMap<String, Double> pVals = correct(rawPVals);
		ArrayList<String> within = new ArrayList<String>();
		for (String id : rawPVals.keySet()) {
			if (pVals.get(id) <= threshPVal) {
				within.add(id);
			}
		}
		survivers = getBestSurvivers(new SurviversComparator(rawPVals), within.toArray(), null);
		sol = new DiffExpSol(getInfo(), input, Constants.RANKSUM_SOL, survivers, pVals, null, meansDiffs, uScores);
		((FilterSol) sol).setSolName(getSolName());
		return true;
	}

	/**
	 * @return whether the row's values are below the significance threshold in over the percentage
	 * of all conditions.
	 */
	private boolean isInsignificant(float[] inRow) {
		int below = 0;
		for (float v : inRow) {
			below += v < sigValThresh ? 1 : 0;
		}
		return below * 100 > insigValsPerc * inRow.length;
	}

	/**
	 * @return the probe's values in the conditions, without the missing ones.
	 */
	private double[] values(int inRow, Object[] inConds) {
		float[] row = study.getDataRow(inRow);
		return Arrays.stream(inConds).mapToDouble(c -> row[study.getConditionIndex(c.toString())])
				.filter(v -> !Double.isNaN(v)).toArray();
	}

	/**
	 * @return the p-values corrected for their number: Bonferroni's, or Benjamini and Hochberg's
	 * q-values for the FDR.
	 */
	private HashMap<String, Double> correct(OrderedHash<String, Double> inPVals) {
		String[] ids = inPVals.keySet().toArray(new String[0]);
		Arrays.sort(ids, new SurviversComparator(inPVals));
		int m = ids.length;
		HashMap<String, Double> res = new HashMap<String, Double>();
		double minAbove = 1;
		for (int i = m - 1; i >= 0; i--) {
			double p = inPVals.get(ids[i]);
			minAbove = Math.min(minAbove, p * m / (i + 1));
			res.put(ids[i], mtc == MultipleTestingCorrection.FDR ? minAbove
					: mtc == MultipleTestingCorrection.BONFERRONI_CORRECTION ? Math.min(1, p * m) : p);
		}
		return res;
	}
}
