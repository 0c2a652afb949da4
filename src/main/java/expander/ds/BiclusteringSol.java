package expander.ds;

import java.util.ArrayList;

import edu.tau.compbio.io.IOStorage;

import expander.util.Constants;

/**
 * The biclusters found in a study: per bicluster its score, its probes and its conditions, as
 * row and column indexes of the study.
 */
public class BiclusteringSol extends GeneralSolution {
	private final PreprocGEData study;
	private final float[] scores;
	private final ArrayList<Integer>[] bicToProbes;
	private final ArrayList<Integer>[] bicToConds;

	public BiclusteringSol(String inName, ArrayList<String> inInfo, IOStorage inInput, PreprocGEData inStudy,
			float[] inScores, ArrayList<Integer>[] inBicToProbes, ArrayList<Integer>[] inBicToConds) {
		super(Constants.PROBE_BICLUST_SOL, inName, inInfo, inInput);
		study = inStudy;
		scores = inScores;
		bicToProbes = inBicToProbes;
		bicToConds = inBicToConds;
		setStudyID(inStudy.getName());
	}

	public PreprocGEData getStudy() {
		return study;
	}

	public int countBiclusters() {
		return scores.length;
	}

	public float getScore(int inBic) {
		return scores[inBic];
	}

	public ArrayList<Integer> getProbes(int inBic) {
		return bicToProbes[inBic];
	}

	public ArrayList<Integer> getConds(int inBic) {
		return bicToConds[inBic];
	}
}
