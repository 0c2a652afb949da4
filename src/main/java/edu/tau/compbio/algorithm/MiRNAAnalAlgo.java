package edu.tau.compbio.algorithm;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.interaction.mirna.MiRNATargetEnrichment.EnrichmentDirection;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.species.Species;
import edu.tau.compbio.stat.Hypergeometric;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.AlgoOutputHandler;

import expander.util.Constants;

/**
 * Finds, for each gene set, the miRNAs whose predicted targets are over- (or under-) represented
 * in it against the background genes. The targets are read from the targets folder: targets.txt
 * holds a miRNA and a target gene (id or symbol) a line, tab-separated; contextScores.txt, used
 * with context scores, adds the target's context score (the lower, the stronger the targeting;
 * the scores of one miRNA and gene are summed).
 * <p>
 * For a set and a miRNA with targets in the background, the raw p-value is the hypergeometric
 * tail of the number of the set's genes it targets. The empirical p-value is the share of random
 * background sets of the set's size (one per bootstrap, plus the set itself) that score at least
 * as extreme: the number of targets, or with context scores the sum of their negated scores. The
 * empirical p-values are corrected over all sets or per set, and a miRNA is reported with its
 * empirical p-value when that value (corrected, when a correction is asked for) is at most the
 * threshold.
 */
public class MiRNAAnalAlgo {

	public static final String TARGETS_FILE = "targets.txt";
	public static final String CONTEXT_SCORES_FILE = "contextScores.txt";

	private static class Test {
		String miRNA;
		double rawPVal, empPVal, qVal, bPVal, enrichmentFactor;
		Set<String> genes;
	}

	private final String targetsDir;
	private final Species species;
	private final GeneSetsContainer geneSets;
	private final GeneDB geneDB;
	private final int bootstraps, minOverlap, mtcPerClust;
	private final Set<String> bg;
	private final EnrichmentDirection direction;
	private final boolean useContextScores;
	private final MultipleTestingCorrection mtc;
	private final float threshPVal;
	private final List<AlgoOutputListener> listeners = new ArrayList<AlgoOutputListener>();
	private AlgoOutputHandler outputHandler = new AlgoOutputHandler(listeners);
	private final Random random = new Random();
	private AbstractList<EnrichmentResult> results;

	public MiRNAAnalAlgo(String inTargetsDir, Species inSpecies, GeneSetsContainer inGeneSets, GeneDB inGeneDB,
			int inBootstraps, Set<String> inBg, EnrichmentDirection inDirection, int inMinOverlap,
			boolean inUseContextScores, MultipleTestingCorrection inMtc, int inMtcPerClust, float inThreshPVal) {
		targetsDir = inTargetsDir;
		species = inSpecies;
		geneSets = inGeneSets;
		geneDB = inGeneDB;
		bootstraps = inBootstraps;
		bg = inBg;
		direction = inDirection;
		minOverlap = inMinOverlap;
		useContextScores = inUseContextScores;
		mtc = inMtc;
		mtcPerClust = inMtcPerClust;
		threshPVal = inThreshPVal;
	}

	/**
	 * Replaces the handler that passes the progress text to the registered listeners.
	 */
	public void setOutputHandler(AlgoOutputHandler inHandler) {
		outputHandler = inHandler;
	}

	public void registerOutStreamListener(AlgoOutputListener inListener) {
		listeners.add(inListener);
	}

	/**
	 * Computes the results, one per gene set in the sets' order.
	 * @throws IOException when the targets file can't be read.
	 */
	public boolean operate() throws IOException {
		String fileName = targetsDir + (useContextScores ? CONTEXT_SCORES_FILE : TARGETS_FILE);
		outputHandler.fireOutStreamText("Reading the miRNA targets of " + species.getName() + " from " + fileName);
		Map<String, Map<String, Double>> targets = readTargets(fileName);
		String[] universe = bg.toArray(new String[bg.size()]);
		boolean over = direction == EnrichmentDirection.OVER_REPRESENTED;
		ArrayList<ArrayList<Test>> testsPerSet = new ArrayList<ArrayList<Test>>();
		for (int s = 0; s < geneSets.countSets(); s++) {
			Set<String> set = new HashSet<String>(geneSets.getSet(s).getGeneIds());
			set.retainAll(bg);
			int n = set.size();
			ArrayList<String[]> samples = new ArrayList<String[]>();
			for (int b = 0; b < bootstraps; b++) {
				samples.add(sample(universe, n));
			}
			ArrayList<Test> tests = new ArrayList<Test>();
			for (Map.Entry<String, Map<String, Double>> miRNA : targets.entrySet()) {
				Map<String, Double> weights = miRNA.getValue();
				Set<String> hits = new HashSet<String>(set);
				hits.retainAll(weights.keySet());
				int k = hits.size();
				if (weights.isEmpty() || (over && (k == 0 || k < minOverlap))) {
					continue;
				}
				Test t = new Test();
				t.miRNA = miRNA.getKey();
				t.genes = hits;
				int bigN = universe.length, bigK = weights.size();
				t.rawPVal = over ? Hypergeometric.upperTail(bigN, bigK, n, k)
						: 1 - Hypergeometric.upperTail(bigN, bigK, n, k + 1);
				t.enrichmentFactor = n == 0 ? 0 : ((double) k / n) / ((double) bigK / bigN);
				double score = score(hits.toArray(new String[k]), weights);
				int asExtreme = 1;
				for (String[] sample : samples) {
					double score_b = score(sample, weights);
					if (over ? score_b >= score : score_b <= score) {
						asExtreme++;
					}
				}
				t.empPVal = (double) asExtreme / (bootstraps + 1);
				tests.add(t);
			}
			testsPerSet.add(tests);
		}
		ArrayList<Test> all = new ArrayList<Test>();
		for (ArrayList<Test> tests : testsPerSet) {
			if (mtcPerClust == Constants.CORRECTION_PER_GROUP) {
				correct(tests);
			}
			all.addAll(tests);
		}
		if (mtcPerClust != Constants.CORRECTION_PER_GROUP) {
			correct(all);
		}
		ArrayList<EnrichmentResult> res = new ArrayList<EnrichmentResult>();
		for (int s = 0; s < testsPerSet.size(); s++) {
			ArrayList<Test> tests = testsPerSet.get(s);
			tests.sort((a, b) -> a.empPVal != b.empPVal ? Double.compare(a.empPVal, b.empPVal)
					: Double.compare(a.rawPVal, b.rawPVal));
			EnrichmentResult res_s = new EnrichmentResult();
			for (Test t : tests) {
				double pVal = mtc == MultipleTestingCorrection.BONFERRONI_CORRECTION ? t.bPVal
						: mtc == MultipleTestingCorrection.FDR ? t.qVal : t.empPVal;
				if (pVal <= threshPVal) {
					res_s.addEnrichment(t.miRNA, t.rawPVal, t.empPVal, t.qVal, t.bPVal, t.enrichmentFactor, t.genes);
				}
			}
			outputHandler.fireOutStreamText(geneSets.getSet(s).getName() + ": " + res_s.sizeCategories()
					+ " miRNAs of " + tests.size() + " tested");
			res.add(res_s);
		}
		results = res;
		return true;
	}

	public AbstractList<EnrichmentResult> getResults() {
		return results;
	}

	/**
	 * @return each miRNA's targets in the genes db, each with its weight: 1, or with context scores
	 * the negated sum of its scores.
	 */
	private Map<String, Map<String, Double>> readTargets(String inFileName) throws IOException {
		Map<String, Map<String, Double>> res = new LinkedHashMap<String, Map<String, Double>>();
		BufferedReader reader = new BufferedReader(new FileReader(inFileName));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] toks = line.trim().split("\t");
				String geneId = toks.length < (useContextScores ? 3 : 2) ? null : geneDB.getGeneId(toks[1]);
				if (geneId == null) {
					continue;
				}
				Map<String, Double> targets = res.computeIfAbsent(toks[0], m -> new LinkedHashMap<String, Double>());
				if (bg.contains(geneId)) {
					targets.merge(geneId, useContextScores ? -Double.parseDouble(toks[2]) : 1, Double::sum);
				}
			}
		} finally {
			reader.close();
		}
		return res;
	}

	private String[] sample(String[] inUniverse, int inSize) {
		String[] res = inUniverse.clone();
		for (int i = 0; i < inSize; i++) {
			int j = i + random.nextInt(res.length - i);
			String tmp = res[i];
			res[i] = res[j];
			res[j] = tmp;
		}
		return Arrays.copyOf(res, inSize);
	}

	private static double score(String[] inGenes, Map<String, Double> inWeights) {
		double res = 0;
		for (String gene : inGenes) {
			Double w = inWeights.get(gene);
			if (w != null) {
				res += w;
			}
		}
		return res;
	}

	/**
	 * Sets the Bonferroni p-values and the Benjamini-Hochberg q-values of the empirical p-values of
	 * a family of tests.
	 */
	private static void correct(List<Test> inTests) {
		int m = inTests.size();
		Test[] sorted = inTests.toArray(new Test[m]);
		Arrays.sort(sorted, (a, b) -> Double.compare(a.empPVal, b.empPVal));
		double minAbove = 1;
		for (int i = m - 1; i >= 0; i--) {
			minAbove = Math.min(minAbove, sorted[i].empPVal * m / (i + 1));
			sorted[i].qVal = minAbove;
			sorted[i].bPVal = Math.min(1, sorted[i].empPVal * m);
		}
	}
}
