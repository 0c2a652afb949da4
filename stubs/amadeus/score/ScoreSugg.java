package amadeus.score;

import amadeus.hitlist.HitList;

/**
 * Stand-in for the motif finder's scores of a motif in an organism: its hit list and, for each set
 * score function in id order, the function's result. The p-value is that of the active functions.
 */
public class ScoreSugg {
	private final HitList m_hitList;
	private final int[] m_funcIds;
	private final ScoreInfo[] m_infos;
	private final double m_pval;

	public ScoreSugg(HitList inHitList, int[] inFuncIds, ScoreInfo[] inInfos, double inPval) {
		m_hitList = inHitList;
		m_funcIds = inFuncIds;
		m_infos = inInfos;
		m_pval = inPval;
	}

	public HitList getHitList() {
		return m_hitList;
	}

	public double getPval() {
		return m_pval;
	}

	public int getScoreFuncId(int inScoreIdx) {
		return m_funcIds[inScoreIdx];
	}

	public double getScore(int inScoreIdx) {
		return m_infos[inScoreIdx].getPvalue();
	}

	public ScoreInfo getScoreInfoByScoreId(int inScoreIdx) {
		return m_infos[inScoreIdx];
	}

	/**
	 * @return null when the function was not computed.
	 */
	public ScoreInfo getScoreInfoByFuncId(int inFuncId) {
		for (int i = 0; i < m_funcIds.length; i++) {
			if (m_funcIds[i] == inFuncId) {
				return m_infos[i];
			}
		}
		return null;
	}
}
