package amadeus.score;

import amadeus.io.AmadeusInputHandler.DataType;

/**
 * Stand-in for the motif finder's score functions of single motifs in target sets, those of
 * BgTarScoreFuncEnum.
 */
public class MotifScoreFunctionMgr extends ScoreFunctionMgr {
	public MotifScoreFunctionMgr() {
		super(DataType.TARGET_SET, new ScoreFunction[] { new HypergeometricScore(), new BinnedHypergeometricScore(),
				new StrandBiasScore(), new ChromPrefScore(null), new LocationScore() }, names(true), names(false));
	}

	private static String[] names(boolean inFull) {
		BgTarScoreFuncEnum[] funcs = BgTarScoreFuncEnum.values();
		String[] res = new String[funcs.length];
		for (int i = 0; i < res.length; i++) {
			res[i] = inFull ? funcs[i].m_name : funcs[i].m_shortName;
		}
		return res;
	}

	/**
	 * @return whether the function scores where in the promoters the hits lie.
	 */
	public boolean isLocalizationScore(int inFuncId) {
		return getScoreFunc(inFuncId) instanceof LocationScore;
	}
}
