package amadeus.score;

/**
 * Stand-in for the motif finder's score functions of an organism: which of them are set (computed)
 * and which are active (make the motif's p-value).
 */
public class ScoreMgr {
	private final ScoreFunctionMgr m_funcMgr;
	private final boolean[] m_set, m_active;

	public ScoreMgr(ScoreFunctionMgr inFuncMgr, boolean[] inSet, boolean[] inActive) {
		m_funcMgr = inFuncMgr;
		m_set = inSet;
		m_active = inActive;
	}

	public int getNumOfScores() {
		return count(m_set);
	}

	public int getNumOfActiveScores() {
		return count(m_active);
	}

	private static int count(boolean[] inFlags) {
		int res = 0;
		for (boolean f : inFlags) {
			res += f ? 1 : 0;
		}
		return res;
	}

	public boolean isScoreFuncSet(int inFuncId) {
		return m_set[inFuncId];
	}

	public boolean isScoreFuncActive(int inFuncId) {
		return m_active[inFuncId];
	}

	public ScoreFunction getScoreFunc(int inFuncId) {
		return m_funcMgr.getScoreFunc(inFuncId);
	}
}
