package edu.tau.compbio.gui.display;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.expression.ds.AnnotationSupplier;
import edu.tau.compbio.gui.display.expTable.ColorRange;
import edu.tau.compbio.gui.display.expTable.GradientColorMethod;
import edu.tau.compbio.gui.display.expTable.GradientColorRange;
import edu.tau.compbio.gui.display.expTable.MDVColorLookUpTable;
import edu.tau.compbio.gui.display.expTable.MatrixDataViewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * The heat map viewer of a data matrix: a row of coloured cells per probe, in the order set, with
 * the condition titles above and an annotation beside each row. Its toolbar switches between heat
 * map and pattern view, fits the cells to the viewer and saves the picture. Selected probes are
 * framed.
 */
public class SimpleMatrixDataViewer extends JPanel {
	public enum ToolBarItem {
		FIT_FRAME_TOOL, SWITCH_PAT_TOOL, SAVE_IMAGE_TOOL, EXT_VALS_TOOL, COLOR_THRESHOLDS_TOOL, VALS_RANGE_TOOL
	}

	/** The colour ranges a matrix can be shown with, by their index in the colour look-up table. */
	public enum DefaultColorType {
		EXPRESSION, CUSTOM;

		public int getIndex() {
			return ordinal();
		}
	}

	/** What is written beside a row: its probe id and symbol, or the annotation supplied. */
	public enum GeneAnnotationConfig {
		PROBE_ID, PROBE_ANNOTATION
	}

	private static final int CELL_WIDTH = 16, CELL_HEIGHT = 12, PATTERN_HEIGHT = 24;

	private final JToolBar toolBar = new JToolBar();
	private final EnumMap<ToolBarItem, JButton> toolButtons = new EnumMap<ToolBarItem, JButton>(ToolBarItem.class);
	private final MDVColorLookUpTable colorTable = new MDVColorLookUpTable();
	private MatrixData matrix;
	private int colorIdx;
	private List<String> probeOrder = new ArrayList<String>();
	private AnnotationSupplier annotationSupplier;
	private GeneAnnotationConfig annotationConfig = GeneAnnotationConfig.PROBE_ID;
	private MatrixDataViewer.ViewMode viewMode = MatrixDataViewer.ViewMode.HEAT_MAP;
	private MatrixDataViewer.ColorScaleLocation colorScaleLoc = MatrixDataViewer.ColorScaleLocation.BOTTOM;
	private float bottomVal = -2, topVal = 2;
	private boolean drawSeriesLabels = true, autocomputeGaps = false, fitFrame = false;
	private int seriesLevels = 1, seriesGap = 12, topMargin = 30, sideMargin = 10;
	private final Set<String> selectedProbes = new HashSet<String>();

	/**
	 * @param inMatrix the matrix shown, coloured by the expression colour range; may be null, to be
	 * set later.
	 */
	public SimpleMatrixDataViewer(MatrixData inMatrix) {
		setBackground(Color.WHITE);
		addTool(ToolBarItem.SWITCH_PAT_TOOL, "Switch view", () -> setViewMode(
				viewMode == MatrixDataViewer.ViewMode.PATTERN ? MatrixDataViewer.ViewMode.HEAT_MAP : MatrixDataViewer.ViewMode.PATTERN));
		addTool(ToolBarItem.FIT_FRAME_TOOL, "Fit", () -> {
			fitFrame = !fitFrame;
			repaint();
		});
		addTool(ToolBarItem.SAVE_IMAGE_TOOL, "Save image", () -> saveImage());
		if (inMatrix != null) {
			setMatrix(inMatrix, DefaultColorType.EXPRESSION.getIndex());
		}
	}

	private void addTool(ToolBarItem inItem, String inText, Runnable inAction) {
		JButton button = new JButton(inText);
		button.setToolTipText(inText);
		button.addActionListener(e -> inAction.run());
		toolButtons.put(inItem, button);
		toolBar.add(button);
	}

	private void saveImage() {
		JFileChooser chooser = new JFileChooser(".");
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			BufferedImage img = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			paint(g);
			g.dispose();
			try {
				ImageIO.write(img, "png", chooser.getSelectedFile());
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, "Failed saving " + chooser.getSelectedFile() + ": " + e.getMessage());
			}
		}
	}

	/**
	 * The toolbar buttons take their icons, named as their items (e.g. SAVE_IMAGE_TOOL.png), from
	 * that classpath folder when it holds them.
	 */
	public void setImageDir(String inDir) {
		for (ToolBarItem item : toolButtons.keySet()) {
			URL icon = getClass().getResource(inDir + (inDir.endsWith("/") ? "" : "/") + item + ".png");
			if (icon != null) {
				toolButtons.get(item).setIcon(new ImageIcon(icon));
				toolButtons.get(item).setText(null);
			}
		}
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	public void hideToolbarItem(ToolBarItem inItem) {
		if (toolButtons.containsKey(inItem)) {
			toolButtons.get(inItem).setVisible(false);
		}
	}

	public void setShowToolBarFlag(boolean inShow) {
		toolBar.setVisible(inShow);
	}

	public void setDrawSeriesLabelsFlag(boolean inDraw) {
		drawSeriesLabels = inDraw;
	}

	public void setColorScaleLoc(MatrixDataViewer.ColorScaleLocation inLoc) {
		colorScaleLoc = inLoc;
	}

	/**
	 * @param inAuto true to space the condition titles' rows by the font's height.
	 */
	public void setAutocomputeGaps(boolean inAuto) {
		autocomputeGaps = inAuto;
	}

	/**
	 * @param inLevels in how many rows the condition titles are written, in turn, so long ones do
	 * not overlap.
	 */
	public void setVerticalSeriesLevels(int inLevels) {
		seriesLevels = Math.max(1, inLevels);
	}

	public void setVerticalSeriesGap(int inGap) {
		seriesGap = inGap;
	}

	public void setViewMode(MatrixDataViewer.ViewMode inMode) {
		viewMode = inMode;
		updateSize();
	}

	/**
	 * @param inColorIdx the index of the matrix's colour range in the look-up table; an index it
	 * lacks colours from the bottom to the top value, green to red.
	 */
	public void setMatrix(MatrixData inMatrix, int inColorIdx) {
		matrix = inMatrix;
		colorIdx = inColorIdx;
		probeOrder = new ArrayList<String>(inMatrix.getProbeIds());
		updateSize();
	}

	public void setDefaultBottomGEVal(float inVal) {
		bottomVal = inVal;
		repaint();
	}

	public void setDefaultTopGEVal(float inVal) {
		topVal = inVal;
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

	public void setAnnotationSupplier(AnnotationSupplier inSupplier) {
		annotationSupplier = inSupplier;
	}

	public void setGeneAnnotationConfig(GeneAnnotationConfig inConfig) {
		annotationConfig = inConfig;
	}

	/**
	 * Shows the probes of inOrder, in that order, from row inFirstRow on.
	 */
	public void setProbeOrder(int inFirstRow, ArrayList<String> inOrder) {
		probeOrder = new ArrayList<String>(probeOrder.subList(0, Math.min(inFirstRow, probeOrder.size())));
		probeOrder.addAll(inOrder);
		updateSize();
	}

	public void setTopMargins(int inMargin) {
		topMargin = inMargin;
		updateSize();
	}

	public void setSideMargins(int inMargin) {
		sideMargin = inMargin;
		updateSize();
	}

	private int rowHeight() {
		return viewMode == MatrixDataViewer.ViewMode.PATTERN ? PATTERN_HEIGHT : CELL_HEIGHT;
	}

	private void updateSize() {
		int nCols = matrix == null ? 0 : matrix.sizeConditions();
		setPreferredSize(new Dimension(2 * sideMargin + nCols * CELL_WIDTH + 200, topMargin + probeOrder.size()
				* rowHeight() + 40));
		revalidate();
		repaint();
	}

	private Color color(float inVal) {
		ColorRange range = colorTable.getColorByType(colorIdx);
		return (range != null ? range : new GradientColorRange(bottomVal, topVal, GradientColorMethod.GREEN_RED))
				.getColor(inVal);
	}

	protected void paintComponent(Graphics inG) {
		super.paintComponent(inG);
		if (matrix == null || matrix.sizeConditions() == 0) {
			return;
		}
		int nCols = matrix.sizeConditions();
		int cellW = fitFrame ? Math.max(2, (getWidth() - 2 * sideMargin - 200) / nCols) : CELL_WIDTH;
		int rowH = fitFrame && !probeOrder.isEmpty() ? Math.max(2, (getHeight() - topMargin - 40) / probeOrder.size()) : rowHeight();
		int gap = autocomputeGaps ? inG.getFontMetrics().getHeight() : seriesGap;
		if (drawSeriesLabels) {
			inG.setColor(Color.BLACK);
			for (int c = 0; c < nCols; c++) {
				inG.drawString(matrix.getConditionTitle(c), sideMargin + c * cellW,
						topMargin - 4 - (seriesLevels - 1 - c % seriesLevels) * gap);
			}
		}
		for (int r = 0; r < probeOrder.size(); r++) {
			int row = matrix.getProbeIndex(probeOrder.get(r));
			if (row < 0) {
				continue;
			}
			float[] vals = matrix.getDataRow(row);
			int y = topMargin + r * rowH;
			for (int c = 0; c < nCols; c++) {
				inG.setColor(color(vals[c]));
				inG.fillRect(sideMargin + c * cellW, y, cellW, rowH);
			}
			inG.setColor(Color.WHITE);
			if (selectedProbes.contains(matrix.getProbeId(row))) {
				inG.drawRect(sideMargin, y, nCols * cellW - 1, rowH - 1);
			}
			for (int c = 1; c < nCols && viewMode == MatrixDataViewer.ViewMode.PATTERN; c++) {
				inG.drawLine(sideMargin + (c - 1) * cellW + cellW / 2, y + profileY(vals[c - 1], rowH),
						sideMargin + c * cellW + cellW / 2, y + profileY(vals[c], rowH));
			}
			String id = matrix.getProbeId(row);
			String annotation = annotationConfig == GeneAnnotationConfig.PROBE_ANNOTATION && annotationSupplier != null
					? annotationSupplier.getAnnotation(id) : id + " " + matrix.getSymbol(row);
			inG.setColor(Color.BLACK);
			inG.drawString(annotation == null ? id : annotation, sideMargin + nCols * cellW + 6, y + rowH - 2);
		}
		if (colorScaleLoc == MatrixDataViewer.ColorScaleLocation.BOTTOM) {
			int y = topMargin + probeOrder.size() * rowH + 10;
			for (int x = 0; x < 100; x++) {
				inG.setColor(color(bottomVal + (topVal - bottomVal) * x / 100));
				inG.fillRect(sideMargin + x, y, 1, 10);
			}
			inG.setColor(Color.BLACK);
			inG.drawString(bottomVal + " .. " + topVal, sideMargin + 106, y + 10);
		}
	}

	private int profileY(float inVal, int inRowH) {
		return (int) ((topVal - Math.max(bottomVal, Math.min(topVal, inVal))) / (topVal - bottomVal) * (inRowH - 2)) + 1;
	}
}
