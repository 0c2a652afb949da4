package edu.tau.compbio.events;

import java.util.EventObject;

/**
 * A change of some data; the source is the data that changed.
 */
public class DataChangeEvent extends EventObject {
	public DataChangeEvent(Object inSource) {
		super(inSource);
	}
}
