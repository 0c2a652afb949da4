package amadeus.gui.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Stand-in for the motif finder's panel helpers.
 */
public class PanelUtils {
	/**
	 * @return a picture of the panel at its size; one not laid out yet is laid out at its preferred size.
	 */
	public static BufferedImage getPanelImage(JComponent inPanel) {
		if (inPanel.getWidth() == 0 || inPanel.getHeight() == 0) {
			inPanel.setSize(inPanel.getPreferredSize());
			layout(inPanel);
		}
		Dimension size = inPanel.getSize();
		BufferedImage res = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = res.createGraphics();
		inPanel.paint(g);
		g.dispose();
		return res;
	}

	private static void layout(Component inComp) {
		inComp.doLayout();
		if (inComp instanceof Container) {
			for (Component child : ((Container) inComp).getComponents()) {
				layout(child);
			}
		}
	}
}
