package amadeus.score;

/**
 * Stand-in for the motif finder's groups of target-set score functions.
 */
public enum BgTarScoreFuncGroupEnum {
	Enrichment, Localization
}
