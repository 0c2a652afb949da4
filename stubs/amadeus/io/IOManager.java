package amadeus.io;

import amadeus.genesData.expression.GenesMultExpressionData;
import amadeus.kmersTable.KmersTable;
import amadeus.motif.Motif;
import amadeus.phase.PhaseInputOutput;
import amadeus.score.ScoreFunctionMgr;

/**
 * Stand-in for the motif finder's input/output channel (the motif finder is an outside program
 * that cannot be had here). The finder reads its parameters through it and reports through it:
 * progress lines (log), the motifs of each phase (displayMotifLogos) and their bootstrap scores
 * (displayMotifStandardScores). Without a display the motifs are logged as text.
 */
public abstract class IOManager {
	private boolean m_silent = false;

	/**
	 * @return the value of a parameter, or null when it is not given.
	 */
	public abstract String getParam(String inKey);

	/**
	 * A silent channel prints no progress lines.
	 */
	public void setSilent(boolean inSilent) {
		m_silent = inSilent;
	}

	public void log(String inMsg) {
		if (!m_silent) {
			System.out.println(inMsg);
		}
	}

	public void printError(String inMsg) {
		System.err.println(inMsg);
	}

	public void displayMotifStandardScores(int[] inRanks, double[] inPVals) {
		for (int i = 0; i < inRanks.length; i++) {
			log("Motif " + (i + 1) + ": bootstrap rank " + inRanks[i] + ", p-value " + inPVals[i]);
		}
	}

	public void displayMotifLogos(String inTitle, PhaseInputOutput inPhaseOutput,
			KmersTable.LocationDistData[] inLocationDistData, GenesMultExpressionData[] inExpData,
			ScoreFunctionMgr inScoreFuncMgr, boolean inDisplayAllScores, boolean inDisplayStandardScores,
			boolean inAreFinalMotifs) {
		Motif[] motifs = inPhaseOutput.m_motifs;
		for (int i = 0; i < motifs.length; i++) {
			log(inTitle + " " + (i + 1) + ": " + motifs[i].getConsensus() + " p-value "
					+ inPhaseOutput.m_scores[i].getPval());
		}
	}
}
