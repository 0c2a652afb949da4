package expander.ds;

/**
 * A result of an operation, or loaded data that operations work on.
 */
public interface Solution {
	String getName();

	/**
	 * @return the key under which the program stores it.
	 */
	String getKey();

	/**
	 * @return the name of the study it belongs to, or ConstStrs.NO_STUDY_ASSOC.
	 */
	String getStudyID();

	/**
	 * @return its solution code (Constants.*_SOL).
	 */
	int getType();
}
