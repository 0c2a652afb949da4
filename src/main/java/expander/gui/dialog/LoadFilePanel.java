package expander.gui.dialog;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A file field: a label, an editable list of paths and a Browse button that opens a file chooser.
 */
public class LoadFilePanel extends JPanel {
	private final JComboBox fileNameCombo = new JComboBox();
	private final JFileChooser fileChooser = new JFileChooser();
	private final JButton browseBtn = new JButton("Browse...");

	/**
	 * @param inInitial the file to start from, or null.
	 * @param inSelectInitial whether the initial file is put in the field.
	 */
	public LoadFilePanel(File inInitial, String inLabel, boolean inSelectInitial) {
		fileNameCombo.setEditable(true);
		fileNameCombo.setPrototypeDisplayValue("                                             ");
		if (inInitial != null) {
			fileChooser.setCurrentDirectory(inInitial);
			if (inSelectInitial) {
				fileNameCombo.addItem(inInitial.getPath());
			}
		} else {
			fileChooser.setCurrentDirectory(new File("."));
		}
		browseBtn.addActionListener(e -> {
			if (fileChooser.showDialog(this, fileChooser.getApproveButtonText()) == JFileChooser.APPROVE_OPTION) {
				String path = fileChooser.getSelectedFile().getPath();
				fileNameCombo.insertItemAt(path, 0);
				fileNameCombo.setSelectedIndex(0);
			}
		});
		if (inLabel != null && !inLabel.isEmpty()) {
			add(new JLabel(inLabel));
		}
		add(fileNameCombo);
		add(browseBtn);
	}

	public JComboBox getFileNameCombo() {
		return fileNameCombo;
	}

	public JFileChooser getFileChooser() {
		return fileChooser;
	}

	/**
	 * @return the path in the field, or null when it is empty.
	 */
	public String getSelectedPath() {
		Object sel = fileNameCombo.isEditable() ? fileNameCombo.getEditor().getItem() : fileNameCombo.getSelectedItem();
		if (sel == null || sel.toString().trim().isEmpty()) {
			return null;
		}
		return sel.toString().trim();
	}

	public void enableControls(boolean inEnable) {
		fileNameCombo.setEnabled(inEnable);
		browseBtn.setEnabled(inEnable);
	}
}
