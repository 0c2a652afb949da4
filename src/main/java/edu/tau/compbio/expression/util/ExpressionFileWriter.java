package edu.tau.compbio.expression.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import expander.ds.StudyWrapper;

/**
 * Writes a study, or some of its conditions, as a tab-delimited matrix: a header line, then a
 * line a probe with its id, optionally its symbol, and its values (NA where missing).
 */
public class ExpressionFileWriter {
	private ArrayList<String> condsToWrite;
	private boolean discardInvariantRows = false;
	private boolean writeSymbolCol = true;

	/**
	 * @param inConds the titles of the conditions to write, in order; null writes none.
	 */
	public void setCondsToWrite(ArrayList<String> inConds) {
		condsToWrite = inConds;
	}

	/**
	 * @param inDiscard whether rows whose written values are all equal are left out.
	 */
	public void setDiscardInvariantRows(boolean inDiscard) {
		discardInvariantRows = inDiscard;
	}

	public void setWriteSymbolCol(boolean inWrite) {
		writeSymbolCol = inWrite;
	}

	/**
	 * @return the number of probe lines written; 0 when there was none, a condition is unknown or
	 * the file could not be written.
	 */
	public int writeData(String inPath, StudyWrapper inData) {
		int[] cols = new int[condsToWrite == null ? 0 : condsToWrite.size()];
		StringBuilder header = new StringBuilder(writeSymbolCol ? "ID\tSymbol" : "ID");
		for (int j = 0; j < cols.length; j++) {
			cols[j] = inData.getConditionIndex(condsToWrite.get(j));
			if (cols[j] < 0) {
				return 0;
			}
			header.append('\t').append(condsToWrite.get(j));
		}
		int res = 0;
		try (PrintWriter out = new PrintWriter(new FileWriter(inPath))) {
			out.println(header);
			for (int i = 0; i < inData.sizeProbes(); i++) {
				float[] row = inData.getDataRow(i);
				StringBuilder line = new StringBuilder(inData.getProbeId(i));
				if (writeSymbolCol) {
					line.append('\t').append(inData.getSymbol(i));
				}
				boolean invariant = true;
				for (int col : cols) {
					invariant &= Float.compare(row[col], row[cols[0]]) == 0;
					line.append('\t').append(Float.isNaN(row[col]) ? "NA" : Float.toString(row[col]));
				}
				if (!(discardInvariantRows && invariant)) {
					out.println(line);
					res++;
				}
			}
			if (out.checkError()) {
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		return res;
	}
}
