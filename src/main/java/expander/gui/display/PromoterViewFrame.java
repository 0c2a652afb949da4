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
 * A window of promoters, one a row: a line over the promoter's positions, a pixel a base, with a
 * tick at the transcription start, and a box for each binding site in its factor's colour, above
 * the line on the plus strand and below it on the minus strand. A site's tooltip tells its factor,
 * positions and bases. Below, the factors' colours. The window shows itself.
 */
public class PromoterViewFrame extends JFrame {
	private static final int ROW_HEIGHT = 36;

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

		PromoterStrip(Promoter inProm, Hashtable inColorTable) {
			super(null);
			prom = inProm;
			int start = prom.getStartPos();
			setPreferredSize(new Dimension(prom.getEndPos() - start + 1, ROW_HEIGHT));
			String seq = prom.getSequence() == null ? null : prom.getSequence().toString();
			for (Promoter.TFBS site : prom.getTFBSs()) {
				JLabel box = new JLabel();
				box.setOpaque(true);
				box.setBackground(colorOf(site.name, inColorTable));
				box.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
				box.setBounds(site.from - start, site.plusStrand ? 4 : ROW_HEIGHT / 2, site.to - site.from + 1,
						ROW_HEIGHT / 2 - 4);
				box.setToolTipText(site.name + " " + site.from + ".." + site.to
						+ (seq == null ? "" : ": " + seq.substring(site.from - start, site.to - start + 1)));
				add(box);
			}
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			int y = ROW_HEIGHT / 2;
			g.drawLine(0, y, getPreferredSize().width, y);
			int tss = -prom.getStartPos();
			g.drawLine(tss, y - 10, tss, y + 10);
		}
	}
}
