package edu.tau.compbio.gui.display.expTable;

import java.util.Hashtable;

/**
 * A matrix viewer's colour ranges, by index (type).
 */
public class MDVColorLookUpTable {
	private final Hashtable<Integer, ColorRange> ranges = new Hashtable<Integer, ColorRange>();

	/**
	 * @param inName what the range colours, e.g. "CWM".
	 */
	public void addGradientColor(String inName, int inIdx, float inFrom, float inTo, GradientColorMethod inMethod) {
		ranges.put(inIdx, new GradientColorRange(inFrom, inTo, inMethod));
	}

	/**
	 * @return the colour range of that index, or null.
	 */
	public ColorRange getColorByType(int inIdx) {
		return ranges.get(inIdx);
	}
}
