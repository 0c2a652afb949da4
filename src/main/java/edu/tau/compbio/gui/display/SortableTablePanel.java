package edu.tau.compbio.gui.display;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import edu.tau.compbio.events.RowSelectionListener;

/**
 * A table that sorts on a click on a column title, numbers as numbers. The cells of one column
 * may be links: a click opens the base URL followed by the cell's value.
 */
public class SortableTablePanel extends DisplayPanel {
	private final JTable table;
	private final ArrayList<RowSelectionListener> rowSelListeners = new ArrayList<RowSelectionListener>();

	/**
	 * @param inUrlBase null for no links.
	 * @param inUrlCol the column of links, -1 for none.
	 * @param inWithScroll true to put the table in a scroll pane.
	 */
	public SortableTablePanel(String[] inColTitles, Object[][] inData, String inUrlBase, final int inUrlCol,
			boolean inWithScroll) {
		setLayout(new BorderLayout());
		table = new JTable(new DefaultTableModel(inData, inColTitles) {
			public Class<?> getColumnClass(int inCol) {
				for (int i = 0; i < getRowCount(); i++) {
					if (getValueAt(i, inCol) != null) {
						return getValueAt(i, inCol).getClass();
					}
				}
				return Object.class;
			}

			public boolean isCellEditable(int inRow, int inCol) {
				return false;
			}
		});
		table.setAutoCreateRowSorter(true);
		// Numbers are shown in full, so small p-values do not show as 0.
		DefaultTableCellRenderer numRenderer = new DefaultTableCellRenderer();
		numRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		table.setDefaultRenderer(Double.class, numRenderer);
		table.setDefaultRenderer(Float.class, numRenderer);
		if (inUrlBase != null && inUrlCol >= 0) {
			DefaultTableCellRenderer linkRenderer = new DefaultTableCellRenderer();
			linkRenderer.setForeground(Color.BLUE);
			table.getColumnModel().getColumn(table.convertColumnIndexToView(inUrlCol)).setCellRenderer(linkRenderer);
			table.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					int row = table.rowAtPoint(e.getPoint());
					int col = table.columnAtPoint(e.getPoint());
					if (row >= 0 && col >= 0 && table.convertColumnIndexToModel(col) == inUrlCol) {
						openURL(inUrlBase + table.getValueAt(row, col));
					}
				}
			});
			table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		table.getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				fireRowsSelected();
			}
		});
		if (inWithScroll) {
			add(new JScrollPane(table), BorderLayout.CENTER);
		} else {
			add(table.getTableHeader(), BorderLayout.NORTH);
			add(table, BorderLayout.CENTER);
		}
	}

	public void addRowSelectionListener(RowSelectionListener inListener) {
		rowSelListeners.add(inListener);
	}

	private void fireRowsSelected() {
		int[] rows = table.getSelectedRows();
		Object[] keys = new Object[rows.length];
		for (int i = 0; i < rows.length; i++) {
			keys[i] = table.getModel().getValueAt(table.convertRowIndexToModel(rows[i]), 0);
		}
		for (RowSelectionListener l : rowSelListeners) {
			l.rowsSelected(this, keys);
		}
	}

	private static void openURL(String inUrl) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(inUrl));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
