package amadeus.gui.utils;

import java.util.ArrayList;

import javax.swing.table.TableColumn;

/**
 * Stand-in for the motif finder's table column group: a title over some adjacent columns, drawn by
 * GroupableTableHeader.
 */
public class ColumnGroup {
	final String m_title;
	final ArrayList<TableColumn> m_columns = new ArrayList<TableColumn>();

	public ColumnGroup(String inTitle) {
		m_title = inTitle;
	}

	public void add(TableColumn inColumn) {
		m_columns.add(inColumn);
	}
}
