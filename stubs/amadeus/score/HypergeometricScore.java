package amadeus.score;

import amadeus.hitlist.HitList;
import amadeus.kmersTable.KmersTable;

/**
 * Stand-in for the motif finder's enrichment score: the hypergeometric chance that the targets
 * hold at least as many promoters with a hit as they do.
 */
public class HypergeometricScore extends ScoreFunction {
	public ScoreInfo score(KmersTable inTable, HitList inHits) {
		return new ScoreInfo(hyperUpperTail(inTable.numPromoters(), inHits.getBgCoverage(), inTable.numTargets(),
				inHits.getTargetCoverage()));
	}
}
