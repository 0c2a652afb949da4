package expander.operations;

import edu.tau.compbio.io.MapFileReader;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.pathway.SimpleAnnotationDB;
import edu.tau.compbio.pathway.SimpleEnrichmentAnalysis;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.CollectionUtil;

import expander.ds.LocationAnalSol;
import expander.ds.MainData;
import expander.util.Constants;
import expander.util.SerialNumberGenerator;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class LocationAnalOp extends GeneSetsOp {
	
	/**
	 * Indexes into locationTypes. The array parameter is constrained to exactly three entries in
	 * this order.
	 */
	public static final int CHROMOSOME = 0;
	public static final int ARM = 1;
	public static final int BAND = 2;
	
	public static final String MIN_OVERLAP_INPUT = "Minimal required number of target genes in group";
	public static final String LOC_TYPES_INPUT = "Types of location";
	public static final String IGNORE_GENE_CLUSTS_INPUT = "Ignore known gene clusters";
	public static final String FILTER_REDUNDANT_INPUT = "Filter redundant results";
	public static final String GENE_CLUSTS_FILE_NAME = "known_clusters.txt";
	
	/**
	 * Used as is when the input has no such field.
	 */
	private int minOverlap = 2;
	private int mtcPerClust = 0;
	private MultipleTestingCorrection mtc;
	private Boolean locationTypes[];
	private boolean ignoreGeneClusts = false, filterRedundantRes = false;
	private Hashtable<String,String> geneClustsMap = new Hashtable<String,String>();
	
	public LocationAnalOp (MainData inStore) {
		super(inStore, true);
	}

	protected String getSolName () {
		SerialNumberGenerator sng = store.getSerialNumberGenerator(geneSets.getName() + "Location Enrich.");
		return geneSets.getName() + " " + "Location Enrich." + sng.getNextNumber();
	}

	/**
	 * For each parameter:
	 * <ol><li>Define the appropriate constraints</li>
	 * <li>Set the default value</li>
	 * <li>Mark if it is a mandatory input</li></ol>
	 */
	protected void defineInputConstraints() {
		super.defineInputConstraints();
		input.setIntegerParam(MIN_OVERLAP_INPUT , 1, 1000, false);
		input.setGeneralParam(MULT_TESTS_CORRECTION_INPUT, true);
		// Exactly three booleans: chromosome, arm and band.
		input.setArrParam(LOC_TYPES_INPUT, 3, 3, true);
		input.setBooleanParam(IGNORE_GENE_CLUSTS_INPUT, false);
		input.setBooleanParam(FILTER_REDUNDANT_INPUT, false);
		// 0 corrects across all groups and 1 corrects per group, as reported by getInfo.
		input.setIntegerParam(MULT_TESTS_CORRECTION_GROUPS, 0, 1, true);
	}
	
	/**
	 * @return Whether successful
	 */
	protected boolean extractInput () {
		if (!super.extractInput()) {
			return false;
		}
		
		try {
			// Fails here if the array does not hold Boolean elements.
			locationTypes = (Boolean[])input.getArrVal(LOC_TYPES_INPUT);
		}
		catch (ClassCastException cce) {
			errMsg = "Unexpected input in field " + LOC_TYPES_INPUT + " - " + cce;
			return false;
		}
		
        try {
            mtc = (MultipleTestingCorrection) input.getVal(MULT_TESTS_CORRECTION_INPUT);
        } catch (ClassCastException cce) {
            errMsg = "Unexpected input in field " + MULT_TESTS_CORRECTION_INPUT + " - " + cce;
            return false;
        }
        
        if (input.containsField(MIN_OVERLAP_INPUT)) {
        minOverlap = input.getIntVal(MIN_OVERLAP_INPUT);
        } 
        if (input.containsField(MULT_TESTS_CORRECTION_GROUPS)) {
        	mtcPerClust = input.getIntVal(MULT_TESTS_CORRECTION_GROUPS);
        } 
        if (input.containsField(FILTER_REDUNDANT_INPUT)) {
        	filterRedundantRes = input.getBoolVal(FILTER_REDUNDANT_INPUT);
        } 
        if (input.containsField(IGNORE_GENE_CLUSTS_INPUT)) {
        	ignoreGeneClusts = input.getBoolVal(IGNORE_GENE_CLUSTS_INPUT);
        }         	        
        return true;
	}
	
	public ArrayList<String> getInfo() {
		ArrayList<String> res = super.getInfo();
		
        // Requires a successful extractInput, because mtc and locationTypes are read directly.
        String correctionStr = mtc.toString();
        res.add("Multiple testing correction: " + correctionStr);
        
        String locTypesStr = "Types of location: ";
        if (locationTypes[CHROMOSOME]) { locTypesStr += "Chromosome,"; }
        if (locationTypes[ARM]) { locTypesStr += "Arm,"; }
        if (locationTypes[BAND]) { locTypesStr += "Band"; }
        // Only chromosome and arm add a trailing comma. Choosing chromosome and arm gives
        // "Chromosome,Arm," trimmed to "Chromosome,Arm".
        if (locTypesStr.endsWith(",")) {
            locTypesStr = locTypesStr.substring(0, locTypesStr.length()-1);
        }
        res.add(locTypesStr);
        res.add(MIN_OVERLAP_INPUT + ": " + minOverlap);
        res.add(IGNORE_GENE_CLUSTS_INPUT + ": " + ignoreGeneClusts);
        res.add(FILTER_REDUNDANT_INPUT + ": " + filterRedundantRes);
        // Correction lines appear only when a correction is chosen. Any correction other than
        // Bonferroni is reported as FDR.
        if ((mtc == null) || 
                (mtc == MultipleTestingCorrection.NO_CORRECTION)) {}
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
	
    /**
     * @return Extracts the unique IDs of categories that have at least one 
     * z-score in the input enrichment results
     */
    private String[] extractLocStrings (AbstractList<EnrichmentResult> inEnrichments) {  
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
     * remove the set without the most significant p value
     * @param resList List of p values per set
     * @return true in case of success
     */
    private boolean filterRedundantRes (AbstractList<EnrichmentResult> resList){
    	for (EnrichmentResult enrchRes:resList){
    		AbstractList<String> cats = enrchRes.getCategories();
    		// Removal waits until every pair is scanned, so cats is not changed while it is
    		// indexed. The same category may be listed more than once.
    		ArrayList<String> catsToRemove = new ArrayList<String>();
    		int catsLength = cats.size();
    		if (catsLength == 1) continue; //only one set to compare to
    		for (int i = 0 ;i < catsLength - 1; i++){
    			String  cat_i = cats.get(i);
    			for (int j = i+1 ; j < catsLength; j++){
    				String cat_j = cats.get(j);
        			if ((cat_j.startsWith(cat_i) || (cat_i .startsWith(cat_j)))){
        				double pval_i = enrchRes.getPValue(cat_i);
        				double pval_j = enrchRes.getPValue(cat_j);
        				if (pval_i < pval_j){
        					catsToRemove.add(cat_j);
        				}
        				else{
        					catsToRemove.add(cat_i);
        				}
        			}
    			}
    		}
			for (String cat:catsToRemove){
				enrchRes.removeEnrichment(cat);
			}
    	}		
    	
		return true;
    }	
    
    /**
     * Gene clusters data should be in File:
     * File name: "known_clusters.txt".
     * This file should be placed under the organism specific data directory under: ".\organisms" directory.
     * File format: A one line entry for a cluster containing gene IDs separated by tabs.
     * @param inSets List of gene ID sets to be checked
     * @param bgSet Set containing all recognized genes
     * @return true in success
     */
    private boolean editInput (ArrayList<Collection<String>> inSets, Set<String> bgSet){
        String orgName = store.getOrgInfo().getName();
        String orgDataLoc = "./organisms" + File.separator + orgName + File.separator;
        String geneClustsFilePath = orgDataLoc+GENE_CLUSTS_FILE_NAME;
		File clustsFile = new File(geneClustsFilePath);
		if (!clustsFile.exists()) {
			errMsg = geneClustsFilePath + " - file was not found in the specified path.";
			System.out.println(errMsg);
			return false;
		}
		MapFileReader reader = new MapFileReader();
		if (!reader.readMapFile(geneClustsFilePath, geneClustsMap, null)) {
			errMsg = "Failed reading file " + geneClustsFilePath;
			return false;
		}
		
    	Set<String> genesOfClusts = geneClustsMap.keySet();
    	int numOfSets = inSets.size();
    	for (int i = 0; i < numOfSets; i++){
    		Collection<String> setGeneIds = inSets.get(i);
    		Set overlap = CollectionUtil.getOverlap(genesOfClusts, setGeneIds);
    		if (!overlap.isEmpty()){
    			setGeneIds.removeAll(overlap);
    			bgSet.removeAll(overlap);
    		}
    	}
    	
    	return true;
    }
    
	/**
	 * Do this operation, with details from extractInput (and the fact we have gotGEData)
	 */
	public boolean doYourThing() {
		if (!super.doYourThing()) {
			return false;
		}

		try {
		store.getGeneDB();
		SimpleAnnotationDB annots = store.getGeneDB().generateLocationDB(locationTypes[CHROMOSOME],
				locationTypes[ARM], locationTypes[BAND]);
		
		
		// No point in creating this if annots is empty (the sizes won't match in enrchment analysis!)
		Set<String> geneIDsInLocData = annots.getAllGenes();
		Set<String> overlap = CollectionUtil.getOverlap(geneIDsInLocData, bgSet);
	    if (overlap.size() == 0) {
	    	this.errMsg = "No gene IDs recognized in location data.";
	    	return false;
	    }
		
				
		// Perform enrichment analysis
		SimpleEnrichmentAnalysis anal = new SimpleEnrichmentAnalysis();
		int numOfSets = geneSets.countSets();
		ArrayList<Collection<String>> listedSets = new ArrayList<Collection<String>>();  
		for (int i = 0; i < numOfSets; i++) {
			listedSets.add(geneSets.getSet(i).getGeneIds());
		}
		// The background is copied so that removing cluster genes does not change bgSet itself.
		HashSet<String> bgHashSet = new HashSet<String>();
		bgHashSet.addAll(bgSet);
		if (this.ignoreGeneClusts){
			// A missing or unreadable clusters file stops the analysis with editInput's message.
			if (!this.editInput(listedSets, bgHashSet))
				return false;
		}
		AbstractList<EnrichmentResult> resList = anal.computeEnrichments(listedSets, bgHashSet, annots, 
				this.threshPVal, minOverlap, mtc, mtcPerClust);	
			
		// A null result list means the analysis failed.
		if (resList == null) {
			this.errMsg = this.getName() + " operation failed";
			return false;
		}
		// Filtering runs before category extraction, so removed categories do not become result
		// columns.
		if (this.filterRedundantRes){
			this.filterRedundantRes(resList);
		}
		// Prepare the results
		// Extract category indexes that have at least 1 value in results
		String[] catNames = this.extractLocStrings(resList);
		
		ArrayList<String> info = this.getInfo();
		sol = new LocationAnalSol(getSolName(), info, input, 
				catNames, resList, this.geneSets);
		return true;	
		} catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public String getName () {
		return "Location Enrich.";
	}
}
