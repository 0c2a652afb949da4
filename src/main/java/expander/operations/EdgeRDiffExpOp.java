/*
 * Finds differentially expressed genes between two condition groups of RNA-Seq data by running an
 * edgeR R script as an external process. doYourThing writes the groups' data to an input file and
 * builds the command, which also writes a parameters file. It then runs R in the RScripts
 * directory and waits for it through ExternalProcessHandler. The script's result table is parsed
 * into per-gene q-values and fold changes, ranked by getBestSurvivers and wrapped in a DiffExpSol.
 * preRun resolves the R executable first, and extractInput requires exactly two groups and reads
 * the FDR threshold and expected survivor count.
 */
package expander.operations;

import edu.tau.compbio.algorithm.ExternalProcessHandler;
import edu.tau.compbio.expression.util.ExpressionFileWriter;
import edu.tau.compbio.util.OrderedHash;

import expander.ds.DiffExpSol;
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
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class EdgeRDiffExpOp extends FeatureSelOp {

	public static final String EST_FDR_INPUT = "FDR estimation < ";
	public static final String DISPERSION_TYPE = "Dispersion Type : ";
	

	public static final String THRESH_PVAL_INPUT = "Threshold p-Value";
	public static final String MTC_INPUT = "Multiple testing correction";
	public static final String TEST_TYPE_INPUT = "Type of test";
	public static final String PRIOR_N ="prior N";
	
	public static final String R_SCRIPT_FILE = "Rna_Seq_DiffExp_EdgeR.R";
	/**
	 * Dispersion code to the name shown by getInfo: 0 TagWise, 1 Common, 2 Poisson.
	 */
	Map<Integer,String> DispMap = new HashMap<>();
	public static final int NO_MTC = 0;
	public static final int FDR_MTC = 1;
	public static final int BONFERRONI_MTC = 2;
	
	
	private int expNumOfSurvivers = Integer.MAX_VALUE;
	/**
	 * First line of the parameters file; stays 1.0 unless EST_FDR_INPUT is supplied.
	 */
	private float fdrEstVal = 1.0f;



	private String[] groupACondTitles;
	private String[] groupBCondTitles;
	

	
	/**
	 * The script's output table, read from the RScripts directory after the process ends.
	 */
	public static final String R_RES_FILE_NAME = "rnaSeqOutputFile.txt";
 	private String rLoc;
 	private String resFilePath;
	private String inputDirPath;
	private String rScriptDirPath;
	private boolean auto_install;
	private int dispType;
	private int priorN;
	

	/**
	 * Paths are resolved against the working directory at construction time, and resFilePath uses
	 * forward slashes on every platform.
	 */
	public EdgeRDiffExpOp( MainData inData,String inRloc,int inDispType,int inPriorN) {
		super(inData);
		
		dispType = inDispType;
		priorN = inPriorN;
		rLoc=inRloc;
		
		File locationDir = new File("./");
	    DispMap.put(0, "TagWise");
	    DispMap.put(1, "Common");
	    DispMap.put(2, "Poisson");
		String locFullPath = locationDir.getAbsolutePath() + File.separator;
		rScriptDirPath = locFullPath + "RScripts" + File.separator;
		resFilePath = rScriptDirPath + R_RES_FILE_NAME;
		resFilePath = resFilePath.replace('\\', '/');
	}
	
	public boolean doYourThing() {
		
		boolean windows = ExternalProcessHandler.isWinOS();

		try {
			
			File locationDir = new File("./");
			String locFullPath = locationDir.getAbsolutePath() + File.separator;
			String rScriptDirPath = locFullPath + "RScripts" + File.separator;
			File scriptsDir = new File(rScriptDirPath);	
			
			// Registered in tempFileNames only after a successful write.
			String inputPath = rScriptDirPath + "rnaSeqInputFile.txt";
			if(!writeMatrix(inputPath)){
				errMsg  = "Failed writing matrix for RNA-Seq";
				return false;
				
			}

			tempFileNames.add(inputPath);
			inputPath = inputPath.replace('\\', '/');

			Runtime r = Runtime.getRuntime();
			// Null when the parameters file could not be written; errMsg is already set in that
			// case.
			String[] cmd = getScriptCmd(windows, rScriptDirPath, inputPath);
			if (cmd == null) {
				return false;
			}
			System.out.println(Arrays.toString(cmd));
			Process prcs = r.exec(cmd, null, scriptsDir);
			
			// The handler shares the operation's cancelled flag, and a false result from monitor
			// is reported as a script failure pointing to rLog.txt.
			ExternalProcessHandler handler = new ExternalProcessHandler(prcs);
			handler.setCancelled(cancelled);
			handler.setNumberOfStreamReadTrials(10);
			if(!handler.monitor(null)){
				errMsg = "Rna-Seq Differential Expression via external script failed. \n" +
						"For further details please refer to the rLog.txt file under your Expander/RScripts/ directory.";
				return false;
			
			}
			

			OrderedHash<String, Double> survToQValMap = new OrderedHash<>();
			OrderedHash<String, Float> survToFCMap = null;

			// readResFile stores entries only when this map is non-null, so with any other number
			// of groups no genes are recorded.
			if (condGroups.size() == 2) {
				survToFCMap = new OrderedHash<>();
			}

			if (!readResFile(resFilePath, survToQValMap, survToFCMap)){
				errMsg = "Failed reading RNA-Seq res file ";
				return false;
			}

			// Every parsed gene in file order, then replaced below by the ranked subset that
			// getBestSurvivers keeps.
			survivers = survToQValMap.getOrderedKeys();

			
			FeatureSelOp.SurviversComparator comp = new FeatureSelOp.SurviversComparator(survToQValMap);
			survivers = getBestSurvivers(comp, survToQValMap.keySet().toArray(),survToFCMap);
			
			sol = new DiffExpSol(getInfo(), input, Constants.EDGE_R_DIFF_SOL,survivers, survToQValMap, survToFCMap, null, null);
			((FilterSol) sol).setSolName("NB (edgeR) Filter");
			((FilterSol) sol).setType(Constants.EDGE_R_DIFF_SOL);

			return true;		

		} catch (Exception e) {
			e.printStackTrace();
			errMsg = e.toString();
			return false;
		}
	}
	
	/*
	 * Writes the parameters file and builds the command line that runs the edgeR script
	 */
 private String[] getScriptCmd(boolean windows,  String inScriptsDirPath, String inMatrixFilePath){
	
	 String rScriptPath = inScriptsDirPath + R_SCRIPT_FILE;
	 
	 boolean isLogScale = (study.getDataScale() == Constants.LOG2_DATA);
	 String isLogStr = isLogScale ? "T" : "F";
	 
	 String groupsLengths = generateGroupsLengthsStr(); 
	 
	 // Parameters file lines: FDR, group sizes, dispersion code and prior N; with FDR 0.05, groups
	 // of 3 and 4, code 0 and prior 10 it holds 0.05, 3,4, 0, 10.
	 if(!writeParamsFile(inScriptsDirPath + "rnaSeqParameters.txt",groupsLengths)){
		 errMsg = "Failed writing parameters file for Rna_Seq_DiffExp.R";
		 return null;
	 }
	 
	 tempFileNames.add(inScriptsDirPath + "rnaSeqParameters.txt");

	 // The user is asked on every run, and the answer reaches the script as the string true or
	 // false.
	 auto_install = msgMoover.confirm("Automatically install R required packages (eisa,samr,affy,impute)?");
	 String str_auto_install = new Boolean(auto_install).toString(); 
	
	 String[] cmd;
	 if(windows) {

		 // R's own batch mode reads the script and writes the log, with no shell.
		 cmd = new String[]{rLoc, "CMD", "BATCH", "--no-save", "--args " + str_auto_install,
				 rScriptPath, rScriptDirPath + "rLog.txt"};
	 
	 }
	 else {
			// On other systems a Perl wrapper receives the R path, script path, install flag,
			// script directory and log path.
			String plScriptPath = rScriptDirPath + "runRscript.pl";
			cmd = new String[]{"perl", plScriptPath, rLoc, rScriptPath, 
					str_auto_install,rScriptDirPath,rScriptDirPath + "rLog.txt" };
		}
		return cmd;
 }
 
	
	private boolean writeParamsFile(String filePath, String groupsLengths){
		try {
			
			File pFile = new File(filePath);
			FileWriter out = new FileWriter(pFile);
			
			out.write( fdrEstVal + "\n");
			out.write(groupsLengths + "\n");
			out.write(Integer.toString(dispType)+ "\n");
			out.write(Integer.toString(priorN)+ "\n");
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/*
	 * writes the sub-study consisting of the conditions in the groups into a file
	 */
	private boolean writeMatrix(String inFilePath)
	{
		StudyWrapper studyW = new  StudyWrapper(study);
		ArrayList groupTitles = condGroups.getOrderedKeys();
		ArrayList<String> relevantConds = new ArrayList<>();		
		
		for (Object groupTitle : groupTitles)
		{			
			Object[] conds = condGroups.get(groupTitle);
			for(int i=0; i < conds.length; i++){
				studyW.setConditionSeries(conds[i].toString(), groupTitle.toString()); 
				relevantConds.add(conds[i].toString());
			}
		}				
		ExpressionFileWriter writer = new ExpressionFileWriter();
		writer.setCondsToWrite(relevantConds);
		writer.setDiscardInvariantRows(true);
		writer.setWriteSymbolCol(false);
		if(writer.writeData(inFilePath, studyW) == 0){
			return false;
		}
		return true;
	}
	
 	
	/*
	 * Generate a string with the conditions sizes of the groups, delimited by comma
	 */
	private String generateGroupsLengthsStr(){
		
		if (condGroups == null)
		{
			return null;
		}

		Object[] condGroupNamesByOrder = condGroups.getOrderedKeys().toArray();
		String res="";
		
		for(int i=0;i<condGroupNamesByOrder.length; i++){
			Object[] condsInGroup = condGroups.get(condGroupNamesByOrder[i]);
			if(condsInGroup != null){
				res += condsInGroup.length;
				if(i<condGroupNamesByOrder.length-1){
					res += ",";
				}
			}	
		}
		return res;
	}
	
	
 	/**
 	 * R is looked up in order: the given path, kept only if it exists and ends with R.exe or R;
 	 * then /usr/bin/R on non-Windows systems; then fileDetector. An invalid given path records
 	 * errMsg but still falls through to these lookups, and the final result is checked again.
 	 */
 	protected boolean preRun(){
 		
		if(!super.preRun()){
			return false;
		}
		
		
		String RfileName = "R.exe";
		boolean windows = ExternalProcessHandler.isWinOS();
		if(!windows){
			RfileName = "R";
		}

		if (rLoc != null) {

			if (!new File(rLoc).exists()) {
				errMsg = rLoc + " - file was not found in the specified path.";
				rLoc = null;
			} else {
				if (!rLoc.endsWith(RfileName)) {
					errMsg = "Invalid path for  R file: " + rLoc;
					rLoc = null;
				}
			}

		}
		
		if(!windows && rLoc == null){
			rLoc = "/usr/bin/R";
		}
		
		if (rLoc == null) {
			
			if(fileDetector == null){
				errMsg = "Could not find " + RfileName;
				return false;
			}
			
			rLoc = fileDetector.getPathOf(RfileName, null);
		}
		
		if (rLoc != null && !rLoc.equals("")) {
			
			if (!rLoc.endsWith(RfileName)) {
				errMsg = "Invalid path for  R file: " + rLoc;
				return false;
			}
			
			File rFile = new File(rLoc);
			
			if (!rFile.exists()) {
				errMsg = rLoc + " - file was not found in the specified path.";
				return false;
			}
			
			return true;
		}
		else{
			return false;
		}
	}
 	
 	
 	
 	
	protected void defineInputConstraints(){
		super.defineInputConstraints();
		// FDR threshold accepted as a float from 0 to 1.
		input.setFloatParam(EST_FDR_INPUT, 0f, 1f, false);
	}
	
	/**
	 * Fails unless exactly two condition groups are defined; FDR and expected survivor count are
	 * optional.
	 */
	protected boolean extractInput() {
		
		if(!super.extractInput()){
			return false;
		}
		
		ArrayList keys = condGroups.getOrderedKeys();
		
		if (keys.size() != 2) {
			errMsg = "Expecting 2 condition groups";
			return false;
		}

		if (input.containsField(EST_FDR_INPUT)){
			fdrEstVal = input.getFloatVal(EST_FDR_INPUT);
		}
		
		if(input.containsField(EXP_NUM_OF_SURVIVERS_INPUT)){
			expectedNumOfSurvivers = input.getIntVal(EXP_NUM_OF_SURVIVERS_INPUT);
		}
		
		return true;
	}
	
	/**
	 * Expects per-gene lines of a quoted gene id, log fold change, two skipped columns, a q-value,
	 * one more skipped column and at least one further column. Blank lines and header lines
	 * containing logFC are skipped, as are lines with only an id. Any parse or read error returns
	 * false.
	 */
	private boolean readResFile(String filePath, OrderedHash<String, Double> survToQValMap,
			OrderedHash<String, Float> survToFCMap) {
		FileReader fis = null;
		try {
			
			if (filePath == null || filePath.equals("")) {
				return false;
			}
			
			fis = new FileReader(filePath);
			BufferedReader bfr = new BufferedReader(fis);
			String nextLine;
			
			while ((nextLine = bfr.readLine()) != null) {
				
				if(nextLine.equals("") || nextLine.contains("logFC")){
					continue;
				}
				
				StringTokenizer strToken = new StringTokenizer(nextLine);
				// Takes the text between the first two quotes, so "GENE1" yields GENE1.
				String key = strToken.nextToken().split("\"")[1];
				
				if(!strToken.hasMoreElements()){
					continue;
				}
				
				String fcStr = strToken.nextToken();
				strToken.nextToken();
				strToken.nextToken();
				
				String qvalStr = strToken.nextToken();
				strToken.nextToken();
				double qValInPerc = Double.parseDouble(qvalStr);
				
				if(strToken.hasMoreElements()){

					if (survToFCMap != null) {
						
						survToQValMap.put(key, qValInPerc);
						// The log2 fold change is turned back into a ratio, e.g. logFC 1.5 gives
						// about 2.83.
						survToFCMap.put(key, (float) (Math
								.pow(2, Float.parseFloat(fcStr))));
					} 
				}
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
			// Closes the reader on the error paths too; a failure while closing is ignored.
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
		}

		return true;
	}
	
	/**
	 * The FDR line is added when it is below 1 or when no expected survivor count was given; the
	 * dispersion name is always added.
	 */
	public ArrayList<String> getInfo(){
		ArrayList<String> res = super.getInfo();
		if(fdrEstVal < 1 || expectedNumOfSurvivers == Integer.MAX_VALUE){
			res.add(EST_FDR_INPUT + ": " + fdrEstVal);
		}
		res.add(DISPERSION_TYPE + DispMap.get(dispType));
		return res;
	}
}
