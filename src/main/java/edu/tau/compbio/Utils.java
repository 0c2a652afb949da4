package edu.tau.compbio;

import java.util.Locale;

/**
 * Formatting helpers.
 */
public class Utils {
	/**
	 * @return a probability in a few characters: two decimals, or, below 0.01, E notation, e.g. 0.25,
	 * 3.1E-12.
	 */
	public static String probToShortString(double inProb) {
		return String.format(Locale.ROOT, inProb < 0.01 && inProb != 0 ? "%.1E" : "%.2f", inProb);
	}
}
