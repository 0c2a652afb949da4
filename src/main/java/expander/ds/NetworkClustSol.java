package expander.ds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.SimpleGeneSetsContainer;
import edu.tau.compbio.io.IOStorage;

import expander.util.Constants;

/**
 * Network modules: each module is a gene set, and may have back nodes that connect its genes.
 */
public class NetworkClustSol extends GeneralSolution implements GeneSetsContainer {
	protected final SimpleGeneSetsContainer modules;
	protected final Map<String, List<String>> backNodes = new HashMap<String, List<String>>();
	private final String algoName;

	public NetworkClustSol(String inSolName, String inAlgoName, ArrayList inAlgoInput, IOStorage inInput) {
		super(Constants.NETWORK_CLUST_SOL, inSolName, inAlgoInput, inInput);
		algoName = inAlgoName;
		modules = new SimpleGeneSetsContainer(inSolName);
	}

	public String getAlgoName() {
		return algoName;
	}

	public int countSets() {
		return modules.countSets();
	}

	public GeneSet getSet(int inInd) {
		return modules.getSet(inInd);
	}

	public GeneSet getSet(String inName) {
		return modules.getSet(inName);
	}

	public int getSetInd(String inName) {
		return modules.getSetInd(inName);
	}

	/**
	 * @return null when the module has none.
	 */
	public List<String> getBackNodes(String inSetName) {
		return backNodes.get(inSetName);
	}
}
