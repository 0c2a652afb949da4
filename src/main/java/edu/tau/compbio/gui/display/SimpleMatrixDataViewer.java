package edu.tau.compbio.gui.display;

/**
 * The heat map viewer of a data matrix.
 */
public class SimpleMatrixDataViewer {
	public enum ToolBarItem {
		FIT_FRAME_TOOL, SWITCH_PAT_TOOL, SAVE_IMAGE_TOOL, EXT_VALS_TOOL, COLOR_THRESHOLDS_TOOL
	}
}
