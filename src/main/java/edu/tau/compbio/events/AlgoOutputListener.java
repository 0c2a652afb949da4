package edu.tau.compbio.events;

/**
 * Receives the progress text of a running algorithm.
 */
public interface AlgoOutputListener {
	void outStreamText(String inText);
}
