package amadeus.score;

/**
 * Stand-in for the motif finder's score functions of all organisms.
 */
public class AdvScoreMgr {
	private final ScoreMgr[] m_mgrs;

	public AdvScoreMgr(ScoreMgr[] inMgrs) {
		m_mgrs = inMgrs;
	}

	public ScoreMgr getScoreMgr(int inOrg) {
		return m_mgrs[inOrg];
	}
}
