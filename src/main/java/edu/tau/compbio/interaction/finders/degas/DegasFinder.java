package edu.tau.compbio.interaction.finders.degas;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

import edu.tau.compbio.expression.algo.SimpleCorrelationAnalysis;
import edu.tau.compbio.interaction.AnnotatedInteractorSet;
import edu.tau.compbio.interaction.AnnotatedInteractorSetList;
import edu.tau.compbio.interaction.InteractionMap;

import expander.ds.StudyWrapper;

/**
 * DEGAS: finds dysregulated pathways, connected subnetworks in which, in all cases but L, at least
 * k genes are dysregulated. A gene is dysregulated in a case when its value there lies beyond the
 * distribution of its values in the controls (a normal tail p-value below the threshold, in the
 * direction asked) and differs from the controls' mean by the dysregulation ratio at least.
 * For each tested k the CUSP heuristic grows a module from each starting point (the genes
 * dysregulated in most cases), each time adding the shortest path from the module that best cuts
 * the cases' shortfall per added node (ties go to the gene best correlated with the module in the
 * cases), and keeps the smallest module. Its p-value is the fraction of randomized networks (the
 * genes permuted over the interactors) in which the search finds a module as small. The modules
 * that pass the p-value threshold are ranked by p-value and then size. Interactors the study does
 * not measure (back nodes) can join a module only to connect it.
 */
public class DegasFinder {
	public enum DysregulationDirection {
		UP, DOWN, EITHER
	}

	public enum DegasAlgorithm {
		CUSP
	}

	public enum RandomizationAlgorithm {
		PERMUTE
	}

	private final String name;
	private final int minK, maxK, kStep, l, randIters, startingPts, maxModules, minModuleSize;
	private final float dysregSigThresh, dysregRatio, pValThresh;
	private final DysregulationDirection direction;
	private final String controlSeries, caseSeries;
	private final boolean allowBackNodes;
	private final Random random = new Random(1);
	private AnnotatedInteractorSetList<AnnotatedInteractorSet> modules;
	// the search's current network, the cases in which each interactor is dysregulated and its
	// study row (-1 for a back node)
	private InteractionMap net;
	private SimpleCorrelationAnalysis corr;
	private int[] cases;
	private BitSet[] dysreg;
	private int[] rows;

	/**
	 * @param inDefaultSeries the series of the conditions that are neither cases nor controls.
	 * @param inAlg the search heuristic; CUSP is the one there is.
	 * @param inRandAlg the randomization of the network; PERMUTE is the one there is.
	 * @param inOpt1 further options, not used by this finder; so are inOpt2, inOpt3 and inOpt4.
	 */
	public DegasFinder(String inName, int inMinK, int inMaxK, int inKStep, int inL, int inRandIters,
			float inDysregSigThresh, float inDysregRatio, DegasAlgorithm inAlg, int inStartingPts,
			DysregulationDirection inDirection, String inDefaultSeries, String inControlSeries, String inCaseSeries,
			int inMaxModules, int inMinModuleSize, float inPValThresh, boolean inAllowBackNodes, boolean inOpt1,
			boolean inOpt2, Object inOpt3, Object inOpt4, RandomizationAlgorithm inRandAlg) {
		name = inName;
		minK = inMinK;
		maxK = inMaxK;
		kStep = Math.max(1, inKStep);
		l = inL;
		randIters = inRandIters;
		dysregSigThresh = inDysregSigThresh;
		dysregRatio = inDysregRatio;
		startingPts = inStartingPts;
		direction = inDirection;
		controlSeries = inControlSeries;
		caseSeries = inCaseSeries;
		maxModules = inMaxModules;
		minModuleSize = inMinModuleSize;
		pValThresh = inPValThresh;
		allowBackNodes = inAllowBackNodes;
	}

	/**
	 * The folder for the finder's files; this finder writes none.
	 */
	public void setWorkingDirPath(String inPath) {
	}

	/**
	 * Finds the modules of the network (which must be reindexed) for the study's case and control
	 * series.
	 */
	public void findModules(InteractionMap inNet, SimpleCorrelationAnalysis inCorr, StudyWrapper inStudy) {
		net = inNet;
		corr = inCorr;
		cases = condInds(inStudy, caseSeries);
		int[] controls = condInds(inStudy, controlSeries);
		int n = net.sizeInteractors();
		dysreg = new BitSet[n];
		rows = new int[n];
		Arrays.fill(rows, -1);
		for (int i = 0; i < n; i++) {
			dysreg[i] = new BitSet();
		}
		for (int row = 0; row < inStudy.sizeProbes(); row++) {
			int node = net.getInteractorIndex(inStudy.getGeneId(row));
			if (node >= 0) {
				rows[node] = rows[node] < 0 ? row : rows[node];
				markDysregulated(inStudy.getDataRow(row), controls, dysreg[node]);
			}
		}
		ArrayList<AnnotatedInteractorSet> found = new ArrayList<AnnotatedInteractorSet>();
		HashSet<List<String>> seen = new HashSet<List<String>>();
		for (int k = minK; k <= maxK; k += kStep) {
			int[] module = cusp(k, Integer.MAX_VALUE);
			if (module == null || module.length < minModuleSize) {
				continue;
			}
			ArrayList<String> ids = new ArrayList<String>();
			for (int node : module) {
				ids.add(net.getInteractorId(node));
			}
			double pVal = randomizedPValue(k, module.length);
			ArrayList<String> key = new ArrayList<String>(ids);
			Collections.sort(key);
			if (pVal <= pValThresh && seen.add(key)) {
				found.add(new AnnotatedInteractorSet(name + " k=" + k, net, ids, pVal));
			}
		}
		found.sort(Comparator.comparingDouble(AnnotatedInteractorSet::getPValue)
				.thenComparingInt(AnnotatedInteractorSet::size));
		modules = new AnnotatedInteractorSetList<AnnotatedInteractorSet>();
		modules.addAll(found.subList(0, Math.min(maxModules, found.size())));
	}

	/**
	 * @return the modules, best first; null before findModules.
	 */
	public AnnotatedInteractorSetList<AnnotatedInteractorSet> getModules() {
		return modules;
	}

	private static int[] condInds(StudyWrapper inStudy, String inSeries) {
		String[] titles = inStudy.getConditionsInSeries(inSeries);
		int[] res = new int[titles.length];
		for (int i = 0; i < res.length; i++) {
			res[i] = inStudy.getConditionIndex(titles[i]);
		}
		return res;
	}

	/**
	 * Sets in outCases the cases in which the probe's values are dysregulated.
	 */
	private void markDysregulated(float[] inVals, int[] inControls, BitSet outCases) {
		double mean = 0, var = 0;
		for (int c : inControls) {
			mean += inVals[c];
		}
		mean /= inControls.length;
		for (int c : inControls) {
			var += (inVals[c] - mean) * (inVals[c] - mean);
		}
		double sd = inControls.length > 1 ? Math.sqrt(var / (inControls.length - 1)) : 0;
		int sides = direction == DysregulationDirection.EITHER ? 2 : 1;
		for (int j = 0; j < cases.length; j++) {
			double x = inVals[cases[j]], z = (x - mean) / sd;
			boolean up = direction != DysregulationDirection.DOWN && x >= mean * dysregRatio
					&& sides * upperTail(z) < dysregSigThresh;
			boolean down = direction != DysregulationDirection.UP && x * dysregRatio <= mean
					&& sides * upperTail(-z) < dysregSigThresh;
			if (up || down) {
				outCases.set(j);
			}
		}
	}

	/**
	 * @return the standard normal upper tail probability (erfc after Numerical Recipes).
	 */
	private static double upperTail(double inZ) {
		double x = Math.abs(inZ) / Math.sqrt(2), t = 1 / (1 + 0.5 * x);
		double erfc = t * Math.exp(-x * x - 1.26551223 + t * (1.00002368 + t * (0.37409196 + t * (0.09678418
				+ t * (-0.18628806 + t * (0.27886807 + t * (-1.13520398 + t * (1.48851587 + t * (-0.82215223
						+ t * 0.17087277)))))))));
		return inZ >= 0 ? erfc / 2 : 1 - erfc / 2;
	}

	/**
	 * @return the fraction of networks with permuted genes in which a module no larger is found.
	 */
	private double randomizedPValue(int inK, int inSize) {
		BitSet[] realDysreg = dysreg;
		int[] realRows = rows;
		int count = 0;
		for (int r = 0; r < randIters; r++) {
			List<Integer> perm = new ArrayList<Integer>();
			for (int i = 0; i < realRows.length; i++) {
				perm.add(i);
			}
			Collections.shuffle(perm, random);
			dysreg = new BitSet[realDysreg.length];
			rows = new int[realRows.length];
			for (int i = 0; i < rows.length; i++) {
				dysreg[i] = realDysreg[perm.get(i)];
				rows[i] = realRows[perm.get(i)];
			}
			if (cusp(inK, inSize + 1) != null) {
				count++;
			}
		}
		dysreg = realDysreg;
		rows = realRows;
		return (double) count / randIters;
	}

	/**
	 * @return the smallest module, under inSizeBound interactors, grown from the starting points;
	 * null when none covers all cases but L.
	 */
	private int[] cusp(int inK, int inSizeBound) {
		Integer[] order = new Integer[dysreg.length];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		Arrays.sort(order, (a, b) -> dysreg[b].cardinality() - dysreg[a].cardinality());
		int[] best = null;
		for (int s = 0; s < Math.min(startingPts, order.length) && dysreg[order[s]].cardinality() > 0; s++) {
			int[] module = grow(order[s], inK, best == null ? inSizeBound : best.length);
			best = module != null ? module : best;
		}
		return best;
	}

	/**
	 * @return the module grown from inSeed, under inSizeBound interactors, or null.
	 */
	private int[] grow(int inSeed, int inK, int inSizeBound) {
		LinkedHashSet<Integer> module = new LinkedHashSet<Integer>();
		int[] counts = new int[cases.length];
		add(inSeed, module, counts);
		int[] dist = new int[dysreg.length], parent = new int[dysreg.length];
		while (shortfall(counts, inK) > 0) {
			// shortest paths from the module
			Arrays.fill(dist, -1);
			ArrayDeque<Integer> queue = new ArrayDeque<Integer>(module);
			for (int node : module) {
				dist[node] = 0;
			}
			int bestNode = -1, lack = shortfall(counts, inK);
			double bestRatio = 0, bestCorr = 0;
			while (!queue.isEmpty()) {
				int u = queue.poll();
				for (int v : net.getNeighbourIndices(u)) {
					if (dist[v] >= 0 || (!allowBackNodes && rows[v] < 0) || module.size() + dist[u] + 1 >= inSizeBound) {
						continue;
					}
					dist[v] = dist[u] + 1;
					parent[v] = u;
					queue.add(v);
					// a path that ends in a gene dysregulated nowhere does no better than its start
					if (dysreg[v].isEmpty()) {
						continue;
					}
					int[] newCounts = counts.clone();
					for (int w = v; dist[w] > 0; w = parent[w]) {
						for (int c = dysreg[w].nextSetBit(0); c >= 0; c = dysreg[w].nextSetBit(c + 1)) {
							newCounts[c]++;
						}
					}
					double ratio = (double) (lack - shortfall(newCounts, inK)) / dist[v];
					if (ratio > 0 && ratio >= bestRatio) {
						double c = correlation(v, module);
						if (ratio > bestRatio || c > bestCorr) {
							bestNode = v;
							bestRatio = ratio;
							bestCorr = c;
						}
					}
				}
			}
			if (bestNode < 0) {
				return null;
			}
			for (int w = bestNode; dist[w] > 0; w = parent[w]) {
				add(w, module, counts);
			}
		}
		return module.stream().mapToInt(Integer::intValue).toArray();
	}

	private void add(int inNode, LinkedHashSet<Integer> outModule, int[] outCounts) {
		outModule.add(inNode);
		for (int c = dysreg[inNode].nextSetBit(0); c >= 0; c = dysreg[inNode].nextSetBit(c + 1)) {
			outCounts[c]++;
		}
	}

	/**
	 * @return how many dysregulated genes the cases lack for k, leaving out the L cases that lack
	 * most.
	 */
	private int shortfall(int[] inCounts, int inK) {
		int[] lacks = new int[inCounts.length];
		for (int i = 0; i < lacks.length; i++) {
			lacks[i] = Math.max(0, inK - inCounts[i]);
		}
		Arrays.sort(lacks);
		int res = 0;
		for (int i = 0; i < lacks.length - l; i++) {
			res += lacks[i];
		}
		return res;
	}

	/**
	 * @return the mean correlation in the cases of the interactor's profile with the module's.
	 */
	private double correlation(int inNode, LinkedHashSet<Integer> inModule) {
		double sum = 0;
		int n = 0;
		for (int node : inModule) {
			if (rows[inNode] >= 0 && rows[node] >= 0) {
				sum += corr.getCorrelation(rows[inNode], rows[node], cases);
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}
}
