package amadeus.score;

/**
 * Stand-in for an enum of the motif finder's score functions, of a kind of run the stand-in does not
 * make; the ordinal is the function id.
 */
public enum ExprScoreFuncEnum {
	Expr_Bias;

	public ExprScoreFuncGroupEnum getGroup() {
		return ExprScoreFuncGroupEnum.Expr_Bias;
	}
}
