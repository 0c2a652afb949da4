package amadeus.gui.output;

import edu.tau.compbio.ds.MatrixData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Stand-in for the motif finder's expression pattern panel: the expression profiles of some genes,
 * one line each across the conditions, and their mean in black.
 */
public class ExpressionPatternPanel extends JPanel {
	private final float[][] m_rows;
	private final String m_title;

	/**
	 * @param inDataset a ready chart dataset; the profiles are drawn from the matrix instead.
	 * @param inGeneIds the probe ids of the genes, those not in the matrix left out.
	 */
	public ExpressionPatternPanel(Object inDataset, MatrixData inExpr, Vector<String> inGeneIds, String inTitle) {
		Vector<float[]> rows = new Vector<float[]>();
		for (String id : inGeneIds) {
			if (inExpr.getProbeIndex(id) >= 0) {
				rows.add(inExpr.getDataRow(inExpr.getProbeIndex(id)));
			}
		}
		m_rows = rows.toArray(new float[0][]);
		m_title = inTitle;
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(30 * Math.max(2, inExpr.sizeConditions()) + 40, 150));
	}

	protected void paintComponent(Graphics inG) {
		super.paintComponent(inG);
		if (m_rows.length == 0 || m_rows[0].length < 2) {
			return;
		}
		Graphics2D g = (Graphics2D) inG;
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		int nCols = m_rows[0].length;
		float[] mean = new float[nCols];
		for (float[] row : m_rows) {
			for (int c = 0; c < nCols; c++) {
				min = Math.min(min, row[c]);
				max = Math.max(max, row[c]);
				mean[c] += row[c] / m_rows.length;
			}
		}
		int top = 20, h = getHeight() - top - 10, w = getWidth() - 20;
		g.drawString(m_title + " (" + m_rows.length + " genes)", 10, 14);
		for (int r = 0; r <= m_rows.length; r++) {
			float[] row = r < m_rows.length ? m_rows[r] : mean;
			g.setColor(r < m_rows.length ? Color.getHSBColor(r / (float) m_rows.length, 0.7f, 0.8f) : Color.BLACK);
			g.setStroke(new BasicStroke(r < m_rows.length ? 1 : 3));
			for (int c = 1; c < nCols; c++) {
				g.drawLine(10 + (c - 1) * w / (nCols - 1), top + (int) ((max - row[c - 1]) / (max - min + 1e-9f) * h),
						10 + c * w / (nCols - 1), top + (int) ((max - row[c]) / (max - min + 1e-9f) * h));
			}
		}
	}
}
