package edu.tau.compbio.events;

/**
 * Told when the data it listens to changes.
 */
public interface DataListener {
	void dataChanged(DataChangeEvent inEvent);
}
