package edu.tau.compbio.ds;

import edu.tau.compbio.pathway.EnrichmentResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The motifs found enriched in one gene set: each motif's consensus is its category, with its
 * p-value (not corrected), its p-value in GC and length bins and its enrichment factor; with the
 * hits of each motif and the panel that shows the motifs.
 */
public class MotifEnrichmentResults extends EnrichmentResult {
	private final ArrayList<Double> binPVals = new ArrayList<Double>();
	private final Hashtable<String, ArrayList<Integer>> motifToHits = new Hashtable<String, ArrayList<Integer>>();
	private JComponent outMotifPanel;

	/**
	 * Adds a motif; its PWM columns are not kept, since the motif panel shows the PWM.
	 * @param inGeneIds the target genes the motif hits.
	 */
	public void addEnrichment(String inConsensus, float[] inA, float[] inC, float[] inG, float[] inT, float inPVal,
			float inBinPVal, float inEnrichFactor, HashSet<String> inGeneIds) {
		addEnrichment(inConsensus, inPVal, inPVal, inPVal, inPVal, inEnrichFactor, inGeneIds);
		binPVals.add((double) inBinPVal);
	}

	public double getBinPValue(int inInd) {
		return binPVals.get(inInd);
	}

	/**
	 * @param inHits the motif's hits, packed as the motif finder packs them.
	 */
	public void addMotifToHits(String inConsensus, ArrayList<Integer> inHits) {
		motifToHits.put(inConsensus, inHits);
	}

	public Hashtable<String, ArrayList<Integer>> getMotifToHits() {
		return motifToHits;
	}

	public void setOutMotifPanel(JPanel inPanel) {
		outMotifPanel = inPanel;
	}

	public JComponent getOutMotifPanel() {
		return outMotifPanel;
	}
}
