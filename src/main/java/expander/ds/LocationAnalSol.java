/*
 * Holds the results of a location enrichment analysis; it adds nothing of its own.
 */
package expander.ds;

import java.util.AbstractList;
import java.util.ArrayList;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.pathway.EnrichmentResult;

import expander.util.Constants;

/**
 * The enrichment of gene groups in chromosomes, arms and bands.
 */
public class LocationAnalSol extends EnrichmentSol {

	public LocationAnalSol(String inSolName, ArrayList<String> inOpInfo, IOStorage inInput, String[] inCatNames,
			AbstractList<EnrichmentResult> inEnrichments, GeneSetsContainer inBaseSets) {
		// Passes every argument on unchanged and fixes the solution type as
		// Constants.LOC_ANAL_SOL.
		super(inSolName, inOpInfo, inInput, Constants.LOC_ANAL_SOL, inCatNames, inEnrichments, inBaseSets);
	}
}
