package edu.tau.compbio.gui.display;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * A panel of a view that shows its parts in tabs.
 */
public class TabbedDisplayPanel extends DisplayPanel {
	protected final JTabbedPane tabs = new JTabbedPane();

	public TabbedDisplayPanel() {
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}

	public void addTab(String inTitle, Component inPart) {
		tabs.addTab(inTitle, inPart);
	}
}
