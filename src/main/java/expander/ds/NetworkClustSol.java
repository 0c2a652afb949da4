package expander.ds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.SimpleGeneSetsContainer;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.io.IOStorage;

import expander.util.Constants;

/**
 * Network modules: each module is a gene set, and may have back nodes that connect its genes.
 */
public class NetworkClustSol extends GeneralSolution implements GeneSetsContainer {
	protected final SimpleGeneSetsContainer modules;
	protected final Map<String, List<String>> backNodes = new HashMap<String, List<String>>();
	private final String algoName;
	private GeneDB geneDB;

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

	public void addSet(GeneSet inSet) {
		modules.addSet(inSet);
	}

	/**
	 * Makes the back nodes of each module: its genes in the map (gene to module name) that its set
	 * lacks, as the study does not measure them.
	 */
	public void fillBackNodesModuleMap(Hashtable<String, String> inGeneToModule) {
		for (Map.Entry<String, String> e : inGeneToModule.entrySet()) {
			GeneSet set = getSet(e.getValue());
			if (set != null && !set.getGeneIds().contains(e.getKey())) {
				backNodes.computeIfAbsent(e.getValue(), k -> new ArrayList<String>()).add(e.getKey());
			}
		}
		for (List<String> nodes : backNodes.values()) {
			Collections.sort(nodes);
		}
	}

	/**
	 * @return the genes of the organism, for the symbols of the back nodes; may be null.
	 */
	public GeneDB getGeneDB() {
		return geneDB;
	}

	public void setGeneDB(GeneDB inGeneDB) {
		geneDB = inGeneDB;
	}

	/**
	 * @return null when the module has none.
	 */
	public List<String> getBackNodes(String inSetName) {
		return backNodes.get(inSetName);
	}
}
