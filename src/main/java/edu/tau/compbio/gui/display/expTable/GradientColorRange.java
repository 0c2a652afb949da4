package edu.tau.compbio.gui.display.expTable;

import java.awt.Color;

/**
 * Colours values by a gradient from one value to another; values beyond them take the end
 * colours, and missing values are grey.
 */
public class GradientColorRange implements ColorRange {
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
		if (Float.isNaN(inVal)) {
			return Color.GRAY;
		}
		float t = to > from ? Math.max(0, Math.min(1, (inVal - from) / (to - from))) : 0.5f;
		return t < 0.5f ? blend(method.low, method.mid, 2 * t) : blend(method.mid, method.high, 2 * t - 1);
	}

	private static Color blend(Color inA, Color inB, float inT) {
		return new Color(Math.round(inA.getRed() + (inB.getRed() - inA.getRed()) * inT),
				Math.round(inA.getGreen() + (inB.getGreen() - inA.getGreen()) * inT),
				Math.round(inA.getBlue() + (inB.getBlue() - inA.getBlue()) * inT));
	}
}
