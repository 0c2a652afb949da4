package edu.tau.compbio.gui.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.gui.display.expTable.ColorRange;
import edu.tau.compbio.gui.display.expTable.MDVColorLookUpTable;

/**
 * The heat map viewer of a data matrix: a cell for each probe (row) and condition (column),
 * coloured by the colour range of the matrix's colour type; a cell's tooltip tells its probe,
 * condition and value. Selected probes are framed.
 */
public class SimpleMatrixDataViewer extends JComponent {
	public enum ToolBarItem {
		FIT_FRAME_TOOL, SWITCH_PAT_TOOL, SAVE_IMAGE_TOOL, EXT_VALS_TOOL, COLOR_THRESHOLDS_TOOL
	}

	/**
	 * The colour types of the viewer's colour lookup table.
	 */
	public enum DefaultColorType {
		EXPRESSION(0);

		private final int index;

		DefaultColorType(int inIndex) {
			index = inIndex;
		}

		public int getIndex() {
			return index;
		}
	}

	private static final int CELL_WIDTH = 24, CELL_HEIGHT = 12;

	private final MDVColorLookUpTable colorTable = new MDVColorLookUpTable();
	private MatrixData matrix;
	private int colorType;
	private final Set<String> selectedProbes = new HashSet<String>();

	/**
	 * @param inMatrix may be null, to be set later.
	 */
	public SimpleMatrixDataViewer(MatrixData inMatrix) {
		setToolTipText("");
		setMatrix(inMatrix, DefaultColorType.EXPRESSION.getIndex());
	}

	/**
	 * @param inColorType the type of the colour range that colours the values.
	 */
	public void setMatrix(MatrixData inMatrix, int inColorType) {
		matrix = inMatrix;
		colorType = inColorType;
		revalidate();
		repaint();
	}

	public MDVColorLookUpTable getColorLookupTable() {
		return colorTable;
	}

	/**
	 * Frames the rows of these probes, and only them.
	 */
	public void setSelectedProbes(Object[] inProbeIds) {
		selectedProbes.clear();
		for (Object id : inProbeIds) {
			selectedProbes.add(id.toString());
		}
		repaint();
	}

	public Dimension getPreferredSize() {
		return matrix == null ? new Dimension(0, 0)
				: new Dimension(matrix.sizeConditions() * CELL_WIDTH, matrix.sizeProbes() * CELL_HEIGHT);
	}

	protected void paintComponent(Graphics g) {
		if (matrix == null) {
			return;
		}
		ColorRange range = colorTable.getColorByType(colorType);
		for (int i = 0; i < matrix.sizeProbes(); i++) {
			for (int j = 0; j < matrix.sizeConditions(); j++) {
				g.setColor(range == null ? Color.GRAY : range.getColor(matrix.getFloatValue(i, j)));
				g.fillRect(j * CELL_WIDTH, i * CELL_HEIGHT, CELL_WIDTH, CELL_HEIGHT);
			}
			if (selectedProbes.contains(matrix.getProbeId(i))) {
				g.setColor(Color.WHITE);
				g.drawRect(0, i * CELL_HEIGHT, matrix.sizeConditions() * CELL_WIDTH - 1, CELL_HEIGHT - 1);
			}
		}
	}

	public String getToolTipText(MouseEvent e) {
		int row = e.getY() / CELL_HEIGHT, col = e.getX() / CELL_WIDTH;
		if (matrix == null || row >= matrix.sizeProbes() || col >= matrix.sizeConditions()) {
			return null;
		}
		return matrix.getProbeId(row) + " (" + matrix.getSymbol(row) + "), " + matrix.getConditionTitle(col) + ": "
				+ matrix.getFloatValue(row, col);
	}
}
