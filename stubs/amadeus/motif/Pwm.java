package amadeus.motif;

/**
 * Stand-in for the motif finder's position weight matrix: one row per motif position, holding the
 * frequencies of A, C, G and T there. It is its own frequency matrix.
 */
public class Pwm {
	private final double[][] m_matrix;

	public Pwm(double[][] inMatrix) {
		m_matrix = inMatrix;
	}

	public double[][] getMatrix() {
		return m_matrix;
	}

	public Pwm getFreqMatrix() {
		return this;
	}

	/**
	 * @return the matrix of the reverse complement.
	 */
	public Pwm revComp() {
		double[][] res = new double[m_matrix.length][];
		for (int i = 0; i < res.length; i++) {
			double[] row = m_matrix[m_matrix.length - 1 - i];
			res[i] = new double[] { row[3], row[2], row[1], row[0] };
		}
		return new Pwm(res);
	}
}
