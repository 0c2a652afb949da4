package amadeus.score;

import amadeus.hitlist.Hit;
import amadeus.hitlist.HitList;
import amadeus.ds.IntIterator;
import amadeus.kmersTable.KmersTable;

/**
 * Stand-in for the motif finder's strand bias score: the two-sided binomial chance of so uneven a
 * split of the target hits between the two strands.
 */
public class StrandBiasScore extends ScoreFunction {
	/** The p-value and the strand that holds more of the hits. */
	public static class Info extends ScoreInfo {
		private final String m_winStrand;

		public Info(double inPvalue, String inWinStrand) {
			super(inPvalue);
			m_winStrand = inWinStrand;
		}

		/**
		 * @return "+" or "-".
		 */
		public String getWinStrand() {
			return m_winStrand;
		}
	}

	public ScoreInfo score(KmersTable inTable, HitList inHits) {
		int plus = 0, minus = 0;
		for (IntIterator iter = inHits.iterator(); iter.hasNext();) {
			int h = iter.next();
			if (Hit.getTarFlag(h) == 1) {
				if (Hit.getStrand(h) == 0) {
					plus++;
				} else {
					minus++;
				}
			}
		}
		double p = Math.min(1, 2 * binomialUpperTail(plus + minus, Math.max(plus, minus), 0.5));
		return new Info(p, plus >= minus ? "+" : "-");
	}
}
