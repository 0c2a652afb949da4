package edu.tau.compbio.pathway;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import edu.tau.compbio.stat.Hypergeometric;
import edu.tau.compbio.stat.MultipleTestingCorrection;

import expander.util.Constants;

/**
 * Tests each gene set for categories that hold more of its genes than chance would give
 * (hypergeometric test over the background genes that are annotated), corrects the p-values for
 * multiple testing over all sets or per set, and keeps the categories at or below the threshold.
 */
public class SimpleEnrichmentAnalysis {

	private static class Test {
		int set;
		String cat;
		double rawPVal, qVal, bPVal, enrichmentFactor;
		Set<String> genes;
	}

	/**
	 * @param inMtcPerClust Constants.CORRECTION_PER_GROUP to correct within each set,
	 * CORRECTION_ALL_GROUPS over all sets.
	 * @return one result per set, in the sets' order.
	 */
	public AbstractList<EnrichmentResult> computeEnrichments(ArrayList<Collection<String>> inSets,
			HashSet<String> inBg, SimpleAnnotationDB inAnnots, float inThresh, int inMinOverlap,
			MultipleTestingCorrection inMtc, int inMtcPerClust) {
		Set<String> universe = new HashSet<String>(inBg);
		universe.retainAll(inAnnots.getAllGenes());
		int bigN = universe.size();
		ArrayList<ArrayList<Test>> testsPerSet = new ArrayList<ArrayList<Test>>();
		for (int s = 0; s < inSets.size(); s++) {
			Set<String> set = new HashSet<String>(inSets.get(s));
			set.retainAll(universe);
			ArrayList<Test> tests = new ArrayList<Test>();
			for (String cat : inAnnots.getCategories()) {
				Set<String> catGenes = new HashSet<String>(inAnnots.getGenes(cat));
				catGenes.retainAll(universe);
				Set<String> hits = new HashSet<String>(catGenes);
				hits.retainAll(set);
				if (hits.isEmpty() || hits.size() < inMinOverlap) {
					continue;
				}
				Test t = new Test();
				t.set = s;
				t.cat = cat;
				t.genes = hits;
				t.rawPVal = Hypergeometric.upperTail(bigN, catGenes.size(), set.size(), hits.size());
				t.enrichmentFactor = ((double) hits.size() / set.size()) / ((double) catGenes.size() / bigN);
				tests.add(t);
			}
			testsPerSet.add(tests);
		}
		if (inMtcPerClust == Constants.CORRECTION_PER_GROUP) {
			for (ArrayList<Test> tests : testsPerSet) {
				correct(tests);
			}
		} else {
			ArrayList<Test> all = new ArrayList<Test>();
			for (ArrayList<Test> tests : testsPerSet) {
				all.addAll(tests);
			}
			correct(all);
		}
		ArrayList<EnrichmentResult> res = new ArrayList<EnrichmentResult>();
		for (ArrayList<Test> tests : testsPerSet) {
			EnrichmentResult res_i = new EnrichmentResult();
			tests.sort((a, b) -> Double.compare(a.rawPVal, b.rawPVal));
			for (Test t : tests) {
				double pVal = inMtc == MultipleTestingCorrection.BONFERRONI_CORRECTION ? t.bPVal
						: inMtc == MultipleTestingCorrection.FDR ? t.qVal : t.rawPVal;
				if (pVal <= inThresh) {
					res_i.addEnrichment(t.cat, t.rawPVal, pVal, t.qVal, t.bPVal, t.enrichmentFactor, t.genes);
				}
			}
			res.add(res_i);
		}
		return res;
	}

	/**
	 * Sets the Bonferroni p-values and the Benjamini-Hochberg q-values of a family of tests.
	 */
	private static void correct(ArrayList<Test> inTests) {
		int m = inTests.size();
		Test[] sorted = inTests.toArray(new Test[m]);
		Arrays.sort(sorted, (a, b) -> Double.compare(a.rawPVal, b.rawPVal));
		double minAbove = 1;
		for (int i = m - 1; i >= 0; i--) {
			minAbove = Math.min(minAbove, sorted[i].rawPVal * m / (i + 1));
			sorted[i].qVal = minAbove;
			sorted[i].bPVal = Math.min(1, sorted[i].rawPVal * m);
		}
	}
}
