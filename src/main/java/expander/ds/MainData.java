package expander.ds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.genedb.GeneDBEntry;
import edu.tau.compbio.interaction.InteractionMap;

import expander.util.ConstStrs;
import expander.util.SerialNumberGenerator;

/**
 * The program's loaded data and results: the organism worked with and its gene DB, the studies,
 * and the solutions (loaded gene groups and operation results).
 */
public class MainData {
	private OrganismInfo orgInfo;
	private GeneDB geneDB;
	private final Map<String, PreprocGEData> studies = new LinkedHashMap<String, PreprocGEData>();
	private final ArrayList<Solution> solutions = new ArrayList<Solution>();
	private final Map<String, SerialNumberGenerator> serials = new HashMap<String, SerialNumberGenerator>();
	private final Map<String, GeneData> geneUniv = new HashMap<String, GeneData>();
	private InteractionMap interactions;

	public OrganismInfo getOrgInfo() {
		return orgInfo;
	}

	public void setOrgInfo(OrganismInfo inOrgInfo) {
		orgInfo = inOrgInfo;
		geneDB = null;
	}

	/**
	 * @return the known organism of that name, or a new one for an organism folder of that name.
	 */
	public OrganismInfo getOrgInfo(String inOrgName) {
		for (OrganismInfo info : getOrganisms()) {
			if (info.getName().equals(inOrgName)) {
				return info;
			}
		}
		return new OrganismInfo(inOrgName, OrganismInfo.OrgID.NONE.ordinal());
	}

	/**
	 * @return the known organisms and those with a data folder under ./organisms.
	 */
	public List<OrganismInfo> getOrganisms() {
		ArrayList<OrganismInfo> res = new ArrayList<OrganismInfo>(List.of(OrganismInfo.KNOWN_ORGANISMS));
		String[] dirs = new File(ConstStrs.location + ConstStrs.orgFilesLoc).list();
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			OrganismInfo info = new OrganismInfo(dirs[i], OrganismInfo.OrgID.NONE.ordinal());
			if (new File(ConstStrs.location + ConstStrs.orgFilesLoc + dirs[i]).isDirectory() && !res.contains(info)) {
				res.add(info);
			}
		}
		return res;
	}

	/**
	 * @return the genes of the organism worked with, read from its allGenes.txt; null when there is
	 * no organism or no such file.
	 */
	public GeneDB getGeneDB() {
		if (geneDB == null && orgInfo != null) {
			String path = ConstStrs.location + ConstStrs.orgFilesLoc + orgInfo.getName() + "/allGenes.txt";
			try {
				if (new File(path).exists()) {
					geneDB = new GeneDB(orgInfo.getName(), path);
					for (GeneDBEntry e : geneDB.getEntries()) {
						geneUniv.putIfAbsent(e.getId(), new GeneData(e.getId(), e.getName()));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return geneDB;
	}

	/**
	 * @return the genes met so far, by id.
	 */
	public Map<String, GeneData> getGeneUniv() {
		return geneUniv;
	}

	public void addStudy(PreprocGEData inStudy) {
		studies.put(inStudy.getName(), inStudy);
		for (int i = 0; i < inStudy.sizeProbes(); i++) {
			geneUniv.putIfAbsent(inStudy.getGeneId(i), new GeneData(inStudy.getGeneId(i), inStudy.getSymbol(i)));
		}
	}

	/**
	 * @return null when no study has that name.
	 */
	public PreprocGEData getStudy(String inName) {
		return studies.get(inName);
	}

	public List<PreprocGEData> getStudies() {
		return new ArrayList<PreprocGEData>(studies.values());
	}

	public void addSolution(Solution inSol) {
		solutions.add(inSol);
	}

	public List<Solution> getSolutions() {
		return new ArrayList<Solution>(solutions);
	}

	/**
	 * @return the latest solution of the type that belongs to the study, or null.
	 */
	public Solution getSolution(String inStudyKey, int inSolType) {
		for (int i = solutions.size() - 1; i >= 0; i--) {
			Solution sol = solutions.get(i);
			if (sol.getType() == inSolType && sol.getStudyID().equals(inStudyKey)) {
				return sol;
			}
		}
		return null;
	}

	public SerialNumberGenerator getSerialNumberGenerator(String inKey) {
		SerialNumberGenerator res = serials.get(inKey);
		if (res == null) {
			res = new SerialNumberGenerator();
			serials.put(inKey, res);
		}
		return res;
	}

	/**
	 * @return the network loaded, or null.
	 */
	public InteractionMap getInteractionsMap() {
		return interactions;
	}

	public void setInteractionsMap(InteractionMap inMap) {
		interactions = inMap;
	}
}
