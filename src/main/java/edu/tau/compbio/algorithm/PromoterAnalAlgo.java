package edu.tau.compbio.algorithm;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import edu.tau.compbio.ds.Sequence;
import edu.tau.compbio.io.PrimaSeqFileReader;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.pathway.SimpleAnnotationDB;
import edu.tau.compbio.pathway.SimpleEnrichmentAnalysis;
import edu.tau.compbio.stat.MultipleTestingCorrection;

/**
 * Promoter (transcription factor) enrichment: for each gene group, the factors whose binding-site
 * hits fall on the group's promoters more often than on the background's (hypergeometric test).
 * The hits come from a TF fingerprints file, organisms/&lt;org&gt;/TF_fingerprints/&lt;file&gt; under
 * the working folder: a gene id, a factor and the hit's start position relative to the
 * transcription start, white-space separated, a line ('#' starts a comment). A PWM file,
 * pwmFiles/&lt;file&gt;, gives each factor's site length: a line "&gt;factor" and then a line of
 * A, C, G and T weights per position.
 */
public class PromoterAnalAlgo {
	private final String workDir;
	private final Hashtable<String, Integer> pwmLengths = new Hashtable<String, Integer>();
	/** gene id -> factor -> the start points of its hits that were counted */
	private final Hashtable<String, Hashtable<String, int[]>> hits = new Hashtable<String, Hashtable<String, int[]>>();

	/**
	 * @param inWorkDir the folder holding organisms/ and pwmFiles/, ending with a separator.
	 */
	public PromoterAnalAlgo(String inWorkDir) {
		workDir = inWorkDir;
	}

	/**
	 * Counts the hits that lie within inFrom..inTo and, when inSeqs is given, off coding regions,
	 * then tests each group for the factors with such hits.
	 * @param inSeqs the promoter sequences that mark coding regions, or null to count them too.
	 * @return one result per group, in the groups' order.
	 */
	public AbstractList<EnrichmentResult> operate(String inOrg, String inFPFile, String inPWMFile,
			PrimaSeqFileReader inSeqs, int inFrom, int inTo, ArrayList<Collection<String>> inSets,
			HashSet<String> inBg, float inThresh, int inMinOverlap, MultipleTestingCorrection inMtc,
			int inMtcPerClust) throws IOException {
		readPWMLengths(workDir + "pwmFiles/" + inPWMFile);
		Map<String, Map<String, ArrayList<Integer>>> found = new TreeMap<String, Map<String, ArrayList<Integer>>>();
		BufferedReader reader = new BufferedReader(new FileReader(workDir + "organisms/" + inOrg + "/TF_fingerprints/" + inFPFile));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] toks = line.trim().split("\\s+");
				if (toks.length < 3 || line.startsWith("#")) {
					continue;
				}
				int start = Integer.parseInt(toks[2]);
				Integer len = pwmLengths.get(toks[1]);
				int end = start + (len == null ? 1 : len) - 1;
				if (start >= inFrom && end <= inTo) {
					found.computeIfAbsent(toks[0], g -> new TreeMap<String, ArrayList<Integer>>())
							.computeIfAbsent(toks[1], tf -> new ArrayList<Integer>()).add(start);
				}
			}
		} finally {
			reader.close();
		}
		Hashtable<String, Sequence> seqs = inSeqs == null ? new Hashtable<String, Sequence>()
				: inSeqs.getSeqs(new ArrayList<String>(found.keySet()), inFrom, inTo);
		SimpleAnnotationDB annots = new SimpleAnnotationDB("TF hits");
		for (Map.Entry<String, Map<String, ArrayList<Integer>>> gene : found.entrySet()) {
			Sequence seq = seqs.get(gene.getKey());
			Hashtable<String, int[]> geneHits = new Hashtable<String, int[]>();
			for (Map.Entry<String, ArrayList<Integer>> tf : gene.getValue().entrySet()) {
				Integer len = pwmLengths.get(tf.getKey());
				int[] starts = tf.getValue().stream().mapToInt(Integer::intValue)
						.filter(s -> seq == null || !isCoding(seq.getBases(s - inFrom, s - inFrom + (len == null ? 1 : len))))
						.sorted().toArray();
				if (starts.length > 0) {
					geneHits.put(tf.getKey(), starts);
					annots.addAnnotation(gene.getKey(), tf.getKey());
				}
			}
			hits.put(gene.getKey(), geneHits);
		}
		return new SimpleEnrichmentAnalysis().computeEnrichments(inSets, inBg, annots, inThresh, inMinOverlap, inMtc,
				inMtcPerClust);
	}

	/**
	 * @return true when a base of the site is lower case, that is in a coding region.
	 */
	private static boolean isCoding(String inSite) {
		return !inSite.equals(inSite.toUpperCase());
	}

	private void readPWMLengths(String inPath) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(inPath));
		try {
			String line, tf = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith(">")) {
					tf = line.substring(1).trim();
					pwmLengths.put(tf, 0);
				} else if (tf != null && !line.isEmpty()) {
					pwmLengths.put(tf, pwmLengths.get(tf) + 1);
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * @return the site length of each factor of the PWM file.
	 */
	public Hashtable<String, Integer> getPWMLengths() {
		return pwmLengths;
	}

	/**
	 * @return for each gene, the start points of each factor's counted hits.
	 */
	public Hashtable<String, Hashtable<String, int[]>> getHits() {
		return hits;
	}
}
