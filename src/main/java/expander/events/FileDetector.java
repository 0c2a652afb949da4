package expander.events;

/**
 * Finds a file an operation needs, such as a program to run, by asking the user.
 */
public interface FileDetector {
	/**
	 * @return the file's path, or null when none was given.
	 */
	String getPathOf(String inFileName, String inStartDir);
}
