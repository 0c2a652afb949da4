package edu.tau.compbio.gui.dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A group of dialog controls, optionally under a titled border, laid out in rows: each control,
 * with its optional label, either starts a new row or continues the current one.
 */
public class ControlGroupPanel extends JPanel {
	private JPanel row;

	public ControlGroupPanel(String inTitle, boolean inTitled) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		if (inTitled && inTitle != null && !inTitle.isEmpty()) {
			setBorder(BorderFactory.createTitledBorder(inTitle));
		}
	}

	/**
	 * @param inKind the kind of control (combo, field, check box, radio button, label, slider);
	 * every kind is laid out the same way here.
	 * @param inCont 0 starts a new row, 1 continues the current row.
	 */
	public void addControl(String inLabel, Component inControl, int inKind, int inCont) {
		if (row == null || inCont == 0) {
			row = new JPanel(new FlowLayout(FlowLayout.LEFT));
			add(row);
		}
		if (inLabel != null) {
			JLabel label = new JLabel(inLabel);
			label.setLabelFor(inControl);
			row.add(label);
		}
		if (inControl != null) {
			row.add(inControl);
		}
	}

	public void placeControls() {
		revalidate();
	}

	/**
	 * Keeps the group at its preferred height in a vertical stack.
	 */
	public void compress() {
		setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, getPreferredSize().height));
	}

	public void enableControls(boolean inEnable) {
		enable(this, inEnable);
	}

	private static void enable(Container inContainer, boolean inEnable) {
		for (Component c : inContainer.getComponents()) {
			c.setEnabled(inEnable);
			if (c instanceof Container) {
				enable((Container) c, inEnable);
			}
		}
	}
}
