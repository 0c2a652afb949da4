package edu.tau.compbio.algorithm;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import edu.tau.compbio.ds.GseaItem;

import expander.ds.PreprocGEData;

/**
 * Gene set enrichment analysis. The genes are ranked by falling score, and each gene set gets the
 * weighted running-sum enrichment score (ES) of its genes along the ranking: a hit adds its
 * |score|^p share of the set's total, a miss takes away an equal share of the misses; the ES is
 * the largest deviation from zero. Permuted class labels (or, for ranks without labels, random
 * gene sets of the same size) give each set a null distribution, from which come its normalized
 * score (NES), its nominal p-value and its FDR q-value.
 */
public class GSEA {
	private boolean memTrace = false;

	public void setMemTrace(boolean inMemTrace) {
		memTrace = inMemTrace;
	}

	/**
	 * @param inSets the gene sets; inUrls and inSetNames hold the link and name of each, in the same
	 * order.
	 * @return a result for each set with genes in the ranking, by falling NES, then falling ES.
	 */
	public ArrayList<GseaItem> analyze(RankProvider inRp, ArrayList<Set<String>> inSets, ArrayList<String> inUrls,
			ArrayList<String> inSetNames, int inPower, int inNperms) throws IOException {
		Ranking obs = new Ranking(inRp.getRanks());
		ArrayList<Integer> used = new ArrayList<Integer>();
		ArrayList<int[]> hits = new ArrayList<int[]>();
		for (int i = 0; i < inSets.size(); i++) {
			int[] pos = obs.positions(inSets.get(i));
			if (pos.length > 0) {
				used.add(i);
				hits.add(pos);
			}
		}
		int n = used.size();
		double[] es = new double[n];
		double[][] nullEs = new double[n][inNperms];
		for (int s = 0; s < n; s++) {
			es[s] = obs.es(hits.get(s), inPower);
		}
		Random rnd = new Random();
		for (int k = 0; k < inNperms; k++) {
			HashMap<String, Double> permRanks = inRp.permute(rnd);
			Ranking perm = permRanks == null ? null : new Ranking(permRanks);
			for (int s = 0; s < n; s++) {
				nullEs[s][k] = perm == null ? obs.es(obs.randomPositions(hits.get(s).length, rnd), inPower)
						: perm.es(perm.positions(inSets.get(used.get(s))), inPower);
			}
		}
		// Each ES, observed or null, is divided by the mean size of its set's null scores of the
		// same sign.
		double[] nes = new double[n];
		double[] pVals = new double[n];
		double[] nullNes = new double[n * inNperms];
		for (int s = 0; s < n; s++) {
			double posSum = 0, negSum = 0;
			int posCnt = 0, negCnt = 0, posBeyond = 0, negBeyond = 0;
			for (double v : nullEs[s]) {
				if (v >= 0) {
					posSum += v;
					posCnt++;
					posBeyond += v >= es[s] ? 1 : 0;
				} else {
					negSum -= v;
					negCnt++;
					negBeyond += v <= es[s] ? 1 : 0;
				}
			}
			double posMean = posSum / posCnt, negMean = negSum / negCnt;
			nes[s] = es[s] / (es[s] >= 0 ? posMean : negMean);
			pVals[s] = es[s] >= 0 ? (double) posBeyond / posCnt : (double) negBeyond / negCnt;
			for (int k = 0; k < inNperms; k++) {
				nullNes[s * inNperms + k] = nullEs[s][k] / (nullEs[s][k] >= 0 ? posMean : negMean);
			}
		}
		ArrayList<GseaItem> res = new ArrayList<GseaItem>();
		for (int s = 0; s < n; s++) {
			boolean up = es[s] >= 0;
			double fdr = Math.min(1, fraction(nullNes, nes[s], up) / fraction(nes, nes[s], up));
			int i = used.get(s);
			res.add(new GseaItem(inSetNames.get(i), inUrls.get(i), hits.get(s).length, es[s], nes[s], pVals[s], fdr));
		}
		res.sort(Comparator.comparingDouble(GseaItem::getNES).thenComparingDouble(GseaItem::getES).reversed());
		if (memTrace) {
			Runtime rt = Runtime.getRuntime();
			System.out.println("GSEA memory in use: " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB");
		}
		return res;
	}

	/**
	 * @return among the values of the same sign, the fraction at or beyond inX (NaN when none).
	 */
	private static double fraction(double[] inVals, double inX, boolean inUp) {
		int same = 0, beyond = 0;
		for (double v : inVals) {
			if (inUp ? v >= 0 : v < 0) {
				same++;
				beyond += (inUp ? v >= inX : v <= inX) ? 1 : 0;
			}
		}
		return (double) beyond / same;
	}

	private static int[] toArray(TreeSet<Integer> inSet) {
		return inSet.stream().mapToInt(Integer::intValue).toArray();
	}

	/**
	 * The genes by falling score (ties by id), without those whose score is not a number.
	 */
	private static class Ranking {
		private final String[] genes;
		private final double[] scores;
		private final HashMap<String, Integer> index = new HashMap<String, Integer>();

		Ranking(Map<String, Double> inRanks) {
			ArrayList<Map.Entry<String, Double>> entries = new ArrayList<Map.Entry<String, Double>>();
			for (Map.Entry<String, Double> e : inRanks.entrySet()) {
				if (e.getValue() != null && !e.getValue().isNaN()) {
					entries.add(e);
				}
			}
			entries.sort(Map.Entry.<String, Double> comparingByValue().reversed()
					.thenComparing(Map.Entry.comparingByKey()));
			genes = new String[entries.size()];
			scores = new double[entries.size()];
			for (int i = 0; i < genes.length; i++) {
				genes[i] = entries.get(i).getKey();
				scores[i] = entries.get(i).getValue();
				index.put(genes[i], i);
			}
		}

		int[] positions(Collection<String> inSet) {
			TreeSet<Integer> res = new TreeSet<Integer>();
			for (String gene : inSet) {
				Integer pos = index.get(gene);
				if (pos != null) {
					res.add(pos);
				}
			}
			return toArray(res);
		}

		int[] randomPositions(int inSize, Random inRnd) {
			TreeSet<Integer> res = new TreeSet<Integer>();
			while (res.size() < inSize) {
				res.add(inRnd.nextInt(genes.length));
			}
			return toArray(res);
		}

		/**
		 * @param inPos the set's positions in the ranking, ascending.
		 */
		double es(int[] inPos, int inPower) {
			double total = 0;
			for (int pos : inPos) {
				total += Math.pow(Math.abs(scores[pos]), inPower);
			}
			double missStep = genes.length > inPos.length ? 1.0 / (genes.length - inPos.length) : 0;
			double hitSum = 0, max = 0, min = 0;
			for (int k = 0; k < inPos.length; k++) {
				// inPos[k] - k genes before the k-th hit are misses: the sum is lowest just before it
				// and highest just after it.
				double misses = (inPos[k] - k) * missStep;
				min = Math.min(min, hitSum - misses);
				hitSum += total > 0 ? Math.pow(Math.abs(scores[inPos[k]]), inPower) / total : 1.0 / inPos.length;
				max = Math.max(max, hitSum - misses);
			}
			return max >= -min ? max : min;
		}
	}

	/**
	 * Scores the genes to rank.
	 */
	public interface RankProvider {
		/**
		 * @return each gene's score, by id.
		 */
		HashMap<String, Double> getRanks() throws IOException;

		/**
		 * @return the scores under randomly permuted class labels, or null when the scores have no
		 * labels (random gene sets are drawn then).
		 */
		HashMap<String, Double> permute(Random inRnd);
	}

	/**
	 * Scores as they are given: ranks holds each gene's score.
	 */
	public static class SimpleRankProvider implements RankProvider {
		public HashMap<String, Double> ranks = new HashMap<String, Double>();

		public HashMap<String, Double> getRanks() throws IOException {
			return ranks;
		}

		public HashMap<String, Double> permute(Random inRnd) {
			return null;
		}
	}

	/**
	 * A ranked list, given or read from a file of a gene id and its score a line (a line without a
	 * score, such as a header, is skipped).
	 */
	public static class PreRankedListRankProvider extends SimpleRankProvider {
		private String file;

		public PreRankedListRankProvider(HashMap<String, Double> inRanks) {
			ranks = inRanks;
		}

		public PreRankedListRankProvider(String inRanksFile) {
			file = inRanksFile;
		}

		public HashMap<String, Double> getRanks() throws IOException {
			if (file != null && ranks.isEmpty()) {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						String[] toks = line.trim().split("\\s+");
						try {
							ranks.put(toks[0], Double.parseDouble(toks[1]));
						} catch (RuntimeException e) {
							continue;
						}
					}
				} finally {
					reader.close();
				}
			}
			return ranks;
		}
	}

	/**
	 * Scores each probe of a study from its values in two classes of conditions, class 0 (the
	 * first label met) against class 1; label i belongs to condition i.
	 */
	public static abstract class ClassRankProvider extends SimpleRankProvider {
		private final PreprocGEData study;
		private final int[] labels;

		ClassRankProvider(PreprocGEData inStudy, int[] inLabels) {
			study = inStudy;
			labels = inLabels;
		}

		public HashMap<String, Double> getRanks() throws IOException {
			if (labels.length != study.sizeConditions()) {
				throw new IOException(labels.length + " phenotype labels for " + study.sizeConditions() + " conditions");
			}
			ranks = score(labels);
			return ranks;
		}

		public HashMap<String, Double> permute(Random inRnd) {
			int[] perm = labels.clone();
			for (int i = perm.length - 1; i > 0; i--) {
				int j = inRnd.nextInt(i + 1);
				int tmp = perm[i];
				perm[i] = perm[j];
				perm[j] = tmp;
			}
			return score(perm);
		}

		private HashMap<String, Double> score(int[] inLabels) {
			HashMap<String, Double> res = new HashMap<String, Double>();
			for (int i = 0; i < study.sizeProbes(); i++) {
				res.put(study.getProbeId(i), score(study.getDataRow(i), inLabels));
			}
			return res;
		}

		abstract double score(float[] inVals, int[] inLabels);

		/**
		 * @return the mean and the standard deviation (at least a fifth of the mean's size) of the
		 * class's values that are numbers.
		 */
		static double[] stats(float[] inVals, int[] inLabels, int inClass) {
			double sum = 0, sq = 0;
			int n = 0;
			for (int i = 0; i < inVals.length; i++) {
				if (inLabels[i] == inClass && !Float.isNaN(inVals[i])) {
					sum += inVals[i];
					sq += inVals[i] * inVals[i];
					n++;
				}
			}
			double mean = sum / n;
			double sd = Math.sqrt(Math.max(0, (sq - n * mean * mean) / (n - 1)));
			return new double[] { mean, Math.max(sd, 0.2 * Math.abs(mean)) };
		}
	}

	/**
	 * Pearson correlation of the values with the label numbers.
	 */
	public static class PhenCorrRankProvider extends ClassRankProvider {
		public PhenCorrRankProvider(PreprocGEData inStudy, int[] inLabels) {
			super(inStudy, inLabels);
		}

		double score(float[] inVals, int[] inLabels) {
			double sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
			int n = 0;
			for (int i = 0; i < inVals.length; i++) {
				if (!Float.isNaN(inVals[i])) {
					sx += inVals[i];
					sy += inLabels[i];
					sxx += inVals[i] * inVals[i];
					syy += inLabels[i] * inLabels[i];
					sxy += inVals[i] * inLabels[i];
					n++;
				}
			}
			return (sxy - sx * sy / n) / Math.sqrt((sxx - sx * sx / n) * (syy - sy * sy / n));
		}
	}

	/**
	 * (mean0 - mean1) / (sd0 + sd1).
	 */
	public static class SignalToNoiseRankProvider extends ClassRankProvider {
		public SignalToNoiseRankProvider(PreprocGEData inStudy, int[] inLabels) {
			super(inStudy, inLabels);
		}

		double score(float[] inVals, int[] inLabels) {
			double[] c0 = stats(inVals, inLabels, 0), c1 = stats(inVals, inLabels, 1);
			return (c0[0] - c1[0]) / (c0[1] + c1[1]);
		}
	}

	/**
	 * mean0 - mean1.
	 */
	public static class ClassDiffRankProvider extends ClassRankProvider {
		public ClassDiffRankProvider(PreprocGEData inStudy, int[] inLabels) {
			super(inStudy, inLabels);
		}

		double score(float[] inVals, int[] inLabels) {
			return stats(inVals, inLabels, 0)[0] - stats(inVals, inLabels, 1)[0];
		}
	}

	/**
	 * log2(mean0 / mean1).
	 */
	public static class ClassLogRatioRankProvider extends ClassRankProvider {
		public ClassLogRatioRankProvider(PreprocGEData inStudy, int[] inLabels) {
			super(inStudy, inLabels);
		}

		double score(float[] inVals, int[] inLabels) {
			return Math.log(stats(inVals, inLabels, 0)[0] / stats(inVals, inLabels, 1)[0]) / Math.log(2);
		}
	}

	/**
	 * mean0 / mean1.
	 */
	public static class ClassRatioRankProvider extends ClassRankProvider {
		public ClassRatioRankProvider(PreprocGEData inStudy, int[] inLabels) {
			super(inStudy, inLabels);
		}

		double score(float[] inVals, int[] inLabels) {
			return stats(inVals, inLabels, 0)[0] / stats(inVals, inLabels, 1)[0];
		}
	}
}
