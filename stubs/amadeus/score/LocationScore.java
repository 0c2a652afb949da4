package amadeus.score;

import amadeus.hitlist.HitList;
import amadeus.kmersTable.KmersTable;

/**
 * Stand-in for the motif finder's localization score: whether the target hits crowd into a part of
 * the analysed range. For each location bin, the binomial chance of at least its hits when hits
 * fall on the bins in proportion to their windows; the least likely bin, corrected for the number
 * of bins, gives the p-value.
 */
public class LocationScore extends ScoreFunction {
	public ScoreInfo score(KmersTable inTable, HitList inHits) {
		KmersTable.LocationDistData windows = inTable.getLocationDistData();
		int nBins = windows.tarBinsCount.length;
		int[] hits = inHits.getLocationBinsCount(nBins, inTable.getBinSize(), 1);
		double best = 1;
		for (int b = 0; b < nBins; b++) {
			double share = windows.tarBinsCount[b] / (double) Math.max(1, windows.tarBinsCountTotal);
			best = Math.min(best, nBins * binomialUpperTail(inHits.getTargetHits(), hits[b], share));
		}
		return new ScoreInfo(Math.min(1, best));
	}
}
