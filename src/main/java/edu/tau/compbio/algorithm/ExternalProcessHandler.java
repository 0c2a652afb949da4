package edu.tau.compbio.algorithm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import edu.tau.compbio.util.AlgoOutputHandler;
import edu.tau.compbio.util.BooleanFlag;

/**
 * Watches an external process until it ends: its output and error streams are read (so that it
 * never blocks on a full pipe) and passed on line by line, and the process is stopped when the
 * cancel flag is raised.
 */
public class ExternalProcessHandler {
	private final Process process;
	private BooleanFlag cancelled = new BooleanFlag();
	private int streamReadTrials = 1;

	public ExternalProcessHandler(Process inProcess) {
		process = inProcess;
	}

	public static boolean isWinOS() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	public void setCancelled(BooleanFlag inCancelled) {
		cancelled = inCancelled;
	}

	/**
	 * @param inTrials how many times, a second apart, to wait for the rest of the process's output
	 * once it has ended.
	 */
	public void setNumberOfStreamReadTrials(int inTrials) {
		streamReadTrials = inTrials;
	}

	/**
	 * Waits for the process to end.
	 * @param inOutput gets each line the process writes; may be null.
	 * @return true when the process ended with exit code 0 and was not cancelled.
	 */
	public boolean monitor(AlgoOutputHandler inOutput) {
		Thread out = read(process.getInputStream(), inOutput);
		Thread err = read(process.getErrorStream(), inOutput);
		try {
			while (process.isAlive()) {
				if (cancelled.getValue()) {
					process.destroy();
					return false;
				}
				Thread.sleep(100);
			}
			for (int i = 0; i < streamReadTrials && (out.isAlive() || err.isAlive()); i++) {
				out.join(1000);
				err.join(1000);
			}
		} catch (InterruptedException e) {
			process.destroy();
			return false;
		}
		return process.exitValue() == 0 && !cancelled.getValue();
	}

	private static Thread read(InputStream inStream, AlgoOutputHandler inOutput) {
		Thread res = new Thread(() -> {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(inStream))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (inOutput != null) {
						inOutput.fireOutStreamText(line);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		res.setDaemon(true);
		res.start();
		return res;
	}
}
