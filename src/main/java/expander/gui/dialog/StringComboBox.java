package expander.gui.dialog;

import javax.swing.JComboBox;

/**
 * A combo box of objects shown by their text.
 */
public class StringComboBox extends JComboBox {
	public StringComboBox(Object[] inItems) {
		super(inItems);
	}
}
