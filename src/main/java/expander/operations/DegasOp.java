package expander.operations;

import edu.tau.compbio.expression.algo.CorrelationType;
import edu.tau.compbio.expression.algo.SimpleCorrelationAnalysis;
import edu.tau.compbio.interaction.AnnotatedInteractorSet;
import edu.tau.compbio.interaction.AnnotatedInteractorSetList;
import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.finders.degas.DegasFinder;

import expander.ds.MainData;
import expander.ds.NetworkClustSol;
import expander.ds.StudyWrapper;
import expander.util.SerialNumberGenerator;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * DegasOp
 *
 * User-configurable operation for handling the DEGAS algorithm.
 * 
 * This operation inputs:
 *  - Condition Groups (case, control).
 *  - Dysregulation threshold: the max p-value threshold allowed for dysregulated edges.
 *  - Dysregulation ratio: the minimal allowed Pearson correlation coefficient ratio for dysregulated edges.
 *  - Number of allowed sample outliers: Is the expected number of outliers (L).
 *  
 *  - We skip other DegasParameters configurations that we do not input.
 *  
 */
public class DegasOp extends ClustOp {
	public static final String DYSREG_SIG_THRESH = "Dysregulation sinificanse threshold";
	public static final String MIN_TESTED_K = "Minimum tested k";
	public static final String MAX_TESTED_K = "Maximum tested k";
	/**
	 * Used both as an input field label and as the series name for the case samples in doYourThing
	 * and in the DegasFinder call, so all three uses must stay equal.
	 */
	public static final String CASES = "Case";
	public static final String CONTROLS = "Control";
	public static final String L_PARAM = "Number of allowed sample outliers";
	public static final String TESTED_K_STEP = "Tested k step";
	public static final String DYSREG_RATIO = "Dysregulation ratio";
	public static final String DYSREG_DIRECTION = "Dysregulation direction";
	public static final String OPT_ALG = "Optimization algorithm";
	public static final String MAX_MODULES = "Maximum number of modules";
	
	private float dysregSigThresh = 0.05F;
	private float dysregRatio = 1.3F;
	private DegasFinder.DysregulationDirection direction = DegasFinder.DysregulationDirection.EITHER;
	private DegasFinder.DegasAlgorithm optAlg = DegasFinder.DegasAlgorithm.CUSP;
	//This actually represents the starting num - should not be configured by the user
	private int startingPts = 20;
	private int minTestedK = 10;
	private int maxTestedK = 50;
	private int testedKStep = 10;
	private int randItersForKSel = 10;
	private int l_Param = 1;
	private String[] caseLabels;
	private String[] controlLabels;
	private InteractionMap network;
	private int maxNumOfModules = 2;
	private float pValThresh = 0.05F;// default threshold for module eval
	
	/**
	 * CTOR
	 * @param inData
	 */
	public DegasOp(MainData inData) {
		super(inData);
	}
	
	/**
	 * This method defines the fields that should be supplied as operation
	 * params.
	 */
	protected void defineInputConstraints(){
		super.defineInputConstraints();
		//General
		input.setArrParam(CASES, 1, 10000, true);
		input.setArrParam(CONTROLS, 1, 10000, true);
		//Specific
		input.setFloatParam(DYSREG_SIG_THRESH, 0, 1, false);
		input.setFloatParam(DYSREG_RATIO, 0, 1000, false);
		input.setIntegerParam(L_PARAM, 0, 1000, false);
		input.setIntegerParam(MIN_TESTED_K, 0, 10000, false);
		input.setIntegerParam(MAX_TESTED_K, 0, 10000, false);
		input.setIntegerParam(MAX_MODULES, 1, 10000, false);
		input.setIntegerParam(TESTED_K_STEP, 0, 1000, false);
		input.setGeneralParam(DYSREG_DIRECTION, false);
		input.setGeneralParam(OPT_ALG, false);
		//We skip other DegasParameters configurations that we do not input.
	}
	
	
	/**
	 * This method extracts the relevant params input by the user.
	 */
	protected boolean extractInput(){
		if (!super.extractInput()) 
			return false;
		// Any optional field the user leaves out keeps the field initializer's default.
		if (input.containsField(DYSREG_SIG_THRESH)) {
			dysregSigThresh = input.getFloatVal(DYSREG_SIG_THRESH);
		}
		if (input.containsField(DYSREG_RATIO)) {
			dysregRatio = input.getFloatVal(DYSREG_RATIO);
		}
		if (input.containsField(MIN_TESTED_K)) {
			minTestedK = input.getIntVal(MIN_TESTED_K);
		}
		if (input.containsField(MAX_TESTED_K)) {
			maxTestedK = input.getIntVal(MAX_TESTED_K);
		}
		if (input.containsField(TESTED_K_STEP)) {
			testedKStep = input.getIntVal(TESTED_K_STEP);
		}
		caseLabels = (String[]) input.getArrVal(CASES);
		controlLabels = (String[]) input.getArrVal(CONTROLS);
		if (input.containsField(L_PARAM)) {
			l_Param = input.getIntVal(L_PARAM);
		} else {
			//default value: 10% of the case conditions, rounded up
			l_Param = (int) Math.ceil(caseLabels.length * 0.1);
		}
		// This also covers a user-supplied L. L equal to the number of case labels is still
		// accepted.
		if (l_Param > caseLabels.length) { //l can't be greater than the num of case conditions
			this.errMsg = "Number of allowed case outliers (L) cannot exceed number of case conditions";
			return false;
		}
		if (input.containsField(MAX_MODULES)) {
			maxNumOfModules = input.getIntVal(MAX_MODULES);
		}
		if (input.containsField(DYSREG_DIRECTION)) {
			Object val = input.getVal(DYSREG_DIRECTION);
			// Only an enum value of the expected type is accepted. Anything else fails the whole
			// extraction rather than falling back to the default.
			if(val instanceof DegasFinder.DysregulationDirection) {
				this.direction = (DegasFinder.DysregulationDirection) input.getVal(DYSREG_DIRECTION);
			} else {
				this.errMsg = "Invalid input value in field " + DYSREG_DIRECTION;
				return false;
			}
		}
		if (input.containsField(OPT_ALG)) {
			Object val = input.getVal(OPT_ALG);
			if(val instanceof DegasFinder.DegasAlgorithm) {
				this.optAlg = (DegasFinder.DegasAlgorithm) input.getVal(OPT_ALG);
			} else {
				this.errMsg = "Invalid input value in field " + OPT_ALG;
				return false;
			}
		}
		
		//We skip other DegasParameters configurations that we do not input.
		
		
		return true;
	}
	
	/**
	 * generates the solution's name
	 */
	protected String getSolName() { 
		// There is one counter per study for this algorithm, so names run "Degas 2.1", "Degas 2.2"
		// within study 2, independent of other studies and algorithms.
		SerialNumberGenerator sng = 
				store.getSerialNumberGenerator(study.getUniqueID() + "Degas");
		return "Degas " + study.getInd() + "." + sng.getNextNumber();
	}
	
	/**
	 * This method implements the operation.
	 */
	public boolean doYourThing(){
		network = store.getInteractionsMap();
		if (network == null) {
			errMsg = "No network has been loaded";
			return false;
		}
		//need to reindex interactors for Degas to work
		network.reindexInteractors();
		StudyWrapper wStudy = new StudyWrapper(study);
		//Set the "Case" and "Control" conditions (additional conditions will
		//be automatically set to null in the wStudy object).
		for (int i = 0; i < caseLabels.length; i++) {
			// A condition listed both as case and as control ends up in whichever series is set
			// last, which here is the control series.
			wStudy.setConditionSeries(caseLabels[i], CASES);
		}
		for (int i = 0; i < controlLabels.length; i++) {
			wStudy.setConditionSeries(controlLabels[i], CONTROLS);
		}
		
		// The arguments are positional. CONTROLS and CASES here must match the series names set on
		// wStudy above.
		DegasFinder degas = new DegasFinder("Degas", minTestedK, maxTestedK, testedKStep, l_Param,
				randItersForKSel, dysregSigThresh, dysregRatio, optAlg, startingPts, direction,
				"Default series", CONTROLS, CASES, maxNumOfModules, 1,
				pValThresh, true, false, false, null, null,
				DegasFinder.RandomizationAlgorithm.PERMUTE);
		degas.setWorkingDirPath("./");
		//Run Degas
		SimpleCorrelationAnalysis sca = new SimpleCorrelationAnalysis(study, CorrelationType.PEARSON_CORRELATION);
		degas.findModules(network, sca, wStudy);
		AnnotatedInteractorSetList<AnnotatedInteractorSet> sets = degas.getModules();
		// Only a null result fails. An empty list still produces a solution with no modules.
		if (sets == null) {
			errMsg = "No modules detected";
			return false;
		}
		//stuff needed for super
		ArrayList<String> algoInput = getInfo();
		Hashtable<String, String> genesToModules = new Hashtable<>();
		int numOfSets = 0;
		if (sets != null) {
			numOfSets = sets.size();
		}
		ArrayList<String> moduleNames = new ArrayList<>();
		//we have sets, can fill mappings
		int realSets = 0;
		// Empty sets are skipped without using up a number, so sizes [3, 0, 5] give "Module 1" and
		// "Module 2".
		for (int i = 0; i < numOfSets; i++) {
			AnnotatedInteractorSet set_i = sets.getSubset(i);
			if (set_i.size() == 0) { // sometimes there is an empty cluster
				continue;
			}
			realSets++;
			String name_i = "Module " + realSets;
			moduleNames.add(name_i);
			AbstractList<String> geneIDs = set_i.getGeneIds();
			Iterator iter = geneIDs.iterator();
			while (iter.hasNext()) {
				// A gene found in several modules keeps only the last module's name.
				genesToModules.put(iter.next().toString(), name_i);
			}
		}
		if (!generateSolution("Degas", algoInput, genesToModules, moduleNames)) {
			errMsg = "Failed generating solution";
			return false;
		}
		return true;
	}
	
	/**
	 * Creates the solution for this operation
	 * @param inAlgoName
	 * @param inAlgoInput - list of the algorithm's input parameters labeled by names.
	 * @param inGeneToModuleMap provides for each key gene a value module name.
	 * @param namesByOrder the names of all the modules by order.
	 * @return - true if finished with no problems
	 */
	protected boolean generateSolution(String inAlgoName, ArrayList inAlgoInput,
			Hashtable<String, String> inGeneToModuleMap, AbstractList<String> namesByOrder) {
		// sol is created before the superclass call, and the node map and gene DB are attached
		// after it. Both are attached whatever the superclass returns.
		sol = new NetworkClustSol(getSolName(), inAlgoName, inAlgoInput, input);
		boolean res = super.generateSolution(inAlgoName, inAlgoInput, inGeneToModuleMap, namesByOrder);
		((NetworkClustSol)sol).fillBackNodesModuleMap(inGeneToModuleMap);
		((NetworkClustSol)sol).setGeneDB(store.getGeneDB());
		
		return res;
	}
	
	/**
	 * 
	 * @return a list of strings that describe the algorithm's input
	 */
	public ArrayList<String> getInfo() {
		ArrayList<String> res = super.getInfo();
		//nothing to add
		return res;
	}
	
	/**
	 * All modules are calculated by order in the clustAnnotMap, so we don't need this
	 * method.
	 */
  protected boolean generateSolution(String inAlgoName,
      ArrayList inAlgoInput, int[] inProbeToClustMap) {
		// DEGAS modules come as gene sets, so this probe-index overload always refuses.
		System.out.println("Wrong method call - DegasOp cannot use this method for generating a solution.");
		return false;
	}
	
	public String getName() {
		return "Degas";
	}


}
