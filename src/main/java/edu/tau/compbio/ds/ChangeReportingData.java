package edu.tau.compbio.ds;

import edu.tau.compbio.events.DataListener;

/**
 * Data that tells its listeners when it changes.
 */
public interface ChangeReportingData {
	void addChangeListener(DataListener inListener);
}
