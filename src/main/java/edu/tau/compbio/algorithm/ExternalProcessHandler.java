package edu.tau.compbio.algorithm;

/**
 * Runs outside programs for the algorithms.
 */
public class ExternalProcessHandler {

	/**
	 * @return true when the program runs on Windows.
	 */
	public static boolean isWinOS() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}
}
