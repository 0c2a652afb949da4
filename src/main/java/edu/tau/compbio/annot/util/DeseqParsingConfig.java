package edu.tau.compbio.annot.util;

/**
 * How a DESeq2 annotation file of sample labels is parsed: its delimiter, header and first data
 * rows, the sample id and label columns, strings that mark columns to ignore, and the labels
 * (values of the label column) whose samples are compared.
 */
public class DeseqParsingConfig {
	private static final String SEP = "\t";

	public String delimiter;
	public int headerRowNum;
	public int firstDataRowNum;
	public int firstDataCol;
	public int sampleIdColNum;
	public int diffColNum;
	public String[] forbiddenStrsInColNames;
	/** The title of the label column. */
	public String diffLabel;
	public String firstDiffLabel;
	public String secondDiffLabel;

	/**
	 * @param inDiffLabels the title of the label column, then the first and second labels.
	 */
	public DeseqParsingConfig(String inDelimiter, int inHeaderRowNum, int inFirstDataRowNum, int inFirstDataCol,
			int inSampleIdCol, int inLabelCol, String[] inForbiddenStrs, String[] inDiffLabels) {
		delimiter = inDelimiter;
		headerRowNum = inHeaderRowNum;
		firstDataRowNum = inFirstDataRowNum;
		firstDataCol = inFirstDataCol;
		sampleIdColNum = inSampleIdCol;
		diffColNum = inLabelCol;
		forbiddenStrsInColNames = inForbiddenStrs;
		diffLabel = inDiffLabels[0];
		firstDiffLabel = inDiffLabels[1];
		secondDiffLabel = inDiffLabels[2];
	}

	/**
	 * @return the configuration that toString wrote, or null for other text.
	 */
	public static DeseqParsingConfig parseParsConf(String inStr) {
		String[] toks = inStr.split(SEP, -1);
		if (toks.length != 10) {
			return null;
		}
		try {
			return new DeseqParsingConfig(toks[0].equals("\\t") ? "\t" : toks[0], Integer.parseInt(toks[1]),
					Integer.parseInt(toks[2]), Integer.parseInt(toks[3]), Integer.parseInt(toks[4]),
					Integer.parseInt(toks[5]), toks[6].isEmpty() ? new String[0] : toks[6].split(" "),
					new String[] { toks[7], toks[8], toks[9] });
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public String toString() {
		return (delimiter.equals("\t") ? "\\t" : delimiter) + SEP + headerRowNum + SEP + firstDataRowNum + SEP
				+ firstDataCol + SEP + sampleIdColNum + SEP + diffColNum + SEP
				+ String.join(" ", forbiddenStrsInColNames) + SEP + diffLabel + SEP + firstDiffLabel + SEP
				+ secondDiffLabel;
	}
}
