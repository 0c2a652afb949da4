/*
 * Runs the ISA biclustering algorithm through an external R installation and turns its output into
 * a biclustering solution. rLoc is assigned only in preRun, which resolves and checks the R
 * executable path. doYourThing hands that path, the R scripts directory and the current study to
 * ISAAlgo, forwards the output listeners and runs it. It then passes the per-bicluster scores,
 * probe lists and condition lists to generateSolution.
 */
package expander.operations;

import edu.tau.compbio.algorithm.ExternalProcessHandler;
import edu.tau.compbio.algorithm.ISAAlgo;
import edu.tau.compbio.io.IOStorage;

import expander.ds.MainData;
import expander.ds.PreprocGEData;
import expander.util.SerialNumberGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class ISAOp extends BiclusteringOp{

	/**
	 * Static, so every ISAOp instance shares it: there is one serial generator per study, and each
	 * study numbers its ISA solutions independently.
	 */
	private static Hashtable<PreprocGEData, SerialNumberGenerator> serialNumGeneratorsHash = new Hashtable<PreprocGEData, SerialNumberGenerator>();
	private String rLoc;
	private boolean auto_install;
	
	public ISAOp (MainData inData) {
		super(inData);
	}
	
	protected String getSolName () {
		// The first time a study is seen, it gets a fresh generator that is stored for later runs.
		SerialNumberGenerator sng = serialNumGeneratorsHash.get(study);
		if (sng == null) {
			sng = new SerialNumberGenerator();
			serialNumGeneratorsHash.put(study, sng);
		}
		return "ISA " + study.getInd() + "." + sng.getNextNumber();
	}
	
	public boolean doYourThing() {
		auto_install = msgMoover.confirm("Automatically install R required packages (eisa,samr,affy,impute)?");
		ISAAlgo algo = new ISAAlgo(".//RScripts/" ,rLoc,auto_install);
		cancelled = algo.getCancelledFlag();
		// Update algo with details
		IOStorage input = algo.getInputStorage();
		// If the study is rejected as the matrix input, the run stops before the algorithm starts.
		if (!input.setParamVal("Matrix data", study)) {
			return false;
		}		


		 // Connect the converter to the algo
		 int numOfListeners = outStreamListeners.size();
		 for (int i = 0; i < numOfListeners; i++) {
		 	algo.registerOutStreamListener(outStreamListeners.get(i));
		 }
		
		if (!algo.operate()) {
			// TODO: If something needs to be cleaned - do it (message should be unimportant)
			if (!"Operation cancelled".equals(errMsg)) {
				errMsg = algo.getErrMsg();
			}
			return false;
		}
		// Retrieve algo results
		float[] bicScores = algo.getScores();
		ArrayList<Integer>[] bicToProbesMaps = algo.getBicToProbesMap();
		ArrayList<Integer>[] bicToCondsMaps = algo.getBicToCondsMap();
				

		if (!generateSolution(getName(), algo.getInfo(),
				null, bicScores, bicToProbesMaps, bicToCondsMaps)) {
			errMsg = "Failed generating solution";
			return false;
		}
		
		
		 return true;
	}

	public String getName() {
		return "ISA";
	}
	
	protected boolean preRun () {
		if (!super.preRun()) {
			return false;
		}
		// The expected executable name depends on the OS: R.exe on Windows and R elsewhere. Any
		// path must both exist and end with this name.
		String RfileName = "R.exe" ;
		boolean windows = ExternalProcessHandler.isWinOS();
		if (!windows){ 
			RfileName = "R";
			}
		
		
		// An invalid path supplied by the user is dropped, with errMsg set, so that a fallback can
		// take its place. The fallback is /usr/bin/R on non-Windows systems, or a fileDetector
		// search on Windows.
		if (rLoc != null) {
			File rFile = new File(rLoc);
			if (!rFile.exists()) {
				errMsg = rLoc + " - file was not found in the specified path.";
				rLoc = null;
			}
			else {
				if (!rLoc.endsWith(RfileName)) {
					errMsg = "Invalid path for  R file: " + rLoc;
					rLoc = null;
				}
			}
		}
		if (!windows && rLoc == null){
			rLoc = "/usr/bin/R";
		}
		if (rLoc == null) {
			if (fileDetector == null) {
				errMsg = "Could not find " + RfileName;
				return false;
			}
			rLoc = fileDetector.getPathOf(RfileName, null);
			auto_install = msgMoover.confirm("Automatically install R required packages (eisa,samr,affy,impute)?");
			}
		// Whichever path was chosen, including the default or a detected one, is checked again for
		// name and existence before the run is allowed.
		if (rLoc == null || rLoc.equals("")) {
			return false;
		}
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
}
