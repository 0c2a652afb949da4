package amadeus.ds;

/**
 * Stand-in for the motif finder's iterator over ints.
 */
public class IntIterator {
	private final int[] m_vals;
	private final int m_size;
	private int m_next = 0;

	public IntIterator(int[] inVals, int inSize) {
		m_vals = inVals;
		m_size = inSize;
	}

	public boolean hasNext() {
		return m_next < m_size;
	}

	public int next() {
		return m_vals[m_next++];
	}
}
