package amadeus.phase;

import amadeus.motif.KnownMotifsDB;
import amadeus.motif.Motif;
import amadeus.score.AdvScoreSugg;

/**
 * Stand-in for the motif finder's output of a phase: the motifs, best first, and per motif its
 * scores, the known motifs like it (null when none) and its enrichment factor in each organism.
 */
public class PhaseInputOutput {
	public Motif[] m_motifs;
	public AdvScoreSugg[] m_scores;
	public KnownMotifsDB.SimilarKnownMotif[][] m_knownSimilarMotifs;
	public double[][] m_enrichFactor;
}
