package amadeus.score;

import amadeus.hitlist.HitList;
import amadeus.kmersTable.KmersTable;

/**
 * Stand-in for the motif finder's chromosomal preference score: whether the hit targets crowd on
 * one side of a chromosome. The stand-in reads no chromosome positions, so it does not compute it.
 */
public class ChromPrefScore extends ScoreFunction {
	/** The p-value and the chromosome and side the hits prefer. */
	public static class Info extends ScoreInfo {
		private final String m_winChrom, m_winSide;

		public Info(double inPvalue, String inWinChrom, String inWinSide) {
			super(inPvalue);
			m_winChrom = inWinChrom;
			m_winSide = inWinSide;
		}

		public String getWinChrom() {
			return m_winChrom;
		}

		public String getWinSide() {
			return m_winSide;
		}
	}

	/**
	 * @param inChromPositions the promoters' chromosome positions; none are read here.
	 */
	public ChromPrefScore(int[] inChromPositions) {
	}

	public ScoreInfo score(KmersTable inTable, HitList inHits) {
		return null;
	}
}
