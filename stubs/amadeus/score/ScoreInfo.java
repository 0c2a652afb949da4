package amadeus.score;

/**
 * Stand-in for the motif finder's result of a score function for a motif: its p-value.
 */
public class ScoreInfo {
	private final double m_pvalue;

	public ScoreInfo(double inPvalue) {
		m_pvalue = inPvalue;
	}

	public double getPvalue() {
		return m_pvalue;
	}
}
