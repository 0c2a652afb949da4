package edu.tau.compbio.gui.display.expTable;

import java.awt.Color;

/**
 * Colours values from inFrom to inTo along a gradient; values beyond take the end colours.
 */
public class GradientColorRange extends ColorRange {
	private final float from, to;
	private final GradientColorMethod method;

	public GradientColorRange(float inFrom, float inTo, GradientColorMethod inMethod) {
		from = inFrom;
		to = inTo;
		method = inMethod;
	}

	public float getFrom() {
		return from;
	}

	public float getTo() {
		return to;
	}

	public Color getColor(float inVal) {
		return method.getColor((inVal - from) / (to - from));
	}
}
