package amadeus.score;

import amadeus.io.AmadeusInputHandler.DataType;

/**
 * Stand-in for the motif finder's set of score functions of a kind of data; a function's id is
 * its index.
 */
public class ScoreFunctionMgr {
	private final DataType m_dataType;
	private final ScoreFunction[] m_funcs;
	private final String[] m_names, m_shortNames;

	public ScoreFunctionMgr(DataType inDataType, ScoreFunction[] inFuncs, String[] inNames, String[] inShortNames) {
		m_dataType = inDataType;
		m_funcs = inFuncs;
		m_names = inNames;
		m_shortNames = inShortNames;
	}

	public DataType getDataType() {
		return m_dataType;
	}

	/**
	 * @return the id of the function of the same class as the given one, -1 when there is none.
	 */
	public int getScoreFuncIdx(ScoreFunction inFunc) {
		for (int i = 0; i < m_funcs.length; i++) {
			if (m_funcs[i].getClass() == inFunc.getClass()) {
				return i;
			}
		}
		return -1;
	}

	public int getNumOfScores() {
		return m_funcs.length;
	}

	public ScoreFunction getScoreFunc(int inFuncId) {
		return m_funcs[inFuncId];
	}

	public String getScoreFuncName(int inFuncId) {
		return m_names[inFuncId];
	}

	public String getScoreFuncShortName(int inFuncId) {
		return m_shortNames[inFuncId];
	}
}
