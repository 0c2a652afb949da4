package amadeus.score;

/**
 * Stand-in for the motif finder's scores of a motif in all organisms; its p-value is the best of
 * theirs.
 */
public class AdvScoreSugg {
	private final ScoreSugg[] m_suggs;
	private final AdvScoreMgr m_mgr;

	/**
	 * @param inSuggs per organism, null where the motif has no scores.
	 */
	public AdvScoreSugg(ScoreSugg[] inSuggs, AdvScoreMgr inMgr) {
		m_suggs = inSuggs;
		m_mgr = inMgr;
	}

	public ScoreSugg getScoreSugg(int inOrg) {
		return m_suggs[inOrg];
	}

	public int getNumOrganisms() {
		return m_suggs.length;
	}

	public AdvScoreMgr getAdvScoreMgr() {
		return m_mgr;
	}

	public double getPval() {
		double res = 1;
		for (ScoreSugg sugg : m_suggs) {
			if (sugg != null) {
				res = Math.min(res, sugg.getPval());
			}
		}
		return res;
	}
}
