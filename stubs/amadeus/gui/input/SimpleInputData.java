package amadeus.gui.input;

import java.util.Hashtable;

/**
 * Stand-in for the motif finder's default input values: the parameters a params file may leave
 * out take these values.
 */
public class SimpleInputData {
	private static final Hashtable<String, String> s_defaults = new Hashtable<String, String>();

	public static synchronized void init() {
		String[] defaults = { "dataType=0", "seqType=0", "fromPos=-1000", "toPos=200", "alignBySide=0",
				"maxSeqLen=1201", "strand=BOTH", "motifLen=8", "minTargetCoverage=1", "maxMotifKmers=60",
				"nBootstrapSets=0", "scores=0", "nLenBins=3", "nGcBins=3", "nBins=10", "maxPval=0.05",
				"maxSuggs=5", "organisms=Human" };
		for (String d : defaults) {
			s_defaults.put(d.substring(0, d.indexOf('=')), d.substring(d.indexOf('=') + 1));
		}
	}

	public static synchronized String getDefault(String inKey) {
		if (s_defaults.isEmpty()) {
			init();
		}
		return s_defaults.get(inKey);
	}
}
