package edu.tau.compbio.stat;

/**
 * The hypergeometric tail: the chance of drawing at least k marked items in n draws without
 * replacement from N items of which K are marked.
 */
public class Hypergeometric {

	private static double[] logFactorials = { 0 };

	private static synchronized double logFactorial(int n) {
		if (n >= logFactorials.length) {
			double[] table = java.util.Arrays.copyOf(logFactorials, Math.max(n + 1, 2 * logFactorials.length));
			for (int i = logFactorials.length; i < table.length; i++) {
				table[i] = table[i - 1] + Math.log(i);
			}
			logFactorials = table;
		}
		return logFactorials[n];
	}

	private static double logChoose(int n, int k) {
		return logFactorial(n) - logFactorial(k) - logFactorial(n - k);
	}

	public static double upperTail(int inN, int inK, int inn, int ink) {
		double res = 0;
		double denom = logChoose(inN, inn);
		for (int i = ink; i <= Math.min(inK, inn); i++) {
			if (inn - i > inN - inK) {
				continue;
			}
			res += Math.exp(logChoose(inK, i) + logChoose(inN - inK, inn - i) - denom);
		}
		return Math.min(1, res);
	}
}
