package expander.ds;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import edu.tau.compbio.ds.AnnotationMatrixData;

/**
 * Reads a DESeq2 annotation file: tab- or space-delimited lines, each a sample id followed by the
 * sample's labels, one for each variable (such as its condition or batch).
 */
public class DeseqFileReader {
	private final ArrayList<String[]> diffLabels = new ArrayList<String[]>();
	private final ArrayList<String> sampleIds = new ArrayList<String>();
	private final Vector<String> previewRows = new Vector<String>();
	private int[] legalVars = new int[0];

	/**
	 * Reads the file into inData and keeps its samples, labels and lines; a file that cannot be
	 * read leaves them empty.
	 * @param inHasHeader whether the first line holds the titles of the variables.
	 * @return false when the file could not be read.
	 */
	public boolean parseData(String inPath, AnnotationMatrixData inData, boolean inHasHeader) {
		inData.clear();
		if (inPath == null) {
			return false;
		}
		boolean header = inHasHeader;
		try (BufferedReader reader = new BufferedReader(new FileReader(inPath))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				previewRows.add(line);
				String[] toks = line.trim().split("[\t ]+");
				String[] labels = Arrays.copyOfRange(toks, 1, toks.length);
				if (header) {
					header = false;
					inData.setVariablesTitles(labels);
					legalVars = new int[labels.length];
					Arrays.setAll(legalVars, i -> i + 1);
					continue;
				}
				sampleIds.add(toks[0]);
				diffLabels.add(labels);
				inData.addRow(toks[0], labels);
			}
			return true;
		} catch (IOException e) {
			diffLabels.clear();
			sampleIds.clear();
			previewRows.clear();
			return false;
		}
	}

	/**
	 * @return each sample's labels, the sample id left out, in file order.
	 */
	public ArrayList<String[]> getDiffLabels() {
		return diffLabels;
	}

	/**
	 * @return the sample ids, parallel to getDiffLabels.
	 */
	public ArrayList<String> getSampleIdData() {
		return sampleIds;
	}

	/**
	 * @return the file's lines, header included.
	 */
	public Vector getPreviewRows() {
		return previewRows;
	}

	/**
	 * @return the columns of the variables by which samples may be compared.
	 */
	public int[] getLegalVars() {
		return legalVars;
	}
}
