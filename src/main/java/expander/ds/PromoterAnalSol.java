package expander.ds;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Hashtable;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.pathway.EnrichmentResult;

import expander.util.Constants;

/**
 * The transcription factors enriched in the promoters of gene groups, with the range of promoter
 * positions analyzed, each factor's PWM length and the start points of its hits on each gene.
 */
public class PromoterAnalSol extends EnrichmentSol {
	private final int rangeStart, rangeEnd;
	private final Hashtable<String, Integer> pwmLengths;
	private final Hashtable<String, Hashtable<String, int[]>> hits;

	/**
	 * @param inHits gene id -> factor -> start points of its hits.
	 */
	public PromoterAnalSol(String inSolName, ArrayList inOpInfo, IOStorage inInput, String[] inCatNames,
			AbstractList<EnrichmentResult> inEnrichments, GeneSetsContainer inBaseSets, int inRangeStart,
			int inRangeEnd, Hashtable<String, Integer> inPWMLengths, Hashtable<String, Hashtable<String, int[]>> inHits) {
		super(inSolName, inOpInfo, inInput, Constants.PROMOTER_ANAL_SOL, inCatNames, inEnrichments, inBaseSets);
		rangeStart = inRangeStart;
		rangeEnd = inRangeEnd;
		pwmLengths = inPWMLengths;
		hits = inHits;
	}

	public int getRangeStart() {
		return rangeStart;
	}

	public int getRangeEnd() {
		return rangeEnd;
	}

	/**
	 * @return the factor's PWM length, or -1 when the PWM file has no such factor.
	 */
	public int getPWMLength(String inTF) {
		Integer len = pwmLengths.get(inTF);
		return len == null ? -1 : len;
	}

	/**
	 * @return the start points of the factor's hits on the gene's promoter, or null.
	 */
	public int[] getHitsStartPoints(String inGeneId, String inTF) {
		Hashtable<String, int[]> geneHits = hits.get(inGeneId);
		return geneHits == null ? null : geneHits.get(inTF);
	}
}
