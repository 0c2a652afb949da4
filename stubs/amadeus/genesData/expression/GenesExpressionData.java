package amadeus.genesData.expression;

/**
 * Stand-in for the motif finder's single expression value per promoter (expression or ChIP data).
 * The stand-in analyses target sets only, so it reads no such data and makes none of these.
 */
public class GenesExpressionData {
	private final double[] m_values;

	public GenesExpressionData(double[] inValues) {
		m_values = inValues;
	}

	public double getGeneValue(int inGeneIdx) {
		return m_values[inGeneIdx];
	}
}
