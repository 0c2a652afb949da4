package edu.tau.compbio.events;

import edu.tau.compbio.gui.display.SortableTablePanel;

/**
 * Told when the user selects rows of a table.
 */
public interface RowSelectionListener {
	/**
	 * @param inKeys the first-column values of the selected rows, in the table's order.
	 */
	void rowsSelected(SortableTablePanel inSource, Object[] inKeys);
}
