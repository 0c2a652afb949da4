package edu.tau.compbio.gui.display.expTable;

import java.util.HashMap;
import java.util.Map;

/**
 * The colour ranges of a matrix viewer, by type: each type colours a kind of values.
 */
public class MDVColorLookUpTable {
	private final Map<Integer, ColorRange> ranges = new HashMap<Integer, ColorRange>();

	/**
	 * @return null when the type has no range.
	 */
	public ColorRange getColorByType(int inType) {
		return ranges.get(inType);
	}

	public void setColorByType(int inType, ColorRange inRange) {
		ranges.put(inType, inRange);
	}

	/**
	 * @param inName what the range colours, e.g. "CWM".
	 */
	public void addGradientColor(String inName, int inType, float inFrom, float inTo, GradientColorMethod inMethod) {
		ranges.put(inType, new GradientColorRange(inFrom, inTo, inMethod));
	}
}
