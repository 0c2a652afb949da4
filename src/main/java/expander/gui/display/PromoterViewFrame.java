package expander.gui.display;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.net.URL;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import edu.tau.compbio.ds.Promoter;

/**
 * A window of promoters, one a row: a line over the promoter's positions, with a tick at the
 * transcription start, and a box for each binding site in its factor's colour, above
 * the line on the plus strand and below it on the minus strand. A site's tooltip tells its factor,
 * positions and bases. Below, the factors' colours. The window shows itself.
 */
public class PromoterViewFrame extends JFrame {
	private static final int ROW_HEIGHT = 36, STRIP_WIDTH = 800;

	/**
	 * @param inColorTable each factor's Color.
	 * @param inBaseUrl the base of the window's resources; it draws without any.
	 */
	public PromoterViewFrame(String inTitle, Vector inPromoters, Hashtable inColorTable, URL inBaseUrl) {
		super(inTitle);
		JPanel rows = new JPanel(new GridLayout(0, 1));
		TreeSet<String> factors = new TreeSet<String>();
		for (Object obj : inPromoters) {
			Promoter prom = (Promoter) obj;
			JPanel row = new JPanel(new BorderLayout());
			JLabel name = new JLabel(prom.getSymbol() == null ? prom.getId() : prom.getSymbol());
			name.setPreferredSize(new Dimension(100, ROW_HEIGHT));
			row.add(name, BorderLayout.WEST);
			row.add(new PromoterStrip(prom, inColorTable), BorderLayout.CENTER);
			rows.add(row);
			for (Promoter.TFBS site : prom.getTFBSs()) {
				factors.add(site.name);
			}
		}
		JPanel legend = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (String factor : factors) {
			JLabel label = new JLabel(" " + factor + " ");
			label.setOpaque(true);
			label.setBackground(colorOf(factor, inColorTable));
			legend.add(label);
		}
		getContentPane().add(new JScrollPane(rows), BorderLayout.CENTER);
		getContentPane().add(legend, BorderLayout.SOUTH);
		pack();
		setSize(Math.min(getWidth(), 1000), Math.min(getHeight(), 700));
		setVisible(true);
	}

	private static Color colorOf(String inFactor, Hashtable inColorTable) {
		Object col = inColorTable.get(inFactor);
		return col instanceof Color ? (Color) col : Color.GRAY;
	}

	/**
	 * One promoter's line and sites.
	 */
	private static class PromoterStrip extends JPanel {
		private final Promoter prom;
		/** pixels a base */
		private final double scale;

		PromoterStrip(Promoter inProm, Hashtable inColorTable) {
			super(null);
			prom = inProm;
			int start = prom.getStartPos();
			scale = (double) STRIP_WIDTH / (prom.getEndPos() - start + 1);
			setPreferredSize(new Dimension(STRIP_WIDTH + 40, ROW_HEIGHT));
			String seq = prom.getSequence() == null ? null : prom.getSequence().toString();
			for (Promoter.TFBS site : prom.getTFBSs()) {
				JLabel box = new JLabel();
				box.setOpaque(true);
				box.setBackground(colorOf(site.name, inColorTable));
				box.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
				box.setBounds(x(site.from), site.plusStrand ? 4 : ROW_HEIGHT / 2,
						Math.max(3, x(site.to + 1) - x(site.from)), ROW_HEIGHT / 2 - 4);
				box.setToolTipText(site.name + " " + site.from + ".." + site.to
						+ (seq == null ? "" : ": " + seq.substring(site.from - start, site.to - start + 1)));
				add(box);
			}
		}

		private int x(int inPos) {
			return 20 + (int) Math.round((inPos - prom.getStartPos()) * scale);
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			int y = ROW_HEIGHT / 2;
			g.drawLine(x(prom.getStartPos()), y, x(prom.getEndPos() + 1), y);
			g.drawLine(x(0), y - 12, x(0), y + 12);
			g.drawString(String.valueOf(prom.getStartPos()), 0, ROW_HEIGHT - 1);
			g.drawString("0", x(0) + 2, ROW_HEIGHT - 1);
		}
	}
}
