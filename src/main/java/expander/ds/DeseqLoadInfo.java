package expander.ds;

import edu.tau.compbio.annot.util.DeseqParsingConfig;

/**
 * What the program remembers of a DESeq2 annotation file: its path and how it was parsed.
 */
public class DeseqLoadInfo {
	private static final String PREFIX = "deseq\t";

	private final String annotFile;
	private final DeseqParsingConfig parsConf;

	public DeseqLoadInfo(String inAnnotFile, DeseqParsingConfig inParsConf) {
		annotFile = inAnnotFile;
		parsConf = inParsConf;
	}

	public String getAnnotFile() {
		return annotFile;
	}

	public DeseqParsingConfig getParsConf() {
		return parsConf;
	}

	/**
	 * @return the record toString wrote, or null for another kind of record.
	 */
	public static DeseqLoadInfo parseLoadInfo(String inRecord) {
		if (inRecord == null || !inRecord.startsWith(PREFIX)) {
			return null;
		}
		String[] toks = inRecord.substring(PREFIX.length()).split("\t", 2);
		DeseqParsingConfig conf = toks.length < 2 ? null : DeseqParsingConfig.parseParsConf(toks[1]);
		return conf == null ? null : new DeseqLoadInfo(toks[0], conf);
	}

	public String toString() {
		return PREFIX + annotFile + "\t" + parsConf;
	}
}
