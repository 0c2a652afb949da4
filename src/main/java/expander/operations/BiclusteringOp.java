package expander.operations;

import java.util.ArrayList;

import edu.tau.compbio.io.IOStorage;

import expander.ds.BiclusteringSol;
import expander.ds.MainData;

/**
 * A biclustering of the study, run in its own thread: the algorithm's biclusters become the
 * solution.
 */
public abstract class BiclusteringOp extends StudyOp {

	public BiclusteringOp(MainData inData) {
		super(inData, true);
	}

	/**
	 * Makes the solution: per bicluster its score, its probes and its conditions (indexes in the
	 * study).
	 * @param inAlgoInput the algorithm's input, or null to keep the operation's.
	 * @return false when a result is missing.
	 */
	protected boolean generateSolution(String inAlgoName, ArrayList<String> inAlgoInfo, IOStorage inAlgoInput,
			float[] inScores, ArrayList<Integer>[] inBicToProbes, ArrayList<Integer>[] inBicToConds) {
		if (inScores == null || inBicToProbes == null || inBicToConds == null) {
			return false;
		}
		ArrayList<String> info = getInfo();
		info.add("Algorithm: " + inAlgoName);
		if (inAlgoInfo != null) {
			info.addAll(inAlgoInfo);
		}
		sol = new BiclusteringSol(getSolName(), info, inAlgoInput == null ? input : inAlgoInput, study, inScores,
				inBicToProbes, inBicToConds);
		return true;
	}
}
