package edu.tau.compbio.expression.algo;

import edu.tau.compbio.ds.MatrixData;

/**
 * The correlation between the expression profiles of a study's probes, of the given type (Pearson
 * is the one type there is).
 */
public class SimpleCorrelationAnalysis {
	private final MatrixData data;
	private final CorrelationType type;

	public SimpleCorrelationAnalysis(MatrixData inData, CorrelationType inType) {
		data = inData;
		type = inType;
	}

	/**
	 * @return the Pearson correlation of two probes over the given conditions; 0 when either
	 * profile is constant there, and NaN when a value is missing.
	 */
	public double getCorrelation(int inRow1, int inRow2, int[] inConds) {
		float[] a = data.getDataRow(inRow1), b = data.getDataRow(inRow2);
		double sa = 0, sb = 0, saa = 0, sbb = 0, sab = 0;
		for (int c : inConds) {
			sa += a[c];
			sb += b[c];
			saa += a[c] * a[c];
			sbb += b[c] * b[c];
			sab += a[c] * b[c];
		}
		int n = inConds.length;
		double cov = sab - sa * sb / n, va = saa - sa * sa / n, vb = sbb - sb * sb / n;
		return va <= 0 || vb <= 0 ? 0 : cov / Math.sqrt(va * vb);
	}
}
