/*
 * Shows the link text as an HTML anchor with a hand cursor and the address as tooltip; a click
 * passes the address to openURL, which asks the platform's Desktop to browse it.
 */
package expander.gui.display;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JLabel;

/**
 * A label that shows a link and opens it in the desktop browser, where there is one.
 */
public class URLLabel extends JLabel {

	private final String url;

	public URLLabel(String inUrl, String inText) {
		super("<html><a href=''>" + inText + "</a></html>");
		url = inUrl;
		setToolTipText(inUrl);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				openURL(url);
			}
		});
	}

	public static boolean openURL(String inUrl) {
		try {
			// getDesktop throws where the desktop is unsupported, so the checks come first; a
			// malformed address or a failing browse is printed, and false is returned.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(inUrl));
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
