/*
 * Draws each promoter as a horizontal line in its own row, on one position scale shared by all
 * rows, with its binding sites as coloured boxes. The constructor fixes the site colours, builds
 * the legend and finds the position range. The plot panel's painting goes to paintPromoters and
 * its tooltips to siteAt. Both of these turn positions into pixels through x(), so drawn boxes and
 * hover areas always match. Promoters, names and colours are read after construction, so changing
 * the vector it was given changes what is drawn.
 */
package edu.tau.compbio.gui.display;

import edu.tau.compbio.ds.Promoter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A window that draws promoters as lines on a common position scale, each binding site as a box in
 * the colour of its name, and lists the names with their colours. Position 0 is marked with the
 * zero label. A box's tooltip gives its name, positions and bases. It shows itself.
 */
public class PromoterViewFrame extends JFrame {
	/**
	 * Pixel sizes: the name column, one promoter row, the width the position range spans, and the
	 * space above the first row for the scale labels.
	 */
	private static final int NAME_WIDTH = 160, ROW_HEIGHT = 24, PLOT_WIDTH = 720, TOP = 30;

	private final Vector<Promoter> promoters;
	private final String[] tfbsNames;
	private final Color[] colors;
	private final int minPos, maxPos;
	private String zeroPosLabel = "0";
	private final JPanel plot = new JPanel() {
		protected void paintComponent(Graphics inG) {
			super.paintComponent(inG);
			paintPromoters((Graphics2D) inG);
		}

		public String getToolTipText(MouseEvent inEvent) {
			return siteAt(inEvent.getX(), inEvent.getY());
		}
	};

	/**
	 * @param inColorTable colours by site name; names it lacks, or all when it is null, get colours
	 * of their own.
	 * @param inImagesDir the folder of the window's images; it draws with none.
	 */
	public PromoterViewFrame(String inTitle, Vector inPromoters, Hashtable inColorTable, String[] inTfbsNames,
			URL inImagesDir) {
		super(inTitle);
		promoters = inPromoters;
		tfbsNames = inTfbsNames;
		colors = new Color[inTfbsNames.length];
		JPanel legend = new JPanel();
		legend.setLayout(new BoxLayout(legend, BoxLayout.Y_AXIS));
		legend.setBorder(BorderFactory.createTitledBorder("Sites"));
		for (int i = 0; i < colors.length; i++) {
			Object col = inColorTable == null ? null : inColorTable.get(inTfbsNames[i]);
			// Missing colours step the hue by 0.618034 of a turn per index (index 1 at 0.618,
			// index 2 at 0.236), so neighbouring names get hues far apart.
			colors[i] = col instanceof Color ? (Color) col : Color.getHSBColor(i * 0.618034f % 1, 0.75f, 0.9f);
			JLabel label = new JLabel(inTfbsNames[i]);
			label.setOpaque(true);
			label.setBackground(colors[i]);
			legend.add(label);
		}
		// Starting at 0 and 1 keeps position 0 inside the range, so the zero line is on the plot.
		// It also keeps maxPos - minPos + 1 at least 2, so x() never divides by zero.
		int min = 0, max = 1;
		for (Promoter p : promoters) {
			min = Math.min(min, p.getStartPos());
			max = Math.max(max, p.getEndPos());
		}
		minPos = min;
		maxPos = max;
		plot.setBackground(Color.WHITE);
		// An empty tooltip text registers the panel with the tooltip manager, so getToolTipText is
		// asked on hover.
		plot.setToolTipText("");
		plot.setPreferredSize(new Dimension(NAME_WIDTH + PLOT_WIDTH + 20, TOP + ROW_HEIGHT * promoters.size() + 10));
		getContentPane().add(new JScrollPane(plot), BorderLayout.CENTER);
		getContentPane().add(legend, BorderLayout.EAST);
		pack();
		// Larger content scrolls instead of growing the window beyond 1100 by 700.
		setSize(Math.min(getWidth(), 1100), Math.min(getHeight(), 700));
		setVisible(true);
	}

	/**
	 * A window of all the promoters' site names.
	 */
	public PromoterViewFrame(String inTitle, Vector inPromoters, Hashtable inColorTable, URL inImagesDir) {
		this(inTitle, inPromoters, inColorTable, siteNames(inPromoters), inImagesDir);
	}

	private static String[] siteNames(Vector<Promoter> inPromoters) {
		TreeSet<String> res = new TreeSet<String>();
		for (Promoter p : inPromoters) {
			for (Promoter.TFBS site : p.getTFBSs()) {
				res.add(site.name);
			}
		}
		return res.toArray(new String[res.size()]);
	}

	public void setZeroPosLabel(String inLabel) {
		zeroPosLabel = inLabel;
		plot.repaint();
	}

	private int x(int inPos) {
		// The long product avoids int overflow on wide ranges. For example, with minPos -500 and
		// maxPos 100, x(0) is 160 + 360000 / 601 = 759.
		return NAME_WIDTH + (int) ((inPos - minPos) * (long) PLOT_WIDTH / (maxPos - minPos + 1));
	}

	private int nameIdx(String inName) {
		for (int i = 0; i < tfbsNames.length; i++) {
			if (tfbsNames[i].equals(inName)) {
				return i;
			}
		}
		// Names not in tfbsNames give -1 and are painted grey.
		return -1;
	}

	private void paintPromoters(Graphics2D inG) {
		inG.setColor(Color.GRAY);
		inG.drawLine(x(0), TOP - 10, x(0), TOP + ROW_HEIGHT * promoters.size());
		inG.drawString(zeroPosLabel, x(0) + 3, TOP - 14);
		inG.drawString(Integer.toString(minPos), x(minPos), TOP - 14);
		inG.drawString(Integer.toString(maxPos), x(maxPos) - 30, TOP - 14);
		for (int r = 0; r < promoters.size(); r++) {
			Promoter p = promoters.get(r);
			int y = TOP + r * ROW_HEIGHT + ROW_HEIGHT / 2;
			inG.setColor(Color.BLACK);
			inG.drawString(p.getSymbol() == null ? p.getName() : p.getSymbol(), 4, y + 5);
			inG.drawLine(x(p.getStartPos()), y, x(p.getEndPos()), y);
			for (Promoter.TFBS site : p.getTFBSs()) {
				int idx = nameIdx(site.name);
				inG.setColor(idx < 0 ? Color.GRAY : colors[idx]);
				// Using to + 1 makes the box cover the last position of the site. The width is at
				// least 3 pixels so one-base sites stay visible.
				inG.fillRect(x(site.from), y - 7, Math.max(3, x(site.to + 1) - x(site.from)), 14);
			}
		}
	}

	private String siteAt(int inX, int inY) {
		int r = (inY - TOP) / ROW_HEIGHT;
		// The inY < TOP test is needed because integer division rounds toward zero, so points just
		// above the first row would also give r = 0.
		if (inY < TOP || r >= promoters.size()) {
			return null;
		}
		Promoter p = promoters.get(r);
		for (Promoter.TFBS site : p.getTFBSs()) {
			// This is the same horizontal span the box is drawn with. The first matching site wins
			// where sites overlap, and any height inside the row counts.
			if (inX >= x(site.from) && inX <= Math.max(x(site.from) + 3, x(site.to + 1))) {
				String res = site.name + " " + site.from + ".." + site.to;
				if (p.getSequence() != null) {
					// Site positions are turned into offsets from the promoter's start before
					// reading its bases.
					res += " " + p.getSequence().getBases(site.from - p.getStartPos(), site.to - p.getStartPos() + 1);
				}
				return res;
			}
		}
		return null;
	}
}
