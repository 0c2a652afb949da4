package expander.operations;

import edu.tau.compbio.algorithm.FuncAnalAlgo;
import edu.tau.compbio.io.IOStorage;

import expander.ds.FuncAnalSol;
import expander.ds.MainData;
import expander.util.SerialNumberGenerator;

import java.io.File;
import java.util.ArrayList;

/**
 * The operation of performing function, process or location
 * enrichment analysis.
 *
 */
public class FuncAnalOp extends GeneSetsOp {
	
	/** Name of the input field for specifying location of files */
	public static final String FILES_LOC_INPUT = "Annotation files loaction";
	
	/** Max class size to consider */
	public static final String MAX_CLASS_SIZE_INPUT = "Max size of class to consider";

	/** Name of the input field for specifying which GO subtypes to consider */
	public static final String ANNOT_SUB_TYPES_INPUT = "Annotation sub-types";

	/** Name of the input field for specifying number of required bootstraps */
	public static final String BOOTSTRAPS_INPUT = "Number of iterations";

    /** Annotation sub-type index for process type */
	public static final int PROCESS_ANNOT = 0;

    /** Annotation sub-type index for function type */
	public static final int FUNCTION_ANNOT = 1;

    /** Annotation sub-type index for location type */
	public static final int LOCATION_ANNOT = 2;

    /** The annotations sub-types of interest */
	private Boolean[] annotSubTypes;
	
	/** The location of GO files */
	private String annotFilesLoc;
	
	/** The maxumal class size to consider during anlaysis */
	private int maxClassSize;
	
	/** Number of bootstraps */
	private int bootstraps = 0;
	
    /**
     * Constructor - Get a store.
     * @param inStore A store containing all the data needed for this operation.
     */
    public FuncAnalOp(MainData inStore) {
        super(inStore,true);
    }
    
	/**
	 * abstract.
	 * Define the constraints on the input of this operation.
	 */
	protected void defineInputConstraints() {
        super.defineInputConstraints();
        input.setStringParam(FILES_LOC_INPUT,1,1000,true);
        input.setIntegerParam(MAX_CLASS_SIZE_INPUT,1,100000,true);
        // Sub-types must be exactly three entries, indexed by PROCESS_ANNOT, FUNCTION_ANNOT and
        // LOCATION_ANNOT. Iterations are optional, from 100 to 100000.
        input.setArrParam(ANNOT_SUB_TYPES_INPUT, 3, 3, true);
        input.setIntegerParam(BOOTSTRAPS_INPUT,100,100000,false);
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
        
		annotFilesLoc = input.getStrVal(FILES_LOC_INPUT);
		
		File path = new File(annotFilesLoc);
		if (!path.exists()) {
			errMsg = "Please make sure you have downloaded the specific organism data in to your 'organisms' directory." + "\n\nDetails: cannot find path " + annotFilesLoc;
			return false;
		}
		
		try {
			// An array that is not Boolean[] is reported as an input error here, instead of
			// failing later in getInfo or the algorithm.
			annotSubTypes = (Boolean[])input.getArrVal(ANNOT_SUB_TYPES_INPUT);
		}
		catch (ClassCastException cce) {
			errMsg = "Unexpected input in field " + ANNOT_SUB_TYPES_INPUT +  " - " + cce;
			return false;
		}
		
	    maxClassSize = input.getIntVal(MAX_CLASS_SIZE_INPUT);
	    
	    // bootstraps stays 0 when the field is absent, and getInfo then omits it.
	    if (input.containsField(BOOTSTRAPS_INPUT))
	    	bootstraps = input.getIntVal(BOOTSTRAPS_INPUT);
	    
        return true;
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
		
		FuncAnalAlgo algo = new FuncAnalAlgo("./");
		cancelled = algo.getCancelledFlag();
		
		// Listeners are registered before operate so that algorithm output reaches them during the
		// run.
		int numOfListeners = outStreamListeners.size();
		for (int i = 0; i < numOfListeners; i++) {
			algo.registerOutStreamListener(outStreamListeners.get(i));
		}
		
		// This local input is the algorithm's storage, not the operation's own input. It is also
		// what the solution keeps.
		IOStorage input = algo.getInputStorage();
		
		input.setParamVal(ANNOT_SUB_TYPES_INPUT, annotSubTypes);
		input.setParamVal("Background set", bgSet);
		input.setParamVal(FILES_LOC_INPUT,annotFilesLoc);
		
        // The iteration count is passed only when it is at least 100, the lower bound set in
        // defineInputConstraints.
        if (bootstraps >= 100)
            input.setParamVal(BOOTSTRAPS_INPUT, new Integer(bootstraps));
        
		input.setParamVal("Gene groups", geneSets);
		input.setParamVal(MAX_CLASS_SIZE_INPUT, new Integer(maxClassSize));
		// The algorithm receives the threshold as a Float.
		input.setParamVal("Threshold p-value", new Float(threshPVal));
		
		if (!algo.operate()) {
			errMsg = algo.getErrMsg();
			return false;
		}
		
		String[] funcNames = algo.getFunctionNames();
		ArrayList<String> info = getInfo();
		sol = new FuncAnalSol(getSolName(), info, input, funcNames, algo.getEnrichments(), geneSets);

		return true;
	}


	protected String getSolName() {
		SerialNumberGenerator sng = store.getSerialNumberGenerator(geneSets.getName() + "GO Enrich.");
		return geneSets.getName() + " " + "GO Enrich." + sng.getNextNumber();
	}
	
	
	 /**
     * abstract.
     * Get a list (ArrayList<String>) of information messages about this operation.
     * @return A list (ArrayList<String>) of information messages about this operation.
     */
	public ArrayList<String> getInfo() {
	    ArrayList<String> res = super.getInfo();
	    if (res == null)
	    	res = new ArrayList<String>();
	    
	    res.add("Max size of class to consider:\t" + Integer.toString(maxClassSize));
	    
	    String focusOnStr = "";
	    
	    // Selecting Process and Function gives "Process,Function," and the trailing comma is
	    // removed below. Location is last, so it never leaves a comma.
	    if (annotSubTypes[PROCESS_ANNOT])
	    	focusOnStr += "Process,";
	    if (annotSubTypes[FUNCTION_ANNOT])
	    	focusOnStr += "Function,";
	    if (annotSubTypes[LOCATION_ANNOT])
	    	focusOnStr += "Location";
	    
	    if (focusOnStr.endsWith(","))
	    	focusOnStr = focusOnStr.substring(0, focusOnStr.length() - 1);
	    
	    res.add("Annotation sub-types:\t" + focusOnStr);

	    // The iteration line appears only when a count was given.
	    if (bootstraps > 0)
	    	res.add(BOOTSTRAPS_INPUT + ":\t" + Integer.toString(bootstraps));
	    res.add("Theshold filtering by empirically corrected p-values");
	    return res;
	}
	
	
    /**
     * Get the name of the operation (for example "Cluster by correlation")
     * @return The name of the operation (for example "Cluster by correlation")
     */
	public String getName() {
	    return "GO Enrich.";
	}
}
