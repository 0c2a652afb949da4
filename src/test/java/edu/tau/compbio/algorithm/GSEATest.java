/*
 * Checks GSEA's enrichment scores on five genes ranked 5 down to 1, for a top set, a bottom set
 * and a set with no ranked gene.
 */
package edu.tau.compbio.algorithm;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import edu.tau.compbio.ds.GseaItem;

public class GSEATest {

	@Test
	public void hitsWeighByScorePowerAndBottomSetsScoreNegative() throws Exception {
		HashMap<String, Double> ranks = new HashMap<String, Double>();
		String[] genes = { "a", "b", "c", "d", "e" };
		for (int i = 0; i < genes.length; i++) {
			ranks.put(genes[i], 5.0 - i);
		}
		ArrayList<Set<String>> sets = new ArrayList<Set<String>>(List.of(Set.of("a", "d"), Set.of("e"), Set.of("x")));
		ArrayList<String> names = new ArrayList<String>(List.of("top", "bottom", "unranked"));
		// p = 1: a takes 5/7 of the hits' weight, so the sum peaks at 5/7 after a
		ArrayList<GseaItem> res = new GSEA().analyze(new GSEA.PreRankedListRankProvider(ranks), sets, names, names, 1, 0);
		// The set without a ranked gene gives no result.
		assertEquals(2, res.size());
		assertEquals("top", res.get(0).getName());
		assertEquals(5.0 / 7, res.get(0).getES(), 1e-9);
		// e is last, so the four misses (each -1/4) bring the sum to -1 before the hit.
		assertEquals(-1, res.get(1).getES(), 1e-9);
		// p = 0: every hit weighs the same
		res = new GSEA().analyze(new GSEA.PreRankedListRankProvider(ranks), sets, names, names, 0, 0);
		// a and d weigh 1/2 each: 0.5 after a, then -1/6, 1/3 and 0, so the peak is 0.5.
		assertEquals(0.5, res.get(0).getES(), 1e-9);
	}
}
