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
 * The heat map viewer of a data matrix: a cell for each probe (row, labelled by its symbol) and
 * condition (column, titled on top), coloured by the colour range of the matrix's colour type; a
 * cell's tooltip tells its probe, condition and value. Selected probes are framed.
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

	private static final int CELL_WIDTH = 48, CELL_HEIGHT = 16, GAP = 6;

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
				: new Dimension(labelsWidth() + matrix.sizeConditions() * CELL_WIDTH,
						CELL_HEIGHT + matrix.sizeProbes() * CELL_HEIGHT);
	}

	private int labelsWidth() {
		int res = 0;
		for (int i = 0; i < matrix.sizeProbes(); i++) {
			res = Math.max(res, getFontMetrics(getFont()).stringWidth(String.valueOf(matrix.getSymbol(i))));
		}
		return res + GAP;
	}

	protected void paintComponent(Graphics g) {
		if (matrix == null) {
			return;
		}
		ColorRange range = colorTable.getColorByType(colorType);
		int left = labelsWidth(), base = g.getFontMetrics().getAscent();
		g.setColor(getForeground());
		for (int j = 0; j < matrix.sizeConditions(); j++) {
			g.drawString(matrix.getConditionTitle(j), left + j * CELL_WIDTH + 2, base);
		}
		for (int i = 0; i < matrix.sizeProbes(); i++) {
			int y = (i + 1) * CELL_HEIGHT;
			g.setColor(getForeground());
			g.drawString(String.valueOf(matrix.getSymbol(i)), 0, y + base);
			for (int j = 0; j < matrix.sizeConditions(); j++) {
				g.setColor(range == null ? Color.GRAY : range.getColor(matrix.getFloatValue(i, j)));
				g.fillRect(left + j * CELL_WIDTH, y, CELL_WIDTH, CELL_HEIGHT);
			}
			if (selectedProbes.contains(matrix.getProbeId(i))) {
				g.setColor(Color.WHITE);
				g.drawRect(left, y, matrix.sizeConditions() * CELL_WIDTH - 1, CELL_HEIGHT - 1);
			}
		}
	}

	public String getToolTipText(MouseEvent e) {
		if (matrix == null) {
			return null;
		}
		int row = e.getY() / CELL_HEIGHT - 1, col = Math.floorDiv(e.getX() - labelsWidth(), CELL_WIDTH);
		if (row < 0 || col < 0 || row >= matrix.sizeProbes() || col >= matrix.sizeConditions()) {
			return null;
		}
		return matrix.getProbeId(row) + " (" + matrix.getSymbol(row) + "), " + matrix.getConditionTitle(col) + ": "
				+ matrix.getFloatValue(row, col);
	}
}
