package edu.tau.compbio.gui.dialog;

import javax.swing.JDialog;

/**
 * A dialog that groups conditions into subsets.
 */
public class GroupingDlg extends JDialog {
}
