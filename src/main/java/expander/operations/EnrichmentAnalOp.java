package expander.operations;

import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.pathway.SimpleAnnotationDB;
import edu.tau.compbio.pathway.SimpleEnrichmentAnalysis;
import edu.tau.compbio.stat.MultipleTestingCorrection;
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
import java.util.HashSet;
import java.util.Set;

/**
 * The operation of perforiming enrichment analysis based on user-supplied categories file.
 */
public class EnrichmentAnalOp extends GeneSetsOp {
	
	/** Name of the input field for specifying file with category definitions */
	public static final String CATEGORIES_FILE_PATH_INPUT = "Categories file path";
	
	/** Name of the input field for the minimal number of genes shared by category and set */
	public static final String MIN_SET_CAT_OVERLAP
						= "Minimal required number of genes in category and set";

    
	
	/** The path of the gene categories file */
    private String catFilePath;

    /**
     * Mininal required number of genes in category and gene set
     * for performing the analysis
     */
    private int minOverlap = 2;

	/** Vehicle for multiple hypothesis testing correction */
	private MultipleTestingCorrection mtc;
	
	/**
	 * When selected, perform correction per group of gene sets
	 */
	private int mtcPerClust = 0;

	
    /**
     * Constructor - Get a store.
     * @param inStore A store containing all the data needed for this operation.
     */
    public EnrichmentAnalOp(MainData inStore) {
        super(inStore,true);
    }
    
	/**
	 * The actual operation.
	 * Use the input and the background set gene ids (Strings).
	 * When done, set result to Solution
	 * and return true if succeeded or false if an error occured.
	 * @return True if operation succeeded or false otherwise.
     */
    public boolean doYourThing() {
		if (!super.doYourThing())
			return false;
		
		
		try {
			GeneDB db = store.getGeneDB();
			
			SimpleAnnotationDB annots;
			
			// Files ending in ".gmt" are read as GMT, with gene IDs resolved through the gene DB.
			// Any other name goes to the generic annotation loader, reading columns 1 and 2.
			if (catFilePath.endsWith(".gmt")) {
				annots = SimpleAnnotationDB.loadGMTFile(catFilePath, "Categories", db);
			}
			else {
				annots = SimpleAnnotationDB.loadAnnotationDB(catFilePath, "Categories", 1, 2, null);
			}
			
			Set<String> geneIDsInAnnotsFile = annots.getAllGenes();
			
			// Only genes in both the annotation file and the background can be tested. An empty
			// overlap means none of the file's IDs match the background, so the operation stops
			// before any analysis.
			Set<String> overlap = CollectionUtil.getOverlap(geneIDsInAnnotsFile, bgSet);
			if (overlap.size() == 0) {
				errMsg = "No gene IDs recognized in annotation file.";
				return false;
			}
	
			
			SimpleEnrichmentAnalysis anal = new SimpleEnrichmentAnalysis();

			int numOfSets = geneSets.countSets();
			
			// Sets are copied in index order 0..numOfSets-1, and only their gene ID collections
			// are passed on, not the set objects.
			ArrayList<Collection<String>> listedSets = new ArrayList<Collection<String>>();
			for (int i = 0; i < numOfSets; i++) {
				listedSets.add(geneSets.getSet(i).getGeneIds());
			}
			
			// The background is copied into a HashSet because computeEnrichments takes that type.
			HashSet<String> bgHashSet = new HashSet<String>();
			bgHashSet.addAll(bgSet);
			
			// minOverlap, mtc and mtcPerClust are set in extractInput. mtcPerClust is limited to 0
			// or 1 in defineInputConstraints.
			AbstractList<EnrichmentResult> resList = anal.computeEnrichments(listedSets,
					bgHashSet, annots, threshPVal, minOverlap, mtc, mtcPerClust);

			// A null result list counts as failure, and errMsg is built from the operation name.
			if (resList == null) {
				errMsg = getName() + " operation failed";
				return false;
			}
			
			String[] catNames = extractCatNames(resList);
			
			ArrayList<String> info = getInfo();
			sol = new EnrichmentSol(getSolName(), info, input, Constants.GENERAL_ENRICHMENT_SOL, catNames, resList, geneSets);
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			errMsg = "Exception occured when reading file " + catFilePath;
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * @param inEnrichments A list of EnrichmentResult objects
	 * @return An array of strings containing all 
	 * category names found in any of the supplied results
	 */
	private String[] extractCatNames(AbstractList<EnrichmentResult> inEnrichments) {
		int size = inEnrichments.size();
		// Each result contributes one category list, and the names in the returned array are the
		// union of these lists.
		AbstractList[] allCatLists = new AbstractList[size];
		
		for (int i = 0; i < size; i++) {
			EnrichmentResult nextRes = inEnrichments.get(i);
			allCatLists[i] = nextRes.getCategories();
		}
		
		Collection catsUnion = CollectionUtil.getUnion(allCatLists);
		
		return CollectionUtil.buildStringArray(catsUnion);
	}
	
	protected String getSolName() {
		// The generator is keyed by set name plus the operation label, so numbering runs
		// separately for each gene-set group. A group "G" gets "G Custom Enrich." followed by that
		// generator's next number.
		SerialNumberGenerator sng = store.getSerialNumberGenerator(geneSets.getName() + "Custom Enrich.");
		return geneSets.getName() + " " + "Custom Enrich." + sng.getNextNumber();
	}
	
	
	/**
	 * abstract.
	 * Define the constraints on the input of this operation.
	 */
	protected void defineInputConstraints() {
        super.defineInputConstraints();
        input.setStringParam(CATEGORIES_FILE_PATH_INPUT,1,1000,true);
        // Minimal overlap is accepted from 1 to 1000. Correction group is 0 (correction on all
        // groups) or 1 (per group), matching the texts in getInfo.
        input.setIntegerParam(EnrichmentAnalOp.MIN_SET_CAT_OVERLAP,1,1000,true);
        input.setGeneralParam(MULT_TESTS_CORRECTION_INPUT, true);
        input.setIntegerParam(MULT_TESTS_CORRECTION_GROUPS, 0, 1, true);
	}
	
	
	 /**
     * abstract.
     * Get a list (ArrayList<String>) of information messages about this operation.
     * @return A list (ArrayList<String>) of information messages about this operation.
     */
	public ArrayList<String> getInfo() {
	    ArrayList<String> res = super.getInfo();
	    String correctionStr = mtc.toString();
	    res.add("Multiple testing correction: " + correctionStr);

	    // Lines about corrected p-values and grouping are added only when a real correction is
	    // chosen; with none, mtcPerClust is not reported.
	    if (mtc != null && mtc != MultipleTestingCorrection.NO_CORRECTION) {
	    	if (mtc == MultipleTestingCorrection.BONFERRONI_CORRECTION)
	    		res.add("Corrected p-values: Bonferroni adjusted p-values");
	    	else 
	    		res.add("Corrected p-values: FDR adjusted p-values (q-values)");
	    	
	    	res.add("Theshold filtering by corrected p-values");
			if (mtcPerClust == Constants.CORRECTION_PER_GROUP)
				res.add(MULT_TESTS_CORRECTION_PER_GROUP);
			else
				res.add(MULT_TESTS_CORRECTION_ALL_GROUPS);
	    }
	    
	    res.add("Categories file path: " + input.getStrVal(CATEGORIES_FILE_PATH_INPUT));
	    res.add(MIN_SET_CAT_OVERLAP + "\t" + Integer.toString(minOverlap));
	    
	    return res;
	}
	
	
    /**
     * Get the name of the operation (for example "Cluster by correlation")
     * @return The name of the operation (for example "Cluster by correlation")
     */
	public String getName() {
	    return "Custom Enrich.";
	}
	
	
	/**
	 * abstract.
	 * Extract the data given by user according to the defined constraints.
	 * This method must be called after extractInput in Operation.
	 * @return true if the extraction was successful and false otherwise.
	 */
	protected boolean extractInput() {
        if (!super.extractInput())
        	return false;
        
		catFilePath = input.getStrVal(CATEGORIES_FILE_PATH_INPUT);
		
		File catFile = new File(catFilePath);
		
		// A missing file is reported by name here, before doYourThing tries to load it.
		if (!catFile.exists()) {
			errMsg = catFilePath + " - file was not found in the specified path.";
			return false;
		}
		
	    // minOverlap keeps its default of 2 when the field is absent.
	    if (input.containsField(EnrichmentAnalOp.MIN_SET_CAT_OVERLAP))
	    	minOverlap = input.getIntVal(EnrichmentAnalOp.MIN_SET_CAT_OVERLAP);
	    
	    
	    if (input.containsField(MULT_TESTS_CORRECTION_GROUPS)) {
	    	mtcPerClust = input.getIntVal(MULT_TESTS_CORRECTION_GROUPS);
	    }
	    
	    Object obj = input.getVal(MULT_TESTS_CORRECTION_INPUT);
	    // A missing or wrongly typed correction value fails extraction without setting errMsg.
	    if (!(obj instanceof MultipleTestingCorrection))
	    	return false;
	    mtc = (MultipleTestingCorrection)obj;
	    
	    return true;
	}
}
