package edu.tau.compbio.gui.display.expTable;

import java.awt.Color;

/**
 * The colours of a gradient: of its lowest value, its middle and its highest value.
 */
public enum GradientColorMethod {
	GREEN_RED(Color.GREEN, Color.BLACK, Color.RED),
	YELLOW_BLUE(Color.BLUE, Color.BLACK, Color.YELLOW),
	BLACK_YELLOW(Color.BLACK, new Color(128, 128, 0), Color.YELLOW);

	final Color low, mid, high;

	GradientColorMethod(Color inLow, Color inMid, Color inHigh) {
		low = inLow;
		mid = inMid;
		high = inHigh;
	}
}
