package amadeus.score;

/**
 * Stand-in for an enum of the motif finder's score functions, of a kind of run the stand-in does not
 * make; the ordinal is the function id.
 */
public enum ModuleMultExprScoreFuncEnum {
	Cwm_Enrichment;

	public ModuleScoreFuncGroupEnum getGroup() {
		return ModuleScoreFuncGroupEnum.Enrichment;
	}
}
