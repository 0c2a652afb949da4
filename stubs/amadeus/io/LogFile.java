package amadeus.io;

import java.io.PrintWriter;

/**
 * Stand-in for the motif finder's log file: one line per message, "class.method: message".
 */
public class LogFile {
	/** Lines above this level are left out. */
	private static final int MAX_LEVEL = 0;
	private final PrintWriter m_out;

	LogFile(PrintWriter inOut) {
		m_out = inOut;
	}

	public synchronized void write(String inClass, String inMethod, String inMsg, DbgLevel inLevel) {
		if (inLevel.m_level <= MAX_LEVEL) {
			m_out.println(inClass + "." + inMethod + ": " + inMsg);
		}
	}
}
