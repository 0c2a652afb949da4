package amadeus.genesData.expression;

import edu.tau.compbio.ds.MatrixData;

import java.util.Arrays;

/**
 * Stand-in for the motif finder's expression matrix of an organism's genes (multiple conditions).
 * The stand-in analyses target sets only, so it reads no such data and makes none of these.
 */
public class GenesMultExpressionData {
	private final MatrixData m_matrix;
	private final String[] m_seriesNames;

	public GenesMultExpressionData(MatrixData inMatrix, String[] inSeriesNames) {
		m_matrix = inMatrix;
		m_seriesNames = inSeriesNames;
	}

	public MatrixData getDataMatrix() {
		return m_matrix;
	}

	/**
	 * @return the names of the condition series, null when the conditions form no series.
	 */
	public String[] getSeriesNames() {
		return m_seriesNames;
	}

	/**
	 * @return the value below which inPercent percent of the matrix values lie.
	 */
	public float getExpressionValuesPercentile(int inPercent) {
		float[] vals = new float[m_matrix.sizeProbes() * m_matrix.sizeConditions()];
		for (int r = 0; r < m_matrix.sizeProbes(); r++) {
			System.arraycopy(m_matrix.getDataRow(r), 0, vals, r * m_matrix.sizeConditions(), m_matrix.sizeConditions());
		}
		Arrays.sort(vals);
		return vals[Math.min(vals.length - 1, vals.length * inPercent / 100)];
	}
}
