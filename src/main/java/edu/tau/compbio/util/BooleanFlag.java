package edu.tau.compbio.util;

/**
 * A flag shared between an operation and the code it runs, such as the cancel request.
 */
public class BooleanFlag {
	private volatile boolean value;

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean inValue) {
		value = inValue;
	}
}
