package edu.tau.compbio.gui.dialog;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import edu.tau.compbio.util.StringOps;

/**
 * A preview of an annotation file as a table of its lines, split by the chosen delimiter; the
 * column titles mark the sample id column, the label column and the ignored columns.
 */
public class AnnotationPreviewPanel extends JPanel {
	private final DefaultTableModel model = new DefaultTableModel();

	public AnnotationPreviewPanel() {
		super(new BorderLayout());
		JTable table = new JTable(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setPreferredScrollableViewportSize(new java.awt.Dimension(500, 120));
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Shows the lines. A column whose header cell contains one of inForbiddenStrs is marked
	 * ignored.
	 */
	public void adjustForData(Vector inRawData, ArrayList inMissingValsIndicators, int inSampleIdCol,
			int inFirstDataCol, int inFirstDataRow, int inDiffExpCol, String inDelimiter, int inHeaderRow,
			String[] inForbiddenStrs, int[] inLegalConds, boolean inShowHeader, String inMissingValsContent) {
		List<String[]> rows = new ArrayList<String[]>();
		int cols = 0;
		for (Object line : inRawData) {
			String[] row = StringOps.split(line.toString(), inDelimiter);
			rows.add(row);
			cols = Math.max(cols, row.length);
		}
		String[] header = inHeaderRow < rows.size() ? rows.get(inHeaderRow) : new String[0];
		Object[] titles = new Object[cols];
		for (int j = 0; j < cols; j++) {
			titles[j] = j == inSampleIdCol ? "Sample ID" : j == inDiffExpCol ? "Labels" : "";
			for (String forb : inForbiddenStrs) {
				if (j < header.length && header[j].contains(forb)) {
					titles[j] = "(ignored)";
				}
			}
		}
		model.setDataVector(rows.toArray(new Object[rows.size()][]), titles);
	}

	public Object getValueAt(int inRow, int inCol) {
		return model.getValueAt(inRow, inCol);
	}
}
