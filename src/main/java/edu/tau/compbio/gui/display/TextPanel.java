package edu.tau.compbio.gui.display;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JTextArea;

/**
 * Rows of text, one under the other.
 */
public class TextPanel extends DisplayPanel {

	public TextPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/**
	 * @param inLevel 0 for a heading, in bold; a higher level is indented by that many steps.
	 * @param inLinesBefore empty lines above the row.
	 */
	public void addRow(String inText, int inLevel, int inLinesBefore) {
		JTextArea row = new JTextArea(inText);
		row.setEditable(false);
		row.setOpaque(false);
		if (inLevel == 0) {
			row.setFont(row.getFont().deriveFont(java.awt.Font.BOLD));
		}
		row.setBorder(BorderFactory.createEmptyBorder(inLinesBefore * row.getFont().getSize(), 4 + 16 * inLevel, 0, 4));
		row.setAlignmentX(LEFT_ALIGNMENT);
		row.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, row.getPreferredSize().height));
		add(row);
	}
}
