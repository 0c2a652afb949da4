package amadeus.score;

import amadeus.hitlist.Hit;
import amadeus.hitlist.HitList;
import amadeus.ds.IntIterator;
import amadeus.kmersTable.KmersTable;

/**
 * Stand-in for the motif finder's binned enrichment score. Promoters are binned by GC content and
 * length, so that a motif is not called enriched only because the targets are GC rich or long:
 * the number of targets with a hit is compared with its distribution when, in each bin
 * separately, the hits fall on the promoters by chance (a sum of hypergeometrics).
 */
public class BinnedHypergeometricScore extends ScoreFunction {
	public ScoreInfo score(KmersTable inTable, HitList inHits) {
		int nBins = inTable.numGroups();
		int[] all = new int[nBins], tars = new int[nBins], hit = new int[nBins];
		for (int p = 0; p < inTable.numPromoters(); p++) {
			all[inTable.getGroup(p)]++;
			tars[inTable.getGroup(p)] += inTable.isTarget(p) ? 1 : 0;
		}
		int observed = 0, prev = -1;
		for (IntIterator iter = inHits.iterator(); iter.hasNext();) {
			int h = iter.next(), p = Hit.getPromoterIdx(h);
			if (p != prev) {
				hit[inTable.getGroup(p)]++;
				observed += Hit.getTarFlag(h);
			}
			prev = p;
		}
		double[] dist = { 1 };
		for (int b = 0; b < nBins; b++) {
			double[] next = new double[dist.length + tars[b]];
			for (int i = 0; i < dist.length; i++) {
				for (int j = 0; j <= tars[b]; j++) {
					next[i + j] += dist[i] * hyperPmf(all[b], hit[b], tars[b], j);
				}
			}
			dist = next;
		}
		double res = 0;
		for (int i = observed; i < dist.length; i++) {
			res += dist[i];
		}
		return new ScoreInfo(Math.min(1, res));
	}
}
