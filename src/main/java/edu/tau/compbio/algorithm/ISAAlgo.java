/*
 * Runs a biclustering R script on a matrix and keeps its biclusters. A caller fills the input
 * storage, may register listeners, and keeps the cancel flag from getCancelledFlag to raise from
 * another thread, then calls operate. operate writes the matrix to a temporary file and starts R
 * in the scripts folder with the input and output file paths. It streams R's merged output to the
 * listeners and info, then parses the output file into parallel arrays. The getters return null
 * until an operate call gets that far.
 */
package edu.tau.compbio.algorithm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.io.IOMgr;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.util.AlgoOutputHandler;
import edu.tau.compbio.util.BooleanFlag;

/**
 * Biclustering by the iterative signature algorithm: runs the R script ISA.R of the scripts folder
 * on the input's "Matrix data" and reads its biclusters, each with its score, probes and
 * conditions. The script's progress lines go to the listeners and make the info.
 */
public class ISAAlgo {
	public static final String MATRIX_DATA = "Matrix data";
	private static final String SCRIPT = "ISA.R";

	private final String scriptsDir;
	private final String rLoc;
	private final IOStorage input = new IOMgr();
	private final BooleanFlag cancelled = new BooleanFlag();
	private final List<AlgoOutputListener> listeners = new ArrayList<AlgoOutputListener>();
	private final ArrayList<String> info = new ArrayList<String>();
	private String errMsg;
	private float[] scores;
	private ArrayList<Integer>[] bicToProbes;
	private ArrayList<Integer>[] bicToConds;

	/**
	 * @param inAutoInstall whether R may install missing packages; the script uses base R only.
	 */
	public ISAAlgo(String inScriptsDir, String inRLoc, boolean inAutoInstall) {
		scriptsDir = inScriptsDir;
		rLoc = inRLoc;
		input.setGeneralParam(MATRIX_DATA, true);
	}

	public BooleanFlag getCancelledFlag() {
		return cancelled;
	}

	public IOStorage getInputStorage() {
		return input;
	}

	public void registerOutStreamListener(AlgoOutputListener inListener) {
		listeners.add(inListener);
	}

	/**
	 * Writes the matrix to a temporary file, runs the script on it and reads the biclusters.
	 * @return false when it failed or was cancelled; getErrMsg tells why.
	 */
	@SuppressWarnings("unchecked")
	public boolean operate() {
		// Stops before touching the script or files when the storage reports missing input,
		// passing on its message.
		if (!input.isInputReady()) {
			errMsg = input.getErrMsg();
			return false;
		}
		if (!new File(scriptsDir, SCRIPT).exists()) {
			errMsg = "Could not find " + new File(scriptsDir, SCRIPT).getPath();
			return false;
		}
		MatrixData data = (MatrixData) input.getVal(MATRIX_DATA);
		File inFile = null;
		File outFile = null;
		try {
			// Both temporary files are removed in the finally block, whether the run succeeds,
			// fails or is cancelled.
			inFile = File.createTempFile("isaInput", ".txt");
			outFile = File.createTempFile("isaOutput", ".txt");
			PrintWriter writer = new PrintWriter(new FileWriter(inFile));
			for (int row = 0; row < data.sizeProbes(); row++) {
				float[] vals = data.getDataRow(row);
				for (int col = 0; col < vals.length; col++) {
					// Writes one line per probe with tab-separated values; NaN becomes NA, R's
					// missing-value token.
					writer.print((col == 0 ? "" : "\t") + (Float.isNaN(vals[col]) ? "NA" : Float.toString(vals[col])));
				}
				writer.println();
			}
			writer.close();
			// The script name is resolved against the scripts folder set as the working directory.
			// Merging stderr into stdout lets one reader drain both streams, so R's error text
			// reaches the listeners and lastLine.
			Process proc = new ProcessBuilder(rLoc, "--vanilla", "--slave", "-f", SCRIPT, "--args",
					inFile.getAbsolutePath(), outFile.getAbsolutePath()).directory(new File(scriptsDir))
					.redirectErrorStream(true).start();
			AlgoOutputHandler out = new AlgoOutputHandler(listeners);
			BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line;
			String lastLine = "";
			while ((line = reader.readLine()) != null) {
				// The flag is checked only when a line arrives, so a script that prints nothing is
				// not stopped until it ends.
				if (cancelled.getValue()) {
					proc.destroy();
					errMsg = "Operation cancelled";
					return false;
				}
				info.add(line);
				out.fireOutStreamText(line);
				lastLine = line;
			}
			// Reached after the stream closes; a nonzero exit reports the last line R printed.
			if (proc.waitFor() != 0) {
				errMsg = "ISA failed: " + lastLine;
				return false;
			}
			ArrayList<String> lines = new ArrayList<String>();
			reader = new BufferedReader(new FileReader(outFile));
			while ((line = reader.readLine()) != null) {
				// Blank lines are dropped so they don't become biclusters.
				if (!line.trim().isEmpty()) {
					lines.add(line);
				}
			}
			reader.close();
			scores = new float[lines.size()];
			bicToProbes = new ArrayList[lines.size()];
			bicToConds = new ArrayList[lines.size()];
			// Each line holds a score, then comma-separated probe indices, then condition indices,
			// all tab-separated. For example, "2.5\t0,3,7\t1,2" gives score 2.5, probes [0, 3, 7]
			// and conditions [1, 2].
			for (int i = 0; i < scores.length; i++) {
				String[] toks = lines.get(i).split("\t");
				scores[i] = Float.parseFloat(toks[0]);
				bicToProbes[i] = indexes(toks[1]);
				bicToConds[i] = indexes(toks[2]);
			}
			return true;
		} catch (IOException | InterruptedException | RuntimeException e) {
			errMsg = "ISA failed: " + e.getMessage();
			return false;
		} finally {
			for (File f : new File[] { inFile, outFile }) {
				if (f != null) {
					f.delete();
				}
			}
		}
	}

	private static ArrayList<Integer> indexes(String inList) {
		ArrayList<Integer> res = new ArrayList<Integer>();
		// Trimming allows spaces after commas; an empty token throws NumberFormatException, which
		// operate catches.
		for (String tok : inList.split(",")) {
			res.add(Integer.valueOf(tok.trim()));
		}
		return res;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public float[] getScores() {
		return scores;
	}

	public ArrayList<Integer>[] getBicToProbesMap() {
		return bicToProbes;
	}

	public ArrayList<Integer>[] getBicToCondsMap() {
		return bicToConds;
	}

	/**
	 * @return the script's progress lines.
	 */
	public ArrayList<String> getInfo() {
		// Lines are only ever appended, so repeated operate calls accumulate in this list.
		return info;
	}
}
