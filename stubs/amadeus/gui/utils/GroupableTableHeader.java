package amadeus.gui.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Stand-in for the motif finder's table header with column groups: each group's title spans its
 * columns in a row above their own titles, which sit at the bottom of the header.
 */
public class GroupableTableHeader extends JTableHeader {
	private final ArrayList<ColumnGroup> m_groups = new ArrayList<ColumnGroup>();

	public GroupableTableHeader(TableColumnModel inModel) {
		super(inModel);
		setReorderingAllowed(false);
	}

	public void addColumnGroup(ColumnGroup inGroup) {
		m_groups.add(inGroup);
	}

	private int groupRowHeight() {
		return m_groups.isEmpty() ? 0 : new JLabel("X").getPreferredSize().height + 4;
	}

	public Dimension getPreferredSize() {
		Dimension res = super.getPreferredSize();
		res.height += groupRowHeight();
		return res;
	}

	protected void paintComponent(Graphics inG) {
		if (getDefaultRenderer() instanceof JLabel) {
			((JLabel) getDefaultRenderer()).setVerticalAlignment(SwingConstants.BOTTOM);
		}
		super.paintComponent(inG);
		int h = groupRowHeight();
		for (ColumnGroup group : m_groups) {
			Rectangle rect = null;
			for (int c = 0; c < columnModel.getColumnCount(); c++) {
				if (group.m_columns.contains(columnModel.getColumn(c))) {
					rect = rect == null ? getHeaderRect(c) : rect.union(getHeaderRect(c));
				}
			}
			if (rect != null) {
				Component cell = getDefaultRenderer().getTableCellRendererComponent(getTable(), group.m_title, false,
						false, -1, -1);
				if (cell instanceof JLabel) {
					((JLabel) cell).setVerticalAlignment(SwingConstants.CENTER);
				}
				SwingUtilities.paintComponent(inG, cell, this, rect.x, 0, rect.width, h);
				if (cell instanceof JLabel) {
					((JLabel) cell).setVerticalAlignment(SwingConstants.BOTTOM);
				}
			}
		}
	}
}
