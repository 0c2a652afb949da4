package main_scripts;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import math_utils.ExpressionMatrix;

/**
 * Stands in for main_scripts.DICER_main of the outside DICER library, which can't be had here. It
 * compares one class of conditions with the other conditions: for each gene pair, the Pearson
 * correlation in the class and in the rest, and the difference of their Fisher z-transforms. The
 * pairs whose correlation differs significantly (Bonferroni-corrected two-sided p below 0.05) link
 * their genes into clusters: up where the correlation is higher in the class, down where it is
 * lower. A module joins the genes linked by either; a meta-cluster names the clusters of a module.
 */
public class DICER_main {
	private static final double ALPHA = 0.05;

	private final ExpressionMatrix matrix;
	/** Per column: 1 in the class, 2 in another class, 0 in none. */
	private final int[] colClass;
	private List<List<String>> upClusters;
	private List<List<String>> downClusters;
	private List<List<String>> modules;
	private List<List<String>> metaClusters;

	/**
	 * @param inClassBorders the first and last column of each class, in turn.
	 * @param inClassId the index of the class compared with the rest; the first class when it names
	 *            none.
	 */
	public DICER_main(ExpressionMatrix inMatrix, int[] inClassBorders, String[] inClassNames, int inClassId) {
		matrix = inMatrix;
		colClass = new int[inMatrix.getColHeader().length];
		int cls = inClassId >= 0 && inClassId < inClassNames.length ? inClassId : 0;
		for (int k = 0; k < inClassNames.length; k++) {
			for (int col = inClassBorders[2 * k]; col <= inClassBorders[2 * k + 1]; col++) {
				colClass[col] = k == cls ? 1 : 2;
			}
		}
	}

	/**
	 * @param inClassFile one condition a line: its title, a tab and its class ID (an integer).
	 * @param inClassId the ID of the class compared with the other conditions of the file.
	 */
	public DICER_main(ExpressionMatrix inMatrix, String inClassFile, int inClassId) {
		matrix = inMatrix;
		List<String> titles = Arrays.asList(inMatrix.getColHeader());
		colClass = new int[titles.size()];
		try (BufferedReader reader = new BufferedReader(new FileReader(inClassFile))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] toks = line.split("\t");
				int col = titles.indexOf(toks[0].trim());
				if (col >= 0 && toks.length > 1) {
					colClass[col] = Integer.parseInt(toks[1].trim()) == inClassId ? 1 : 2;
				}
			}
		} catch (IOException | NumberFormatException e) {
			throw new IllegalArgumentException("Failed reading the classes file " + inClassFile + ": " + e.getMessage());
		}
		if (count(1) == 0) {
			throw new IllegalArgumentException("Class ID " + inClassId + " is not in the classes file " + inClassFile);
		}
	}

	private int count(int inClass) {
		int res = 0;
		for (int c : colClass) {
			res += c == inClass ? 1 : 0;
		}
		return res;
	}

	/**
	 * @param inVerbose whether to print how many pairs differ to standard output.
	 * @param inUnused not used by this stand-in.
	 */
	public void runAlgo(boolean inVerbose, boolean inUnused) {
		int nIn = count(1);
		int nOut = count(2);
		if (nIn < 4 || nOut < 4) {
			throw new IllegalArgumentException("DICER needs at least 4 conditions in the class and 4 in the rest");
		}
		float[][] data = matrix.getData();
		int n = data.length;
		double[][] zIn = new double[n][];
		double[][] zOut = new double[n][];
		for (int g = 0; g < n; g++) {
			zIn[g] = standardize(data[g], 1);
			zOut[g] = standardize(data[g], 2);
		}
		double se = Math.sqrt(1.0 / (nIn - 3) + 1.0 / (nOut - 3));
		double zCrit = criticalZ(ALPHA / Math.max(1, n * (n - 1) / 2.0));
		int[] up = new int[n];
		int[] down = new int[n];
		int[] all = new int[n];
		for (int g = 0; g < n; g++) {
			up[g] = down[g] = all[g] = g;
		}
		int pairs = 0;
		for (int i = 0; i < n; i++) {
			for (int j = i + 1; zIn[i] != null && zOut[i] != null && j < n; j++) {
				if (zIn[j] == null || zOut[j] == null) {
					continue;
				}
				double z = (atanh(dot(zIn[i], zIn[j])) - atanh(dot(zOut[i], zOut[j]))) / se;
				if (Math.abs(z) > zCrit) {
					union(z > 0 ? up : down, i, j);
					union(all, i, j);
					pairs++;
				}
			}
		}
		upClusters = clusters(up);
		downClusters = clusters(down);
		modules = clusters(all);
		metaClusters = new ArrayList<List<String>>();
		for (List<String> module : modules) {
			List<String> names = new ArrayList<String>();
			addNames(names, "Up ", upClusters, module);
			addNames(names, "Down ", downClusters, module);
			metaClusters.add(names);
		}
		if (inVerbose) {
			System.out.println("DICER: " + pairs + " gene pairs differ in correlation between the class (" + nIn
					+ " conditions) and the rest (" + nOut + ")");
		}
	}

	private static void addNames(List<String> inNames, String inPrefix, List<List<String>> inClusters,
			List<String> inModule) {
		for (int k = 0; k < inClusters.size(); k++) {
			if (inModule.contains(inClusters.get(k).get(0))) {
				inNames.add(inPrefix + (k + 1));
			}
		}
	}

	/**
	 * @return the row's values in the class's columns, centred and scaled to unit length, so that
	 *         the dot product of two is their correlation; null when they vary not or are missing.
	 */
	private double[] standardize(float[] inRow, int inClass) {
		double[] res = new double[count(inClass)];
		double mean = 0;
		for (int col = 0, k = 0; col < inRow.length; col++) {
			if (colClass[col] == inClass) {
				res[k++] = inRow[col];
				mean += inRow[col] / (double) res.length;
			}
		}
		double len = 0;
		for (int k = 0; k < res.length; k++) {
			res[k] -= mean;
			len += res[k] * res[k];
		}
		if (!(len > 0)) {
			return null;
		}
		for (int k = 0; k < res.length; k++) {
			res[k] /= Math.sqrt(len);
		}
		return res;
	}

	private static double dot(double[] inA, double[] inB) {
		double res = 0;
		for (int k = 0; k < inA.length; k++) {
			res += inA[k] * inB[k];
		}
		return res;
	}

	private static double atanh(double inR) {
		double r = Math.max(-0.999999, Math.min(0.999999, inR));
		return 0.5 * Math.log((1 + r) / (1 - r));
	}

	/**
	 * @return the z beyond which a standard normal's two-sided p is below inAlpha.
	 */
	private static double criticalZ(double inAlpha) {
		double lo = 0;
		double hi = 40;
		for (int i = 0; i < 60; i++) {
			double mid = (lo + hi) / 2;
			if (erfc(mid / Math.sqrt(2)) > inAlpha) {
				lo = mid;
			} else {
				hi = mid;
			}
		}
		return hi;
	}

	/**
	 * The complementary error function by its Chebyshev approximation (relative error below 1.2e-7).
	 */
	private static double erfc(double inX) {
		double t = 1 / (1 + 0.5 * Math.abs(inX));
		double res = t * Math.exp(-inX * inX - 1.26551223 + t * (1.00002368 + t * (0.37409196 + t * (0.09678418
				+ t * (-0.18628806 + t * (0.27886807 + t * (-1.13520398 + t * (1.48851587 + t * (-0.82215223
						+ t * 0.17087277)))))))));
		return inX >= 0 ? res : 2 - res;
	}

	private static int root(int[] inParent, int inG) {
		while (inParent[inG] != inG) {
			inG = inParent[inG] = inParent[inParent[inG]];
		}
		return inG;
	}

	private static void union(int[] inParent, int inA, int inB) {
		inParent[root(inParent, inA)] = root(inParent, inB);
	}

	/**
	 * @return the genes linked together, two or more a cluster, the largest first.
	 */
	private List<List<String>> clusters(int[] inParent) {
		Map<Integer, List<String>> byRoot = new LinkedHashMap<Integer, List<String>>();
		for (int g = 0; g < inParent.length; g++) {
			byRoot.computeIfAbsent(root(inParent, g), k -> new ArrayList<String>()).add(matrix.getGeneIds().get(g));
		}
		List<List<String>> res = new ArrayList<List<String>>();
		for (List<String> cluster : byRoot.values()) {
			if (cluster.size() > 1) {
				res.add(cluster);
			}
		}
		res.sort((a, b) -> b.size() - a.size());
		return res;
	}

	public List<List<String>> getDownCorrelatedClusters() {
		return downClusters;
	}

	public List<List<String>> getUpCorrelatedClusters() {
		return upClusters;
	}

	public List<List<String>> getModules() {
		return modules;
	}

	public List<List<String>> getMetaClusters() {
		return metaClusters;
	}
}
