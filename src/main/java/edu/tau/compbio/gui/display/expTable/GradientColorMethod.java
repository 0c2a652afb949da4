package edu.tau.compbio.gui.display.expTable;

import java.awt.Color;

/**
 * A colour gradient from a low colour through black to a high colour.
 */
public enum GradientColorMethod {
	GREEN_RED(Color.GREEN, Color.RED), YELLOW_BLUE(Color.YELLOW, Color.BLUE);

	private final Color low, high;

	GradientColorMethod(Color inLow, Color inHigh) {
		low = inLow;
		high = inHigh;
	}

	/**
	 * @param inFraction the place in the gradient, 0 at the low end and 1 at the high end.
	 */
	public Color getColor(float inFraction) {
		float f = Math.max(0, Math.min(1, inFraction)) * 2 - 1;
		Color end = f < 0 ? low : high;
		float a = Math.abs(f);
		return new Color((int) (end.getRed() * a), (int) (end.getGreen() * a), (int) (end.getBlue() * a));
	}
}
