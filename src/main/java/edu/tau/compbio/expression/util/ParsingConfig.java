package edu.tau.compbio.expression.util;

/**
 * How an expression data file is parsed: its delimiter, header and first data rows, the gene id,
 * symbol and first data columns, and strings that mark columns to leave out.
 */
public class ParsingConfig {
	private static final String SEP = "\t";

	public String delimiter;
	public int headerRowNum;
	public int firstDataRow;
	public int firstDataCol;
	public int geneIdCol;
	public int geneSymbolCol;
	public String[] forbiddenStrs;
	public int seriesRowNum;
	public boolean seriesDefined;

	public ParsingConfig(String inDelim, int inHeaderRowNum, int inFirstDataRow, int inFirstDataCol,
			int inGeneIdCol, int inGeneSymbolCol, String[] inForbiddenStrs, int inSeriesRowNum,
			boolean inSeriesDefined) {
		delimiter = inDelim;
		headerRowNum = inHeaderRowNum;
		firstDataRow = inFirstDataRow;
		firstDataCol = inFirstDataCol;
		geneIdCol = inGeneIdCol;
		geneSymbolCol = inGeneSymbolCol;
		forbiddenStrs = inForbiddenStrs;
		seriesRowNum = inSeriesRowNum;
		seriesDefined = inSeriesDefined;
	}

	/**
	 * @return the configuration that toString wrote, or null for other text.
	 */
	public static ParsingConfig parseParsConf(String inStr) {
		String[] toks = inStr.split(SEP, -1);
		if (toks.length < 9) {
			return null;
		}
		try {
			String[] forb = toks[6].isEmpty() ? new String[0] : toks[6].split(" ");
			return new ParsingConfig(unescape(toks[0]), Integer.parseInt(toks[1]), Integer.parseInt(toks[2]),
					Integer.parseInt(toks[3]), Integer.parseInt(toks[4]), Integer.parseInt(toks[5]), forb,
					Integer.parseInt(toks[7]), Boolean.parseBoolean(toks[8]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String unescape(String inDelim) {
		return inDelim.equals("\\t") ? "\t" : inDelim;
	}

	public String toString() {
		return (delimiter.equals("\t") ? "\\t" : delimiter) + SEP + headerRowNum + SEP + firstDataRow + SEP
				+ firstDataCol + SEP + geneIdCol + SEP + geneSymbolCol + SEP + String.join(" ", forbiddenStrs) + SEP
				+ seriesRowNum + SEP + seriesDefined;
	}
}
