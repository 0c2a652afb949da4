package math_utils;

import java.util.ArrayList;

/**
 * Stands in for math_utils.ExpressionMatrix of the outside DICER library, which can't be had here:
 * the values (one gene a row, one condition a column), the column titles and the gene ids.
 */
public class ExpressionMatrix {
	private final float[][] data;
	private final String[] colHeader;
	private final ArrayList<String> geneIds;

	public ExpressionMatrix(float[][] inData, String[] inColHeader, ArrayList<String> inGeneIds) {
		data = inData;
		colHeader = inColHeader;
		geneIds = inGeneIds;
	}

	public float[][] getData() {
		return data;
	}

	public String[] getColHeader() {
		return colHeader;
	}

	public ArrayList<String> getGeneIds() {
		return geneIds;
	}
}
