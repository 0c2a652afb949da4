package amadeus.io;

/**
 * Stand-in for the motif finder's debug level of a log line; 0 is always written.
 */
public class DbgLevel {
	final int m_level;

	public DbgLevel(int inLevel) {
		m_level = inLevel;
	}
}
