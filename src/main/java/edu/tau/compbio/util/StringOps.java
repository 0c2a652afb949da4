package edu.tau.compbio.util;

import java.util.ArrayList;

/**
 * Text helpers: splitting on a delimiter and number formatting.
 */
public class StringOps {

	/**
	 * Splits on every occurrence of the delimiter, keeping empty fields.
	 */
	public static String[] split(String inLine, String inDelim) {
		ArrayList<String> res = new ArrayList<String>();
		int from = 0, at;
		while ((at = inLine.indexOf(inDelim, from)) >= 0) {
			res.add(inLine.substring(from, at));
			from = at + inDelim.length();
		}
		res.add(inLine.substring(from));
		return res.toArray(new String[res.size()]);
	}

	/**
	 * @return the value with the given number of significant digits; small values in E notation.
	 */
	public static String doubleToStr(double inVal, int inDigits) {
		if (inVal == 0 || Double.isNaN(inVal) || Double.isInfinite(inVal)) {
			return Double.toString(inVal);
		}
		if (Math.abs(inVal) < 0.001) {
			return String.format(java.util.Locale.ROOT, "%." + Math.max(inDigits - 1, 0) + "E", inVal);
		}
		return new java.math.BigDecimal(inVal).round(new java.math.MathContext(inDigits)).stripTrailingZeros()
				.toPlainString();
	}

	public static String floatToStr(float inVal, int inDigits) {
		return doubleToStr(inVal, inDigits);
	}
}
