package amadeus.score;

/**
 * Stand-in for an enum of the motif finder's score functions or their groups, of a kind of run the
 * stand-in does not make.
 */
public enum MultExprScoreFuncEnum {
	Cwm_Enrichment
}
