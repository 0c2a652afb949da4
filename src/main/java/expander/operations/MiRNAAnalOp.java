/*
 * Tests each gene set for enrichment of miRNA targets, using target data from the organism's
 * miRNATargets directory, and stores the results as an enrichment solution. defineInputConstraints
 * declares the parameters and extractInput copies them into fields. doYourThing passes those
 * fields, together with the gene sets, background set and p-value threshold, to MiRNAAnalAlgo.
 * getInfo later reports the same fields as text lines for the solution, so it assumes extractInput
 * has already run.
 */
package expander.operations;

import edu.tau.compbio.algorithm.MiRNAAnalAlgo;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.interaction.mirna.MiRNATargetEnrichment;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.species.Species;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.AlgoOutputHandler;
import edu.tau.compbio.util.CollectionUtil;

import expander.ds.EnrichmentSol;
import expander.ds.MainData;
import expander.util.Constants;
import expander.util.SerialNumberGenerator;

import java.io.File;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

public class MiRNAAnalOp extends GeneSetsOp {

	public static final String BOOTSTRAPS_INPUT = "Bootstraps";
	public static final String MIN_OVERLAP_INPUT = "Minimal required number of target genes in group";
	public static final String USE_CONTEXT_SCORES_INPUT = "Use context scores";
	public static final String DIRECTION_INPUT = "Enrichment direction";

	private boolean useContextScores = true;
	/**
	 * minOverlap starts at 0 and keeps that value only if the input lacks the field. bootstraps
	 * defaults to 100 and mtcPerClust to 0.
	 */
	private int minOverlap, bootstraps = 100, mtcPerClust = 0;
	private MultipleTestingCorrection mtc;
	private MiRNATargetEnrichment.EnrichmentDirection enrichmentDirection = MiRNATargetEnrichment.EnrichmentDirection.OVER_REPRESENTED;
	
	public MiRNAAnalOp (MainData inStore) {
		super(inStore, true);
	}

	/**
	 * For each parameter:
	 * <ol><li>Define the appropriate constraints</li>
	 * <li>Set the default value</li>
	 * <li>Mark if it is a mandatory input</li></ol>
	 */
	protected void defineInputConstraints() {
		super.defineInputConstraints();
		input.setIntegerParam(MIN_OVERLAP_INPUT , 1, 1000, true);
        input.setGeneralParam(MULT_TESTS_CORRECTION_INPUT, true);
        input.setIntegerParam(BOOTSTRAPS_INPUT, 100, 100000, false);
        input.setBooleanParam(USE_CONTEXT_SCORES_INPUT, false);
        input.setGeneralParam(DIRECTION_INPUT, false);
        // This value is read as an int and compared with Constants.CORRECTION_PER_GROUP in getInfo
        // to choose between per-group and all-groups correction.
        input.setIntegerParam(MULT_TESTS_CORRECTION_GROUPS, 0, 1, true);
        
	}

	/**
	 * Do this operation, with details from extractInput (and the fact we have gotGEData)
	 */
	public boolean doYourThing() {

		// The inherited step runs first, and any failure there ends the operation.
		if (!super.doYourThing()) {
			return false;
		}

		String orgName = store.getOrgInfo().getName();
		// Target files are looked up per organism. For example, an organism named X gives
		// ./organisms/X/miRNATargets/ using the platform separator.
		String targetScanDirPath = "./organisms" + File.separator + orgName + File.separator + "miRNATargets" + File.separator;
		GeneDB geneDB = store.getGeneDB();
		Species species = geneDB.getSpecies();
		// The listeners are given both to the output handler and directly to the algorithm.
		AlgoOutputHandler outputHandler = new AlgoOutputHandler(outStreamListeners);
		MiRNAAnalAlgo algo = new MiRNAAnalAlgo(targetScanDirPath, species, geneSets, 
				geneDB, bootstraps, bgSet, enrichmentDirection, minOverlap, 
				useContextScores, mtc, mtcPerClust, threshPVal);
		algo.setOutputHandler(outputHandler);
		for (AlgoOutputListener outListener : outStreamListeners) {
			algo.registerOutStreamListener(outListener);
		}

		try {
			algo.operate();
			AbstractList<EnrichmentResult> resList = algo.getResults();
			ArrayList<String> info = getInfo();
            // The solution's category names are the union of the miRNA categories across all
            // per-set results.
            String[] miRNANames = extractMiRNANames(resList);
			sol = new EnrichmentSol(getSolName(), info, input, Constants.MIR_ANAL_SOL, miRNANames, 
                   resList, geneSets);
			return true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			this.errMsg = ioe.getMessage();
			return false;
		}
	}

    /**
     * Gathers each result's category list into an array and returns the union of those lists as a
     * string array.
     */
    private String[] extractMiRNANames (AbstractList<EnrichmentResult> inEnrichments) {  
    	// Get the list of each enrichment result's categories
    	int size = inEnrichments.size();
    	AbstractList[] allCatLists = new AbstractList[size];
    	for (int i = 0; i < size; i++) {
            EnrichmentResult nextRes = inEnrichments.get(i);
            allCatLists[i] = nextRes.getCategories();
    	}
    	// Combine these lists
    	Collection catsUnion = CollectionUtil.getUnion(allCatLists);
    	return CollectionUtil.buildStringArray(catsUnion);
    }
    
	/**
	 * @return Whether successful
	 */
	protected boolean extractInput () {
		if (!super.extractInput()) {
			return false;
		}

		if (input.containsField(BOOTSTRAPS_INPUT)) {
			bootstraps = input.getIntVal(BOOTSTRAPS_INPUT);
        }
		if (input.containsField(MIN_OVERLAP_INPUT)) {
			minOverlap = input.getIntVal(MIN_OVERLAP_INPUT);
        }
		// The correction value must be a MultipleTestingCorrection; otherwise extraction fails
		// without setting an error message.
		Object obj = input.getVal(MULT_TESTS_CORRECTION_INPUT);
		if (!(obj instanceof MultipleTestingCorrection)) {
			return false;
		}
        mtc = (MultipleTestingCorrection) obj;
        if (input.containsField(USE_CONTEXT_SCORES_INPUT)) {
            useContextScores = input.getBoolVal(USE_CONTEXT_SCORES_INPUT);
        }
        if (input.containsField(DIRECTION_INPUT)) {
            Object direction = input.getVal(DIRECTION_INPUT);
            // A direction value of any other type is ignored, so the field keeps its current
            // value, OVER_REPRESENTED unless it was changed before.
            if (direction instanceof MiRNATargetEnrichment.EnrichmentDirection) {
            	enrichmentDirection = (MiRNATargetEnrichment.EnrichmentDirection)direction;
            }
        }
        if (input.containsField(MULT_TESTS_CORRECTION_GROUPS)) {
        	mtcPerClust = input.getIntVal(MULT_TESTS_CORRECTION_GROUPS);
        } 
		return true;
	}

    protected String getSolName () {
        // The store keeps serial numbers per gene-set name plus "miRNA Enrich.", so each
        // collection numbers its miRNA runs separately. For example, a collection named Clusters
        // yields "Clusters miRNA Enrich." followed by the next number.
        SerialNumberGenerator sng = store.getSerialNumberGenerator(geneSets.getName() +
                "miRNA Enrich.");
        return geneSets.getName() + " " + "miRNA Enrich." + sng.getNextNumber();
    }

	public ArrayList<String> getInfo() {
		ArrayList<String> res = super.getInfo();
				
        // mtc and enrichmentDirection must have been set by extractInput before this is called.
        String correctionStr = mtc.toString();
        res.add("Enrichment direction: " + enrichmentDirection.toString());
        res.add("Use context scores: " + useContextScores);
        res.add("Bootstraps: " + bootstraps);
        res.add("Multiple testing correction: " + correctionStr);
        // Minimal overlap is reported only for over-representation.
        if (enrichmentDirection == MiRNATargetEnrichment.EnrichmentDirection.OVER_REPRESENTED)
			res.add(MIN_OVERLAP_INPUT + ":  " + Integer.toString(minOverlap));
        // Correction details are added only when a real correction is chosen. Bonferroni is named
        // explicitly and any other method is reported as FDR, followed by whether correction is
        // per group or across all groups.
        if ((mtc == null) || (mtc == MultipleTestingCorrection.NO_CORRECTION)) {}
        else {
        	if (mtc == MultipleTestingCorrection.BONFERRONI_CORRECTION) {
        		res.add("Corrected p-values: Bonferroni adjusted p-values");
        	}
        	else { // FDR
        		res.add("Corrected p-values: FDR adjusted p-values (q-values)");
        	}
        	res.add("Theshold filtering by corrected p-values");
        	if (mtcPerClust == Constants.CORRECTION_PER_GROUP) {
        		res.add(MULT_TESTS_CORRECTION_PER_GROUP);
        	}
        	else { 
        		res.add(MULT_TESTS_CORRECTION_ALL_GROUPS);
        	}
        }
        
		return res;
	}

	public String getName () {
		return "miRNA Enrich.";
	}
}
