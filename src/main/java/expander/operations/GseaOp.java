/*
 * Runs gene set enrichment analysis either on a study or on a pre-ranked list, and stores the
 * result as a GseaSol in sol. The constructor captures the settings. doYourThing calls
 * extractInput itself to read an optional ID conversion file. It then obtains class labels for the
 * class-based rank types and picks a rank provider by rpType. Gene sets come from an existing
 * container or a file; the run goes through GSEA.analyze, and the results are wrapped with a name
 * and info lines. getInfo and the accessors describe or adjust the run's parameters.
 */
package expander.operations;

import edu.tau.compbio.algorithm.GSEA;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.GseaItem;
import edu.tau.compbio.io.GeneSetsReader;
import edu.tau.compbio.io.IOMgr;

import expander.ds.GseaSol;
import expander.ds.MainData;
import expander.ds.PreprocGEData;
import expander.util.Constants;
import expander.util.SerialNumberGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class GseaOp extends StudyOp {
	/**
	 * Indexed by the rank type codes below; getInfo uses it to name the rank method.
	 */
	public final static String[] RANK_CALC_STRS = { "Correlation to phenotype", "Signal to noise", "inter-class difference", 
"Inter-calss log ratio", "Inter-class ratio","file", "GE test/base ratio" };
	
	/**
	 * Rank type codes; the five class-based ones need labels, while FILE_RP and GE_RP do not.
	 */
	public final static int 
		PHEN_CORR_RP = 0,
		SIGNAL_TO_NOISE_RP = 1,
		CLASS_DIFF_RP = 2,
		CLASS_LOG_RATIO_RP = 3,
		CLASS_RATIO_RP = 4,
		FILE_RP = 5,
		GE_RP =6;
	public final static int C1 = 0;
	public final static int C2 = 1;
	public final static int C3 = 2;
	public final static int C4 = 3;
	public final static int C5 = 4;
	public final static int C6 = 5;
	public final static int C7 = 6;
	public final static String CONVERSION_FILE_PATH_INPUT = "ID conversion file";
	
	/**
	 * Default message that extractInput and doYourThing overwrite on failure; getErrMsg returns
	 * this field.
	 */
	private String errMsg = "Failed to run GSEA";
	/**
	 * One class index per condition: 0 or 1 from a phenotype file, or the series index when built
	 * from the study.
	 */
	private int[] labels;
	private int  rpType;
	private TreeSet<String> targetSet;
	/**
	 * Exponent handed to GSEA.analyze; exposed through getExponent and setExponent.
	 */
	private int power;
	private int nperms;
	private String geneSetsFilePath;
	String phenLabelsFile;
	String ranksFile;
	private GeneSetsContainer existingGroupingSol;
	HashMap<String, String> pathwayHashNames;
	boolean reverseOrder = false;
	private String baseCondTitle;
	private String testCondTitle;
	/**
	 * Stays null unless the conversion path field is present; non-null switches on ID conversion
	 * in doYourThing.
	 */
	private String idMapFilePath;
	
	/**
	 * Always runs on a separate thread. A non-null inSelGroupingSol takes precedence over
	 * inGeneSetsFilePath, and a null inStudy selects the pre-ranked naming path in doYourThing.
	 */
	public GseaOp(int inRpType, int inPower, int inNperms, String inGeneSetsFilePath, GeneSetsContainer inSelGroupingSol, String inRanksFile, String inPhenLabelsFile, PreprocGEData inStudy, MainData inStore, boolean inReverseOrder, HashMap<String, String> inpathwayHashNames, String inBaseCondTitle, String inTestCondTitle) {
		super(inStore, true);
		power = inPower;
		nperms = inNperms;
		phenLabelsFile = inPhenLabelsFile;
		ranksFile = inRanksFile;
		rpType = inRpType;
		study = inStudy;
		geneSetsFilePath = inGeneSetsFilePath; 
		pathwayHashNames = inpathwayHashNames;
		reverseOrder = inReverseOrder; 
		existingGroupingSol = inSelGroupingSol;
		baseCondTitle = inBaseCondTitle;
		testCondTitle = inTestCondTitle;
	

}
	/**
	 * Adds the optional conversion file path, 1 to 1000 characters, to the parent's fields.
	 */
	protected void defineInputConstraints()
	{
		super.defineInputConstraints();

		input.setStringParam(CONVERSION_FILE_PATH_INPUT,
				1, 1000, false);		

	}

	/**
	 * Only checks that a given conversion file exists; an absent field leaves idMapFilePath
	 * unchanged and still returns true.
	 */
	protected boolean extractInput()
	{
		if (input.containsField(CONVERSION_FILE_PATH_INPUT)){
			idMapFilePath = input.getStrVal(CONVERSION_FILE_PATH_INPUT);
			File file = new File(idMapFilePath);
			if(!file.exists()){
				errMsg = "Please make sure you have downloaded the specific organism data in to your 'organisms' directory.\n\nDetails: cannot find path "+idMapFilePath;
				return false;			
			}
		}

		return true;
	}
	
	public boolean doYourThing() {
		if (!extractInput()) return false;
		GSEA gsea = new GSEA();
		gsea.setMemTrace(memTrace);


		// Without a conversion file the reader gets an empty path with conversion off.
		boolean toConvert = false;
		String conversionFile = "";
		if (idMapFilePath != null) {
			toConvert = true;
			conversionFile = idMapFilePath;
		}
		
		String line = "";	
		
		GeneSetsReader geneSetReader = new GeneSetsReader(conversionFile,toConvert);
		
		if (toConvert) {
			try {
				geneSetReader.buildConvertMap();
			} catch (IOException e) {
				errMsg = getName() + " operation failed";
				return false;
			}
		}
		// The class rank types read labels; FILE_RP and GE_RP need none. A phenotype file takes
		// precedence over the study's condition series.
		if (rpType != FILE_RP && rpType != GE_RP) {
			// IO failures get a generic message, while other exceptions, such as a file without
			// exactly two classes, surface their own message.
			try {
				if (phenLabelsFile != null) {
				labels = readPhenotypeLabelsFromFile(phenLabelsFile);
				} else { 
					labels  = getPhenLabelsFromSeries();			
				}
			} catch (IOException e) {
				errMsg = getName() + " operation failed";
				return false;
			} catch (Exception e) {
				errMsg = getName() + ": " + e.getMessage();
				e.printStackTrace();
				return false;
			}

		}
		
		GSEA.RankProvider rp;
	    switch (rpType) {
        case PHEN_CORR_RP: 
            rp = new GSEA.PhenCorrRankProvider(study, labels);
           break;
           
        case SIGNAL_TO_NOISE_RP:         	
        	rp = new GSEA.SignalToNoiseRankProvider(study, labels);
           break;
        case CLASS_DIFF_RP:
        	rp = new GSEA.ClassDiffRankProvider(study, labels);
        break;
        case CLASS_LOG_RATIO_RP:
        	rp = new GSEA.ClassLogRatioRankProvider(study, labels);
        	break;
        case CLASS_RATIO_RP:
        	rp = new GSEA.ClassRatioRankProvider(study, labels);
           break;
        // Ranks come straight from the study's expression columns instead of from labels.
        case GE_RP: {
        	HashMap<String, Double> rankList = createRankListFromGE(study, baseCondTitle, testCondTitle);
        	rp = new GSEA.PreRankedListRankProvider(rankList);
        	break;
        }
        // Covers FILE_RP and any unlisted code, reading ranks from ranksFile.
        default:
        	rp = new GSEA.PreRankedListRankProvider(ranksFile);
           break;      
	    }
        	
	    ArrayList<GseaItem> allRes = new ArrayList<GseaItem>();
		try {

			// Sets from an already loaded solution are used in place of the gene sets file.
			if (existingGroupingSol != null) {
				geneSetReader.extractGeneSetsFromSetsContainer(existingGroupingSol);
			}
			else{
				geneSetReader.parseGeneSet(geneSetsFilePath, reverseOrder);
			}
			allRes = gsea.analyze(rp, geneSetReader.getAllSets(), geneSetReader.getUrls(),geneSetReader.getSetNames(), power, nperms);
		} catch (IOException e) {
			errMsg = getName() + " operation failed";
			return false;
		}

		SerialNumberGenerator sng = null;
		// With a study, the name takes the study index and a per-study serial, e.g. index 2 and
		// next number 3 give "Gene Set Enrichment Analysis 2.3"; info lines come from getInfo.
		if(study != null){
			sng = store.getSerialNumberGenerator(study.getUniqueID()+"Gene Set Enrichment Analysis");					
			String name = "Gene Set Enrichment Analysis "+study.getInd()+"."+sng.getNextNumber();
			sol = new GseaSol(name, input, Constants.GSEA_SOL, allRes, ((GSEA.SimpleRankProvider) rp).ranks, pathwayHashNames);
			((GseaSol) sol).setOpInfo(getInfo());
		}
		else{
			// Without a study, a fresh IOMgr stands in for the input, and the info lines are built
			// here, since getInfo expects study-based settings.
			IOMgr input = new IOMgr();
			String name = "Gene Set Enrichment Analysis";
			ArrayList<String> res = new ArrayList<String>();
			res.add("Ranks imported from:\t" + ranksFile);
			res.add("Rank power (p):\t" + power);
			res.add("Gene sets file:\t" + geneSetsFilePath);
			res.add("Permutations:\t" + nperms);
			sol = new GseaSol(name, input, Constants.GSEA_SOL, allRes, ((GSEA.SimpleRankProvider) rp).ranks, pathwayHashNames);
			((GseaSol) sol).setOpInfo(res);

		}
		return true;
	}
	
	/**
	 * Maps each probe id to its test column value, or compares it to the base column when one is
	 * named. Log2 data subtracts, e.g. 8 and 6 give 2; other scales divide, e.g. 8 and 2 give 4.
	 */
	private HashMap<String, Double> createRankListFromGE(PreprocGEData study,
			String baseCondTitle, String testCondTitle) {
		HashMap<String, Double> rankList = new HashMap<String, Double>();
		boolean logScale = study.getDataScale() == Constants.LOG2_DATA;
		float[] testCondVals = study.getDataColumn(study.getConditionIndex(testCondTitle));
		AbstractList<String> allIDs = study.getProbeIds();
		float[] baseCondVals = null;
		if (baseCondTitle != null) {
			baseCondVals= study.getDataColumn(study.getConditionIndex(baseCondTitle));
		}
		for (int i = 0; i < study.sizeProbes(); i++) {
			Double val = (double)testCondVals[i];
			if (baseCondVals != null) {
				if (logScale) {
					val = val - baseCondVals[i];
				} else {
					val = val/baseCondVals[i];
				}
			}
			rankList.put(allIDs.get(i), val);
		}
		return rankList;
	}

	public String getName() {	
		return "Gene Set Enrichment Analysis";
	}
	

	public int[] getLabels() {
		return labels;
	}

	public void setLabels(int[] labels) {
		this.labels = labels;
	}

	
	public int getExponent() {
		return power;
	}

	public void setExponent(int exponent) {
		this.power = exponent;
	}

	public int getNperms() {
		return nperms;
	}

	public void setNperms(int nperms) {
		this.nperms = nperms;
	}

	public Set<String> getTargetSet() {
		return targetSet;
	}

	public void setTargetSet(TreeSet<String> inTargetSet) {
		targetSet = inTargetSet;
	}

	public String getErrMsg() {
		return errMsg;
	}
	/**
	 * Gives each condition the index of its series in the study's series list, e.g. series [ctrl,
	 * treat] and conditions ctrl, ctrl, treat give [0, 0, 1]; an unmatched series leaves 0.
	 */
	private int[] getPhenLabelsFromSeries()
	{
		String sers[] = study.getConditionSeries();
		int condNum = study.sizeConditions();
		int res[] = new int[condNum];
		for (int i = 0; i < res.length; i++)
		{
			String ser = study.getConditionSeries(i);
			for (int s = 0; s < sers.length; s++)
				if (sers[s].equals(ser))
				{
					res[i] = s;
					break;
				}	
		}
		
		return res;
	}
	/**
	 * FILE_RP lists only the ranks file; every other type, GE_RP included, lists the label source
	 * and the rank method name.
	 */
	public ArrayList<String> getInfo() {
		ArrayList<String> res = super.getInfo();
		if (res == null)
			res = new ArrayList<String>();
		
        switch (rpType) {
            case FILE_RP: 
            	res.add("Ranks imported from:\t" + ranksFile);
               break;
               
            default:
            	if (phenLabelsFile !=null){
    				res.add("Phenotype file:\t" + phenLabelsFile);
    			} else{
    				res.add("Ranks basis:\tpredefined condition series");
    			}            
    			res.add("Rank calculated by:\t" + RANK_CALC_STRS[rpType]);
            break;           
        }

		res.add("Rank power (p):\t" + power);
		res.add("Gene sets file:\t" + geneSetsFilePath);
		res.add("Permutations:\t" + nperms);


		return res;
	}
	
	/**
	 * Reads the phenotype labels from the first line of a tab-separated file. The line must contain exactly two classes.
	 */
	private int[] readPhenotypeLabelsFromFile(String phenotypeFile)
			throws Exception {
		File phenFile = new File(phenotypeFile);
		if (!phenFile.exists()) {
			throw new FileNotFoundException();
		}
		BufferedReader br = new BufferedReader(new FileReader(phenotypeFile));
		String line = br.readLine();
		br.close();
		// Each token is one condition's class, numbered by first appearance, e.g. "A\tA\tB" gives
		// [0, 0, 1].
		String[] toks = line.split("\t");
		ArrayList<String> labels = new ArrayList<String>();
		Exception notTwoClassesException = new Exception(
				"Phenotype file does not contain two classes");
		for (int i = 0; i < toks.length; i++) {
			if (labels.contains(toks[i])) {
				continue;
			}
			// A third distinct label throws before it is added, and a single label throws after
			// the loop.
			if (labels.size() == 2) {
				throw notTwoClassesException;
			}
			labels.add(toks[i]);

		}
		if (labels.size() == 1) {
			throw notTwoClassesException;
		}
		int[] res = new int[toks.length];
		for (int i = 0; i < toks.length; i++) {
			res[i] = labels.indexOf(toks[i]);
		}
		return res;
	}
}
