package expander.util;

/**
 * Numbers the solutions of one kind: 1, 2, 3...
 */
public class SerialNumberGenerator {
	private int last = 0;

	public synchronized int getNextNumber() {
		return ++last;
	}
}
