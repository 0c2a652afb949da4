package expander.gui.amadeus.output;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * The dialog that shows the found motifs; the dialogs opened from it (ChildDialog) register with
 * it, and closing it closes them.
 */
public class AmadeusDialog extends JDialog {
	private final ArrayList<Window> childWins = new ArrayList<Window>();

	public AmadeusDialog(JFrame inOwner, String inTitle) {
		super(inOwner, inTitle);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				for (Window child : new ArrayList<Window>(childWins)) {
					child.dispatchEvent(new WindowEvent(child, WindowEvent.WINDOW_CLOSING));
				}
			}
		});
	}

	/** Wide enough for the bar above the motifs. */
	private static final int MIN_WIDTH = 700;

	/**
	 * Sizes the dialog to its contents, at least MIN_WIDTH wide and within the screen.
	 */
	public void pack() {
		super.pack();
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		setSize(Math.min(Math.max(getWidth(), MIN_WIDTH), screen.width), Math.min(getHeight(), screen.height));
	}

	public void registerChildWin(Window inWin) {
		childWins.add(inWin);
	}

	public void unregisterChildWin(Window inWin) {
		childWins.remove(inWin);
	}
}
