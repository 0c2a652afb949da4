package expander.util;

/**
 * A range of values, both ends included.
 */
public class FloatRange {
	private final float from, to;

	public FloatRange(float inFrom, float inTo) {
		from = inFrom;
		to = inTo;
	}

	public boolean inRange(float inVal) {
		return inVal >= from && inVal <= to;
	}
}
