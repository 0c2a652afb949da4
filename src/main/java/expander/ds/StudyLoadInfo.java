package expander.ds;

/**
 * What the program remembers of a loaded expression study: its file.
 */
public class StudyLoadInfo {
	private static final String PREFIX = "study\t";

	private final String geFilePath;

	public StudyLoadInfo(String inGeFilePath) {
		geFilePath = inGeFilePath;
	}

	public String getGeFilePath() {
		return geFilePath;
	}

	/**
	 * @return the record toString wrote, or null for another kind of record.
	 */
	public static StudyLoadInfo parseLoadInfo(String inRecord) {
		if (inRecord == null || !inRecord.startsWith(PREFIX)) {
			return null;
		}
		return new StudyLoadInfo(inRecord.substring(PREFIX.length()));
	}

	public String toString() {
		return PREFIX + geFilePath;
	}
}
