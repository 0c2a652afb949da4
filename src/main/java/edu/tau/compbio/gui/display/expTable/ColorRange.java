package edu.tau.compbio.gui.display.expTable;

import java.awt.Color;

/**
 * Gives the colour that shows a value.
 */
public interface ColorRange {
	Color getColor(float inVal);
}
