package expander.ds;

/**
 * What the program remembers of a loaded ChIP-seq peaks file.
 */
public class ChipSeqLoadInfo {
	private static final String PREFIX = "chipseq\t";

	private final String chipSeqFilePath;

	public ChipSeqLoadInfo(String inChipSeqFilePath) {
		chipSeqFilePath = inChipSeqFilePath;
	}

	public String getChipSeqFilePath() {
		return chipSeqFilePath;
	}

	/**
	 * @return the record toString wrote, or null for another kind of record.
	 */
	public static ChipSeqLoadInfo parseLoadInfo(String inRecord) {
		if (inRecord == null || !inRecord.startsWith(PREFIX)) {
			return null;
		}
		return new ChipSeqLoadInfo(inRecord.substring(PREFIX.length()));
	}

	public String toString() {
		return PREFIX + chipSeqFilePath;
	}
}
