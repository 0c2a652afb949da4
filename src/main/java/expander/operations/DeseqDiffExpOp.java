package expander.operations;

import edu.tau.compbio.algorithm.ExternalProcessHandler;
import edu.tau.compbio.annot.util.DeseqParsingConfig;
import edu.tau.compbio.expression.util.ExpressionFileWriter;
import edu.tau.compbio.util.OrderedHash;

import expander.ds.DeseqFileReader;
import expander.ds.DiffExpSol;
import expander.ds.DummyAnnotationMatrixData;
import expander.ds.FilterSol;
import expander.ds.MainData;
import expander.ds.StudyWrapper;
import expander.util.Constants;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * DeseqDiffExpOp
 * 
 * User-configurable differential expression operation for RNA-Seq using an external R script (DESeq2).
 *  
 */
public class DeseqDiffExpOp extends FeatureSelOp{

	//labels of input fields
	/** FDR estimation threshold */
	public static final String EST_FDR_INPUT = "FDR estimation < ";
	/** Threshold p-Value */
	public static final String THRESH_PVAL_INPUT = "Threshold p-Value";
	/** Multiple testing correction */
	public static final String MTC_INPUT = "Multiple testing correction";
	/** Type of test */
	public static final String TEST_TYPE_INPUT = "Type of test";
	//names of auxiliary input files
	/** rnaSeqParameters.txt */
	public static final String R_PARAM_FILE = "rnaSeqParameters.txt";
	/** Rna_Seq_DiffExp_Deseq2.R */
	public static final String R_SCRIPT_FILE = "Rna_Seq_DiffExp_Deseq2.R";
	/** rnaSeqInputFile.txt */
	public static final String R_INPUT_FILE = "rnaSeqInputFile.txt";
	
	/** No multiple hypothesis testing correction is done */
	public static final int NO_MTC = 0;
	/** FDR correction for multiple hypothesis testing */
	public static final int FDR_MTC = 1;
	
	/** Expected number of survivers; Integer.MAX_VALUE when not set */
	private int expNumOfSurvivers = Integer.MAX_VALUE;
	/** The false discovery rate considered significant. Default = 1 */
	private float fdrEstVal = 1;
	
	/** Temporary res file name */
	public static final String R_RES_FILE_NAME = "rnaSeqOutputFile.txt"; 
	/** Location of the R executable (from an installation) in the local machine */
	private String rLoc;
	/** Path of the res file that holds the res that are produced by the script of this operation  */
	private String resFilePath;
	/** Path to the annotation file */
	private String annotFilePath;
	/** RNA-Seq input dir */
	private String inputDirPath;
	
	/** Path to the R scripts dir */
	private String rScriptDirPath;
	/** If true user wants automatic install of required packages, otherwise no install is done */
	private boolean auto_install;
	/** First condition label for differential expression */
	private String firstDiffLabel;
	/** Second condition label for differential expression */
	private String secondDiffLabel;
	/** Variable label used for differential expression */
	private String varDiffLabel;

	/**
	 * MTC type is one of:
	 * NO_MTC for No multiple hypothesis testing correction
	 *  or:
	 * FDR_MTC for FDR correction for multiple testing
	 */
	private int correction;
	
	/** contains info for parsing the annotation file */
	private DeseqParsingConfig parseConf;

	/**
	 * Ctor
	 * @param inData
	 * @param inRloc R executable location in the local machine.
	 * @param annotFileName The path to the annotation file.
	 * @param inEstFdr The false discovery rate considered significant.
	 * @param inCorrection the multiple hypothesis testing method used.
	 * @param inReqPercOfSigVals the Minimal percentage of significant values needed in at least one of the condition groups.
	 * @param inSigValThresh the significance value threshold.
	 * @param inMinExpFC some FC threshold.
	 * @param inFirstDiffLabel the first condition label for differential expression.
	 * @param inSecondDiffLabel the second condition label for differential expression.
	 * @param inVarDiffLabel the differential expression label used.
	 * @param inParseConf info for parsing the annotation file.
	 */
	public DeseqDiffExpOp(MainData inData, String inRloc, String annotFileName , float inEstFdr
			, int inCorrection, int inReqPercOfSigVals, float inSigValThresh, float inMinExpFC,
			String inFirstDiffLabel, String inSecondDiffLabel, String inVarDiffLabel, DeseqParsingConfig inParseConf) {
		super(inData);
		rLoc = inRloc;
		this.annotFilePath = annotFileName;
		firstDiffLabel = inFirstDiffLabel;
		secondDiffLabel = inSecondDiffLabel;
		fdrEstVal = inEstFdr;
		varDiffLabel = inVarDiffLabel;
		this.correction = inCorrection;
		File locationDir = new File("./");
		// All paths hang off the process working directory, so the RScripts folder must sit under
		// the directory Expander is started from.
		String locFullPath = locationDir.getAbsolutePath()+File.separator;
		rScriptDirPath = locFullPath+"RScripts"+File.separator;
		resFilePath = rScriptDirPath+R_RES_FILE_NAME;
		// Backslashes become forward slashes, e.g. "C:\x\RScripts\rnaSeqOutputFile.txt" becomes
		// "C:/x/RScripts/rnaSeqOutputFile.txt".
		this.resFilePath = resFilePath.replace('\\', '/');
		this.parseConf = inParseConf;
	}
	
	/**
	 * This actually just runs the script and deals with the results.
	 */
	public boolean doYourThing() {
		boolean windows = ExternalProcessHandler.isWinOS();
		try {
			//Generate matrix file and name
			File locationDir = new File("./");
			String locFullPath = locationDir.getAbsolutePath()+File.separator;
			// Recomputes the same RScripts directory as the constructor.
			String rScriptDirPath = locFullPath+"RScripts"+File.separator;
			String inputPath = rScriptDirPath+R_INPUT_FILE;
			if (!writeMatrix(inputPath)) {
				this.errMsg = "Failed writing matrix for RNA-Seq";
				return false;
			}
			// Registered under its native separators, before the slash conversion below.
			tempFileNames.add(inputPath);
			inputPath = inputPath.replace('\\', '/');

			//Use process handler and write output to screen
			Runtime r = Runtime.getRuntime();
			String[] cmd = getScriptCmd(windows, rScriptDirPath, inputPath);
			if (cmd == null) {
				return false;
			}
			//we need this so that we can set cwd (current working directory)
			//	to the RScripts folder
			System.out.println(Arrays.toString(cmd));
			File scriptsDir = new File(rScriptDirPath);
			// The working directory is the RScripts folder, so the script and the perl wrapper
			// resolve their relative file names there.
			Process prcs = r.exec(cmd, null, scriptsDir);
			ExternalProcessHandler handler =
				new ExternalProcessHandler(prcs);
			// Passes the cancellation flag on so that cancelling the operation reaches the
			// monitored process.
			handler.setCancelled(cancelled);
			handler.setNumberOfStreamReadTrials(10);
			if (!handler.monitor(null)) {
				this.errMsg = "Rna-Seq Differential Expression via external script failed. \nFor further details please refer to the rLog.txt file under your Expander/RScripts/ directory.";
				return false;
			}
			//Figure out survivers - config maps according to new genes ordering,
			//which is essential for creating the pruned study object.
			OrderedHash<String, Double> survToQValMap = new OrderedHash<String, Double>();
			OrderedHash<String, Float> survToFCMap = null;
			// extractInput requires exactly two groups, so this map is created here. readResFile
			// stores no rows at all when it is null.
			if (condGroups.size() == 2)
				survToFCMap = new OrderedHash<String, Float>();
			if(!this.readResFile(this.resFilePath, survToQValMap, survToFCMap)) {
				this.errMsg = "Failed reading RNA-Seq res file ";
				return false;
			}
	
			survivers = survToQValMap.getOrderedKeys();
			SurviversComparator comp = new SurviversComparator(survToQValMap );
			// Overrides the plain file order taken from survToQValMap just above with the ranking
			// from getBestSurvivers.
			survivers = getBestSurvivers(comp, survToQValMap.keySet().toArray(), survToFCMap);
			sol = new DiffExpSol(getInfo(), input, Constants.DESEQ_R_DIFF_SOL,
					survivers, survToQValMap, survToFCMap, null,null);
			((FilterSol)sol).setSolName("NB (DESeq2) Filter");
			((FilterSol)sol).setType(Constants.DESEQ_R_DIFF_SOL);
		} catch(Exception e) {
			e.printStackTrace();
			this.errMsg = e.toString();
			return false;
		}
		return true;
	}

	/**
	 * This method creates the cmd array of strings which will be used to run the script
	 * @param windows OS is windows
	 * @param inScriptsDirPath the RScripts dir
	 * @param inMatrixFilePath expressions matrix path
	 * @return the command array, or null if the parameters file could not be written.
	 */
	private String[] getScriptCmd(boolean windows, String inScriptsDirPath,
			String inMatrixFilePath) {
		String cmd[] = null;
		//script path
		String rScriptPath;
		//Take Rna_Seq_DiffExp_Deseq2.R as the script command!
		rScriptPath = inScriptsDirPath+R_SCRIPT_FILE;
		//Write params file and add name to tmp lists
		generateGroupsLengthsStr();
		// Written before the user prompt, so a write failure aborts without asking anything.
		if (!writeParamsFile(inScriptsDirPath+this.R_PARAM_FILE)) {
			this.errMsg = "Failed writing parameters file for "+R_SCRIPT_FILE;
			return null;
		}
		tempFileNames.add(inScriptsDirPath+this.R_PARAM_FILE);

		// The user is asked on every run; the answer is passed to R as the text "true" or "false".
		auto_install = msgMoover.confirm("Automatically install R required packages (eisa,samr,affy,impute)?");
		String str_auto_install = new Boolean(auto_install).toString();
	
		if (windows) {
			// On Windows R's own batch mode reads the script and writes the log, with no shell:
			// R executable, CMD BATCH, --no-save, install flag, script, log.
			cmd = new String[]{rLoc, "CMD", "BATCH", "--no-save", "--args " + str_auto_install,
					rScriptPath, rScriptDirPath+"rLog.txt"};
		} else { 
			// Other systems go through runRscript.pl with: R path, script path, install flag,
			// RScripts dir, log path.
			String plScriptPath = rScriptDirPath+"runRscript.pl"; 
			cmd = new String[] {"perl", plScriptPath, rLoc, rScriptPath, str_auto_install
					, rScriptDirPath, rScriptDirPath+"rLog.txt"};
		}

		return cmd;
	}

	/**
	 * writes the parameters needed for the script to run
	 * @param filePath the path in which the file will be created
	 * @return true if the file was successfully created, false otherwise
	 */
	private boolean writeParamsFile(String filePath) {
		try {
			//Parameters order should match the order the script reads them in
			File pFile = new File(filePath);
			FileWriter out = new FileWriter(pFile);
			out.write(this.annotFilePath +"\n"); //1
			out.write(fdrEstVal+"\n");//2
			out.write(varDiffLabel+"\n");//3
			out.write(firstDiffLabel+"\n");//4
			out.write(secondDiffLabel+"\n");//5
			out.write(Integer.toString(correction)+"\n");//6
			String result = "";
			// The forbidden strings are joined by single spaces, e.g. {"a","b"} gives "a b". An
			// empty array still writes an empty seventh line.
			if (this.parseConf.forbiddenStrsInColNames.length != 0){
				result = this.parseConf.forbiddenStrsInColNames[0];
				for (int i=1; i<this.parseConf.forbiddenStrsInColNames.length; i++){
					result += " "+this.parseConf.forbiddenStrsInColNames[i];
				}
			}
			out.write(result+"\n");//7
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * writes the input matrix to a file to be fed into the script.
	 * Only the conditions of the condition groups are written.
	 * @param inFilePath the input file to create (temp to be deleted later)
	 * @return true if the matrix was written successfully
	 */
	private boolean writeMatrix(String inFilePath) {
		StudyWrapper studyW = new StudyWrapper(study);
		ArrayList groupTitles = condGroups.getOrderedKeys();
		int i;
		Object[] conds;
		ArrayList<String> relevantConds = new ArrayList<String>();
		// Group order decides column order. Each condition is tagged with its group title as its
		// series.
		for (Object groupTitle : groupTitles) {
			//array of conditions extracted from the OrderedHash
			conds = condGroups.get(groupTitle);
			for (i=0; i < conds.length; i++) {
				studyW.setConditionSeries(conds[i].toString(), groupTitle.toString());
				relevantConds.add(conds[i].toString());
			}
		}

		ExpressionFileWriter writer = new ExpressionFileWriter();
		writer.setCondsToWrite(relevantConds);
		// Rows with no variation across the written conditions are left out, so fewer genes than
		// the study holds may reach R.
		writer.setDiscardInvariantRows(true);
		writer.setWriteSymbolCol(false);
		// writeData signals success with any non-zero value.
		if (writer.writeData(inFilePath, studyW) != 0) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * @return a String that holds a sequence of numbers
	 * 	that represent the number of conds in each condition group.
	 * 	Example: for 3 groups with 2, 2 and 4 conditions the return string
	 * 	will be: 2,2,4
	 */
	private String generateGroupsLengthsStr(){		
		// Returns null when there are no groups. Example: groups of sizes 2, 2 and 4 give "2,2,4".
		if (condGroups == null) {
			return null;
		}
		Object[] condGroupNamesByOrder = condGroups.getOrderedKeys().toArray();
		String res = "";
		Object[] condsInGroup;
		for (int i=0; i < condGroupNamesByOrder.length; i++) {
			condsInGroup = condGroups.get(condGroupNamesByOrder[i]);
			if (condsInGroup != null) {
				res+=condsInGroup.length;
				if (i < condGroupNamesByOrder.length-1) {
					res+=",";
				}
			}
		}
		return res;
	}

	/**
	 * Checks availability of the R script and confirms that R is installed
	 * @return true if all ok
	 */
	protected boolean preRun() {
		if (!super.preRun()) 
			return false;
		String RfileName = "R.exe";
		boolean windows = ExternalProcessHandler.isWinOS();
		//Checks if this is Unix based system and changes accordingly
		if (!windows) {
			RfileName = "R";
		}

		//check existence of R.exe file.
		if (rLoc != null) {
			// A supplied path that is missing or has the wrong file name is dropped, and a
			// fallback is tried. The error message already set stays in place.
			if (!new File (rLoc).exists()) {
				errMsg = rLoc+" - file was not found in the specified path.";
				rLoc = null;
			}
			//check that input is for binary file
			else if (!rLoc.endsWith(RfileName)) {
				errMsg = "Invalid path for  R file: " + rLoc;
				rLoc = null;
			}
		}
		if (( !windows)&&(rLoc == null)) {
			// If rLoc is still null then we have to try another place to find R.
			rLoc = "/usr/bin/R";
		}
		if (rLoc == null) {
			if (fileDetector == null) {
				errMsg = "Could not find "+RfileName;
				return false;
			}
			rLoc=fileDetector.getPathOf(RfileName,null);
		}
		//when in the middle of running it doesn't make sense to abort the script because of
		//an invalid rLoc, so the input is checked here, before starting.
		if (rLoc == null || rLoc.equals("")) {
			return false;
		}
		//Checks the given input to produce clear errors if occurred
		if (!rLoc.endsWith(RfileName)) {
			errMsg = "Invalid path for  R file: " + rLoc;
			return false;
		}		
		File rFile = new File(rLoc);
		if (!rFile.exists()) {
			errMsg = rLoc+" - file was not found in the specified path.";
			return false;
		}
		return true;
	}
	
	protected void defineInputConstraints() {
		super.defineInputConstraints();
		// The FDR threshold must lie between 0 and 1. When it is left out, the field keeps
		// fdrEstVal's current value.
		input.setFloatParam(EST_FDR_INPUT, 0, 1, false);
	}

	
	/**
	 * extracts input parameters ans checks their validity
	 */
	protected boolean extractInput() {
		if (!super.extractInput()) {
			return false;
		}
		ArrayList keys = condGroups.getOrderedKeys();
		// DESeq2 compares exactly two groups. Both the fold-change map and the script's two labels
		// rely on this.
		if (keys.size() != 2) {
			errMsg = "Expecting 2 condition groups";
			return false;
		}
		if (input.containsField(EST_FDR_INPUT)) {
			fdrEstVal = input.getFloatVal(EST_FDR_INPUT);
		}
		// Read only when the field is present; otherwise the count stays Integer.MAX_VALUE.
		if (input.containsField(EXP_NUM_OF_SURVIVERS_INPUT)) {
			expectedNumOfSurvivers = input.getIntVal(EXP_NUM_OF_SURVIVERS_INPUT);
		}		
		return true;
	}

	/**
	 * 
	 * @param filePath
	 * @param survToQValMap
	 * @param survToFCMap
	 * @return true if the file was read successfully
	 * NOTE: PERFORMS NO CHECK THAT PROBE LEVEL STRUCTURES ARE EMPTY
	 */
	private boolean readResFile(String filePath, OrderedHash<String, Double> survToQValMap,
			OrderedHash<String, Float> survToFCMap) {
		BufferedReader bfr;
		String nextLine;
		FileReader fis = null;
		try {
			if (filePath == null || filePath.equals("")) {
				return false;
			}
			fis = new FileReader(filePath);
			bfr= new BufferedReader(fis);
			nextLine = null;
			StringTokenizer strToken;
			String key;
			String pval;
			String fcStr;
			String qvalStr;
			double qValInPerc;
			//skip header lines
			while ( (nextLine = bfr.readLine()) != null) {
				// Blank lines and any line containing "log2FoldChange" (the header) are skipped.
				if ( (nextLine.equals(""))||(nextLine.contains("log2FoldChange")) ) {
					continue;
				}
				strToken = new StringTokenizer(nextLine);
				key = strToken.nextToken();
				// Lines holding only a key are skipped. A line with a key but fewer than three
				// more tokens throws, which makes the whole read fail.
				if (!strToken.hasMoreElements()) {
					continue;
				}
				fcStr = strToken.nextToken();
				pval = strToken.nextToken();
				qvalStr = strToken.nextToken();
				qValInPerc = Double.parseDouble(qvalStr);
				// The p-value is parsed only so that a non-numeric value fails the read. It is not
				// stored.
				Double.parseDouble(pval);
				if (survToFCMap == null) {
					continue;
				}
				survToQValMap.put(key, Double.valueOf(qValInPerc));
				// The file holds log2 fold changes, and the map stores 2^value, e.g. 3 becomes 8.0
				// and -1 becomes 0.5.
				survToFCMap.put(key, 
						Float.valueOf((float)Math.pow(2, Float.parseFloat(fcStr))));
			}
			bfr.close();
			fis.close();
		} catch (EOFException eof) {
			eof.printStackTrace();
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * returns the description of the op's params
	 */
	public ArrayList<String> getInfo() {
		ArrayList<String> res = super.getInfo();
		// The FDR line is added when the threshold is below 1 or when no expected number of
		// survivors is set.
		if ((fdrEstVal < 1)||(expectedNumOfSurvivers == Integer.MAX_VALUE)) {
			res.add("FDR estimation < : " + fdrEstVal);
		}
		return res;
	}
	
	/**
	 * Create the condition groups from the two labels that are present among
	 * the differential expression labels in the annotation file. 
	 * @return the samples of each of the two labels, keyed by label
	 */
	public OrderedHash<String, Object[]> getCondGroup() {
		OrderedHash<String, Object[]>  res = new OrderedHash<String, Object[]>();
		DeseqFileReader reader = new DeseqFileReader();
		reader.parseData(annotFilePath, new DummyAnnotationMatrixData(), true);
		ArrayList<String[]> labels = reader.getDiffLabels();
		ArrayList<String> samples = reader.getSampleIdData();
		ArrayList<String> firstCondSamples = new ArrayList<String>();
		ArrayList<String> secondCondSamples = new ArrayList<String>();
		// Labels and sample IDs are parallel lists indexed together. Each sample goes to the group
		// of its first matching label, and samples with neither label are dropped.
		for (int i = 0; i < labels.size(); i++) {
			String[] listLabels = labels.get(i);
			String sample = samples.get(i);
			for (String label : listLabels) {
				// If both labels are equal, every matching sample lands in the first group.
				if(firstDiffLabel.equals(label)){
					firstCondSamples.add(sample);
					break;
				} else if(secondDiffLabel.equals(label)){
					secondCondSamples.add(sample);
					break;
				}		
			}
		}
		// Both keys are always present, even with no samples, and the first label is inserted
		// first so it comes first in order.
		res.put(firstDiffLabel, firstCondSamples.toArray());
		res.put(secondDiffLabel, secondCondSamples.toArray());
		return res;

	}

}
