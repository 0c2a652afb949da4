package expander.ds;

/**
 * What the program remembers of a DESeq2 annotation file.
 */
public class DeseqLoadInfo {
	private static final String PREFIX = "deseq\t";

	private final String annotFile;

	public DeseqLoadInfo(String inAnnotFile) {
		annotFile = inAnnotFile;
	}

	public String getAnnotFile() {
		return annotFile;
	}

	/**
	 * @return the record toString wrote, or null for another kind of record.
	 */
	public static DeseqLoadInfo parseLoadInfo(String inRecord) {
		if (inRecord == null || !inRecord.startsWith(PREFIX)) {
			return null;
		}
		return new DeseqLoadInfo(inRecord.substring(PREFIX.length()));
	}

	public String toString() {
		return PREFIX + annotFile;
	}
}
