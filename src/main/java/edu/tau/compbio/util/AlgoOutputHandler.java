package edu.tau.compbio.util;

import java.util.List;

import edu.tau.compbio.events.AlgoOutputListener;

/**
 * Passes an algorithm's progress text on to its listeners.
 */
public class AlgoOutputHandler {
	private final List<AlgoOutputListener> listeners;

	public AlgoOutputHandler(List<AlgoOutputListener> inListeners) {
		listeners = inListeners;
	}

	public void fireOutStreamText(String inText) {
		for (AlgoOutputListener l : listeners) {
			l.outStreamText(inText);
		}
	}
}
