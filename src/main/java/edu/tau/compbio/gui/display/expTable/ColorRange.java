package edu.tau.compbio.gui.display.expTable;

import java.awt.Color;

/**
 * How a matrix viewer colours values.
 */
public abstract class ColorRange {
	public abstract Color getColor(float inVal);
}
