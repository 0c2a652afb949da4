package edu.tau.compbio.gui.display.expTable;

/**
 * The settings that matrix viewers share.
 */
public class MatrixDataViewer {
	/** Where the colour scale is drawn. */
	public enum ColorScaleLocation {
		NONE, BOTTOM
	}

	/** A row as coloured cells, or as coloured cells with the row's profile drawn over them. */
	public enum ViewMode {
		HEAT_MAP, PATTERN
	}
}
