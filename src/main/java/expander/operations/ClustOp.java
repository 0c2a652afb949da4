package expander.operations;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Hashtable;

import edu.tau.compbio.ds.SimpleGeneSet;

import expander.ds.MainData;
import expander.ds.NetworkClustSol;

/**
 * A clustering of the study's genes, run in its own thread. The subclass makes the solution and
 * fills it with its clusters through generateSolution.
 */
public abstract class ClustOp extends StudyOp {

	public ClustOp(MainData inData) {
		super(inData, true);
	}

	/**
	 * Fills the solution already made with a cluster for each name, in order: the genes mapped to
	 * it that the study measures, in the study's order. It belongs to the study, and its info names
	 * the algorithm.
	 * @return false when there is no solution to fill.
	 */
	protected boolean generateSolution(String inAlgoName, ArrayList inAlgoInput,
			Hashtable<String, String> inGeneToClust, AbstractList<String> inNamesByOrder) {
		if (!(sol instanceof NetworkClustSol)) {
			return false;
		}
		NetworkClustSol netSol = (NetworkClustSol) sol;
		inAlgoInput.add("Algorithm: " + inAlgoName);
		for (String name : inNamesByOrder) {
			SimpleGeneSet set = new SimpleGeneSet(name);
			for (int i = 0; i < study.sizeProbes(); i++) {
				if (name.equals(inGeneToClust.get(study.getGeneId(i)))) {
					set.addGene(study.getGeneId(i), study.getSymbol(i));
				}
			}
			netSol.addSet(set);
		}
		netSol.setStudyID(study.getName());
		return true;
	}

	/**
	 * Makes the solution from a cluster index for each of the study's probes.
	 */
	protected abstract boolean generateSolution(String inAlgoName, ArrayList inAlgoInput, int[] inProbeToClustMap);
}
