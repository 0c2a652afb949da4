package expander.ds;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Map;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.pathway.EnrichmentResult;

/**
 * Enrichment of gene sets in pathways, whose categories are the pathway titles. It keeps the map id
 * of each title and, when the pathways used other gene ids, each gene's id there.
 */
public class PathwayEnrichmentSol extends EnrichmentSol {
	private Map<String, String> pathwayName2ID;
	private Map<String, String> idConvertor;

	public PathwayEnrichmentSol(String inSolName, ArrayList<String> inOpInfo, IOStorage inInput, int inSolType,
			String[] inPathwayNames, AbstractList<EnrichmentResult> inEnrichments, GeneSetsContainer inBaseSets) {
		super(inSolName, inOpInfo, inInput, inSolType, inPathwayNames, inEnrichments, inBaseSets);
	}

	public Map<String, String> getPathwayName2ID() {
		return pathwayName2ID;
	}

	public void setPathwayName2ID(Map<String, String> inPathwayName2ID) {
		pathwayName2ID = inPathwayName2ID;
	}

	/**
	 * @return the pathways' id of each gene id, or null when they use the program's ids.
	 */
	public Map<String, String> getIdConvertor() {
		return idConvertor;
	}

	public void setIdConvertor(Map<String, String> inIdConvertor) {
		idConvertor = inIdConvertor;
	}
}
