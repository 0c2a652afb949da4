package expander.operations;

import edu.tau.compbio.algorithm.ExternalProcessHandler;
import edu.tau.compbio.util.StringOps;

import expander.ds.ChipSeqData;
import expander.ds.MainData;
import expander.ds.PhastConsSol;
import expander.ds.Solution;
import expander.util.Constants;
import expander.util.SerialNumberGenerator;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class PhastConsOp extends ExpanderOp {
	public final static String TARGET_PEAKS_FILE = "chipSeqTargetInputFile.bed";
	public final static String BG_PEAKS_FILE = "chipSeqBackgroundInputFile.bed";
	public final static String R_PARAM_FILE = "phastConsParameters.txt";
	public final static String R_SCRIPT_FILE = "phastCons.R";
	public final static String R_RES_FILE_NAME = "phastConsOutputFile.txt";
	public final static String R_RES_PVal_FILE_NAME = "phastConsOutputPval.txt";

	public final static int ALL_PEAKS = 0;
	/**
	 * PEAKS_WITHOUT_HIT and SUMMIT_FROM_FILE share the value 1 but belong to different selectors
	 * (bgSetSelection and peakSummitSelection), so they must not be compared across fields.
	 */
	public final static int PEAKS_WITHOUT_HIT = 1;
	public final static int SUMMIT_FROM_FILE = 1;
	public final static int SUMMIT_CENTER = 0;

	private int bgSetSelection,peakSummitSelection;
	private String bgFileName,peakSummitFileName;
	private Solution chipSeqSol;
	private String rLoc, rScriptDirPath,resFilePath,pvalFilePath;
	private boolean auto_install;
	private ArrayList<Integer> disToPeak;
	private ArrayList<Double> tgCons, bgCons;
	private String rdsFolder,phastConsSel;

	public PhastConsOp(MainData inStore,String inRloc,int bgSetSelection,String bgFileName,int peakSummitSelection,String peakSummitFileName,Solution chipSeqSol,String phastConsSel,boolean inUseSeparateThread) {
		super(inStore, inUseSeparateThread);

		this.bgSetSelection = bgSetSelection;
		this.bgFileName = bgFileName;
		this.peakSummitSelection = peakSummitSelection;
		this.peakSummitFileName = peakSummitFileName;

		this.chipSeqSol = chipSeqSol;
		this.rLoc = inRloc;
		File locationDir = new File("./");
		String locFullPath = locationDir.getAbsolutePath() + File.separator;
		this.rScriptDirPath = locFullPath + "RScripts" + File.separator;

		// Only the last '/'-separated part of the reference genome names the folder, e.g. "a/b/c"
		// gives "c".
		String[] tmp = ((ChipSeqData)chipSeqSol).getRefGenome().split("/");
		String refGenome = tmp[tmp.length-1];

		this.rdsFolder = locFullPath + "organisms" + File.separator + ((ChipSeqData)this.chipSeqSol).getOrgName() + File.separator + "phastCons" + File.separator + refGenome + File.separator + phastConsSel;
		// Backslashes become forward slashes because this path is written into the R parameters
		// file, where a backslash starts an escape in string literals.
		this.rdsFolder = this.rdsFolder.replace('\\', '/');

		this.phastConsSel = phastConsSel;
	}

	/**
	 * Writes the target(tg) and background(bg) files for phastCons via R and loads the results into a PhastConsSol.
	 * @return false if errored, true otherwise.
	 */
	public boolean doYourThing() {
		boolean windows = ExternalProcessHandler.isWinOS();

		this.resFilePath = this.rScriptDirPath + R_RES_FILE_NAME;
		this.resFilePath = this.resFilePath.replace('\\', '/');

		try {
			// write chipSeqTargetInputFile.bed:
			File locationDir = new File("./");
			String locFullPath = locationDir.getAbsolutePath() + File.separator;
			String targetFile = this.rScriptDirPath + TARGET_PEAKS_FILE;
			String bgFile = this.rScriptDirPath + BG_PEAKS_FILE;

			int totalPeaks =((ChipSeqData)chipSeqSol).getChipSeqPeaks().size();

			// This must run before the bed files are written because it fills disToPeak. With
			// SUMMIT_CENTER, disToPeak is not set by this call and is passed on as it stands.
			if(!checkPeakSummitFile(this.peakSummitFileName,this.peakSummitSelection,totalPeaks))
				return false;

			// if bg file == all peaks
			// write all peaks to bed file
			if ( this.bgSetSelection == ALL_PEAKS ) {
				if ( !((ChipSeqData)this.chipSeqSol).writePeaksToBedFile(bgFile,this.disToPeak) ) {
					this.errMsg = "Failed writing all peaks to bed file";
					return false;
				}
			}
			// else write all peaks without hits
			else if ( this.bgSetSelection == PEAKS_WITHOUT_HIT ) {
				if ( !((ChipSeqData)this.chipSeqSol).writePeaksWithOutHitToBedFile(bgFile, this.disToPeak) ) {
					this.errMsg = "Failed writing all peaks to bed file";
					return false;
				}
			}
			this.tempFileNames.add(bgFile);

			// write all peaks with hits
			if ( !((ChipSeqData)chipSeqSol).writePeaksWithHitToBedFile(targetFile, this.disToPeak) ) {
				this.errMsg = "Failed writing target peaks to bed file";
				return false;
			}
			this.tempFileNames.add(targetFile);

			this.pvalFilePath = this.rScriptDirPath + R_RES_PVal_FILE_NAME;
			this.tempFileNames.add(this.pvalFilePath);

			Runtime r = Runtime.getRuntime();

			// writes the parameters file and returns the command line for the R script
			String[] cmd = getScriptCmd(windows, this.rScriptDirPath);
			if (cmd == null)
				return false;
			System.out.println(Arrays.toString(cmd));

			File scriptsDir = new File(this.rScriptDirPath);
			// The R command runs with the scripts directory as its working directory.
			Process prcs = r.exec(cmd, null, scriptsDir);
			ExternalProcessHandler handler = new ExternalProcessHandler(prcs);
			handler.setCancelled(cancelled);
			handler.setNumberOfStreamReadTrials(10);

			// monitor the process and deal with failure
			if (!handler.monitor(null)) {
				this.errMsg = "phastCons conservation via external script failed. \nFor further details please refer to the rLog.txt file under your Expander/RScripts/ directory.";
				return false;
			}

			// loads the results into tgCons and bgCons
			this.tempFileNames.add(this.resFilePath);
			if (!readResFile(this.resFilePath)) {
				this.errMsg = "Failed reading PhastCons result file ";
				return false;
			}

			// create PhastConsSolution and set results to it
			this.sol = new PhastConsSol(this.tgCons, this.bgCons, Constants.PHASTCONS_R_SOL,this.getSolName(),this.getInfo(),this.input);

			return true;
		} catch(Exception e) {
			e.printStackTrace();
			this.errMsg = e.toString();
		}

		return false;
	}

	/**
	 * Reads phastCons results from file (usually 'phastConsOutputFile.txt')
	 * @param filePath - full path name to the phastCons results file
	 * @return false if error occurred, otherwise true.
	 */
	private boolean readResFile(String filePath) {
		try {
			if (filePath == null || filePath.equals(""))
				return false;

			FileReader fis = new FileReader(filePath);
			BufferedReader bfr = new BufferedReader(fis);
			String nextLine;
			// Both lists are rebuilt on every read, so results from an earlier run never mix in.
			this.tgCons = new ArrayList<Double>();
			this.bgCons = new ArrayList<Double>();

			// Each line needs at least two whitespace-separated numbers: the first is target, the
			// second is background. A blank or one-token line throws, and the method returns
			// false.
			try {
				while ((nextLine = bfr.readLine()) != null) {
					StringTokenizer strToken = new StringTokenizer(nextLine);
					tgCons.add(Double.parseDouble(strToken.nextToken()));
					bgCons.add(Double.parseDouble(strToken.nextToken()));
				}
			} finally {
				bfr.close();
				fis.close();
			}
		} catch (EOFException eof) {
			eof.printStackTrace();
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * @param peakSummitFileName
	 * @param peakSummitSelection
	 * @param totalPeaks number of overall peaks to check against
	 * @return false if a problem was encountered during checks or the peak summit file cannot be respected, otherwise true.
	 */
	private boolean checkPeakSummitFile(String peakSummitFileName,int peakSummitSelection,int totalPeaks) {
		// Any value other than SUMMIT_CENTER makes the summit file required.
		if ( peakSummitSelection == SUMMIT_CENTER)
			return true;
		try (BufferedReader bfr = new BufferedReader(new FileReader(peakSummitFileName))) {
			String nextLine;
			this.disToPeak = new ArrayList<Integer>();
			int countLines = 0,line=0;

			while ((nextLine = bfr.readLine()) != null) {
				// The file must hold one integer per line, with no tab, and one line per peak in
				// peak order. An empty file passes only when there are no peaks.
				String[] lineArr = StringOps.split(nextLine, "\t");
				line++;
				int disToPeakVal = 0;
				if(lineArr.length!=1){
					this.errMsg = "Unexpected file format, line #" + line + " contains "  + Integer.toString(lineArr.length) + " fields (expecting single field).";
					return false;
				}
				try{
					// The whole line is parsed, so leading or trailing spaces make it a
					// non-number.
					disToPeakVal = Integer.parseInt(nextLine);
				}
				catch(NumberFormatException e){
					e.printStackTrace();
					this.errMsg = "Unexpected file format\n non-number field: " + nextLine;
					return false;
				}
				this.disToPeak.add(disToPeakVal);
			}
		} catch (Exception e) {
			// I/O failures return false without setting errMsg.
			e.printStackTrace();
			return false;
		}

		// test num of peaks
		if(this.disToPeak.size() != totalPeaks) {
			this.errMsg = "Number of lines differ from the number of peaks in file: \n" + peakSummitFileName;
			return false;
		}
		return true;
	}

	/**
	 * Copies a file using streams.
	 * @param source
	 * @param dest
	 * @throws IOException
	 */
	private void copyFileUsingStream(File source, File dest) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(source);
			os = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
		} finally {
			is.close();
			os.close();
		}
	}

	/**
	 * @param windows - boolean value to specify OS
	 * @return command line for running phastCons.R, or null if the parameters file could not be written
	 */
	private String[] getScriptCmd(boolean windows, String inScriptsDirPath) {
		String[] cmd;
		String rScriptPath = inScriptsDirPath + R_SCRIPT_FILE;

		//writes the parameters to file
		if (!writeParamsFile(inScriptsDirPath + R_PARAM_FILE)) {
			this.errMsg = "Failed writing parameters file for " + R_SCRIPT_FILE;
			return null;
		} else{
			this.tempFileNames.add(inScriptsDirPath + R_PARAM_FILE);
		}

		// The user's answer is passed to the script as the string "true" or "false".
		this.auto_install = msgMoover
				.confirm("Automatically install R required packages (eisa,samr,affy,impute)?");
		String str_auto_install = (new Boolean(this.auto_install)).toString();

		// On Windows R's own batch mode reads the script and writes the log, with no shell.
		// Elsewhere runRscript.pl receives the R path, script path, install flag, scripts
		// directory and log path, in that order.
		if (windows) { // Windows
			cmd = new String[] { this.rLoc, "CMD", "BATCH", "--no-save", "--args " + str_auto_install, rScriptPath, this.rScriptDirPath + "rLog.txt" };
		} else { // not Windows
			String plScriptPath = this.rScriptDirPath + "runRscript.pl";
			cmd = new String[] { "perl", plScriptPath, this.rLoc, rScriptPath, str_auto_install, this.rScriptDirPath, this.rScriptDirPath + "rLog.txt" };
		}
		return cmd;
	}

	/**
	 * Write parameters file for phastCons.R
	 *
	 * @param filePath
	 * @return true is succeed false otherwise
	 */
	private boolean writeParamsFile(String filePath) {
		try {
			File pFile = new File(filePath);
			FileWriter out = new FileWriter(pFile);
			// The parameters file holds a single line: the phastCons data folder for this
			// organism, genome and selection.
			out.write(this.rdsFolder + "\n");
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected boolean preRun() {
		if(!super.preRun())
			return false;

		String RfileName = "R.exe";
		boolean windows = ExternalProcessHandler.isWinOS();
		if(!windows)
			RfileName = "R";

		// A path given by the caller must exist and end with the platform's R file name. On
		// failure it is cleared so the fallbacks below get a chance, and its errMsg is kept.
		if (this.rLoc != null) // check that the path already recieved is valid
		{
			if (!(new File(this.rLoc)).exists()) {
				this.errMsg = this.rLoc
						+ " - file was not found in the specified path.";
				this.rLoc = null;
			}else if(!this.rLoc.endsWith(RfileName)) {
				this.errMsg = "Invalid path for  R file: " + this.rLoc;
				this.rLoc = null;
			}
		}

		// On non-Windows this always sets rLoc, so the file detector is reached only on Windows.
		if (!windows && this.rLoc == null) { // try previous default location
			this.rLoc = "/usr/bin/R";
		}

		if (this.rLoc == null) // if couldn't find in previous location, try automatic detection
		{
			if (this.fileDetector == null) {
				this.errMsg = "Could not find " + RfileName;
				return false;
			}
			this.rLoc = this.fileDetector.getPathOf(RfileName,
					null);
		}

		// A failed detection returns false and keeps any errMsg from the earlier validation.
		if (this.rLoc == null || this.rLoc.equals(""))
			return false;

		if(!this.rLoc.endsWith(RfileName)) {
			this.errMsg = "Invalid path for  R file: " + this.rLoc;
			return false;
		}

		File rFile = new File(this.rLoc);
		if (!rFile.exists()) {
			this.errMsg = this.rLoc + " - file was not found in the specified path.";
			return false;
		}

		return true;
	}

	public String getName() {
		return "PhastCons Conservation";
	}

	protected String getSolName() {
		// Serial numbers are keyed per peaks solution name, so repeated runs on the same peaks get
		// distinct suffixes.
		SerialNumberGenerator sng = store.getSerialNumberGenerator( chipSeqSol.getName()+"PhastCons Conservation");
		return chipSeqSol.getName() + " " + "PhastCons Conservation" + " " + sng.getNextNumber();
	}
	@Override
	public ArrayList<String> getInfo() {
		ArrayList<String> res = super.getInfo();
		if(res==null)
			res = new ArrayList<String>();
		res.add("Peaks data:\t"+this.chipSeqSol.getName());
		res.add("Conservation data:\t"+this.phastConsSel);

		if( this.peakSummitSelection == SUMMIT_CENTER){
			res.add(	"Peak summit:\tCenter");
		}else{
			res.add( "Peak summit:\tDistance to summit from file");
			res.add("Peak summit file:\t" + this.peakSummitFileName );
		}

		if( this.bgSetSelection == ALL_PEAKS )
			res.add("Backgorund peaks:\tAll peaks");
		else
			res.add("Backgorund peaks:\tPeaks without gene hits");

		// Only the first line of the p-value file is reported. If the file or its path is missing,
		// the exception is caught and the p-value entry is left out.
		try {
			FileReader fileReader = new FileReader(new File(this.pvalFilePath));
			BufferedReader br = new BufferedReader(fileReader);
			String pVal =	br.readLine();
			br.close();
			res.add("Wilcoxon one-tailed p-value:\t"+pVal);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}
}
