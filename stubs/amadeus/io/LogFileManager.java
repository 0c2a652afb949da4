package amadeus.io;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Stand-in for the motif finder's log file manager. The log is written in the finder's folder
 * ./AmadeusPBM_v1.0/, which is created when missing; until a log file is created, or when it cannot
 * be, lines go to the standard error.
 */
public class LogFileManager {
	public static final String LOG_DIR = "./AmadeusPBM_v1.0/";
	private static LogFile s_logFile;

	public static synchronized void createLogFile(boolean inAppend) {
		new File(LOG_DIR).mkdirs();
		try {
			s_logFile = new LogFile(new PrintWriter(new FileWriter(LOG_DIR + "amadeus.log", inAppend), true));
		} catch (IOException e) {
			System.err.println("Cannot create the log file: " + e.getMessage());
		}
	}

	public static synchronized LogFile getLogFile() {
		if (s_logFile == null) {
			s_logFile = new LogFile(new PrintWriter(System.err, true));
		}
		return s_logFile;
	}
}
