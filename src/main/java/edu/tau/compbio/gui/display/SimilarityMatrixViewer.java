package edu.tau.compbio.gui.display;

/**
 * The similarity matrix viewer; the program uses only its toolbar item names.
 */
public class SimilarityMatrixViewer {
	public enum ToolBarItem {
		FIT_FRAME_TOOL, HIGHLIGHT_TOOL, SAVE_IMAGE_TOOL
	}
}
