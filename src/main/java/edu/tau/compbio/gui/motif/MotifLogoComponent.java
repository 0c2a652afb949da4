/*
 * Draws a DNA motif as a sequence logo. addMotif checks and copies a per-position frequency
 * matrix, and updateSize then fixes the component at charWidth pixels per position by logoHeight.
 * paintComponent stacks the letter glyphs of each position from the least frequent at the bottom
 * to the most frequent on top, and revCompMotif and setPreferences change what is drawn.
 */
package edu.tau.compbio.gui.motif;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import javax.swing.JComponent;

/**
 * The sequence logo of a motif: at each position the bases stacked by their frequency, the most
 * frequent on top, in a column as high as the position's information content (2 bits fill the
 * height).
 */
public class MotifLogoComponent extends JComponent {
	private static final String BASES = "ACGT";
	private static final Color[] BASE_COLORS = { new Color(0, 160, 0), new Color(0, 0, 220), new Color(255, 170, 0),
			new Color(220, 0, 0) };
	private static final Font LETTER_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 100);

	private int charWidth = 20, logoHeight = 50;
	private double[][] matrix = new double[0][];

	public MotifLogoComponent() {
		setOpaque(true);
		updateSize();
	}

	public void setPreferences(int inCharWidth, int inHeight, Color inBackground) {
		charWidth = inCharWidth;
		logoHeight = inHeight;
		setBackground(inBackground);
		updateSize();
	}

	/**
	 * @param inFreqMatrix a row per position: the frequencies of A, C, G and T.
	 */
	public void addMotif(double[][] inFreqMatrix) throws Exception {
		double[][] res = new double[inFreqMatrix.length][];
		for (int i = 0; i < res.length; i++) {
			if (inFreqMatrix[i].length != 4) {
				throw new Exception("Position " + (i + 1) + " has " + inFreqMatrix[i].length + " frequencies, not 4");
			}
			// Each row is cloned, so later changes to the caller's arrays do not alter the logo.
			res[i] = inFreqMatrix[i].clone();
		}
		matrix = res;
		updateSize();
		repaint();
	}

	/**
	 * Shows the reverse complement of the motif.
	 */
	public void revCompMotif() throws Exception {
		if (matrix.length == 0) {
			throw new Exception("No motif to reverse");
		}
		double[][] res = new double[matrix.length][];
		for (int i = 0; i < res.length; i++) {
			double[] row = matrix[matrix.length - 1 - i];
			// With bases ordered ACGT, reversing the row swaps A with T and C with G, which gives
			// the complement.
			res[i] = new double[] { row[3], row[2], row[1], row[0] };
		}
		matrix = res;
		repaint();
	}

	private void updateSize() {
		// Preferred, minimum and maximum sizes are all set, so layouts cannot stretch the logo; an
		// empty motif is zero pixels wide.
		Dimension size = new Dimension(charWidth * matrix.length, logoHeight);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		revalidate();
	}

	protected void paintComponent(Graphics inG) {
		// Works on a copy of the graphics, so the colour and antialiasing hint do not leak to the
		// caller; the copy is disposed at the end.
		Graphics2D g = (Graphics2D) inG.create();
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (int i = 0; i < matrix.length; i++) {
			// Information content is 2 plus the sum of p·log2 p: a uniform 0.25 column gives 0
			// bits, and a single base at 1 gives 2 bits, a full-height column.
			double bits = 2;
			Integer[] order = { 0, 1, 2, 3 };
			for (int b = 0; b < 4; b++) {
				bits += matrix[i][b] > 0 ? matrix[i][b] * Math.log(matrix[i][b]) / Math.log(2) : 0;
			}
			final double[] row = matrix[i];
			Arrays.sort(order, (a, b) -> Double.compare(row[a], row[b]));
			double y = logoHeight;
			for (int b : order) {
				// For example, p=0.5 with bits=1 and logoHeight=50 gives 12.5 pixels.
				double h = row[b] * bits / 2 * logoHeight;
				// Letters under one pixel are skipped, but y still moves up by their height.
				if (h >= 1) {
					drawLetter(g, b, i * charWidth, y - h, h);
				}
				y -= h;
			}
		}
		g.dispose();
	}

	private void drawLetter(Graphics2D inG, int inBase, double inX, double inY, double inHeight) {
		Shape letter = LETTER_FONT.createGlyphVector(inG.getFontRenderContext(), BASES.substring(inBase, inBase + 1))
				.getOutline();
		Rectangle2D bounds = letter.getBounds2D();
		AffineTransform at = new AffineTransform();
		at.translate(inX + 1, inY);
		// Scales the glyph's bounds to the cell, leaving a 1-pixel margin on each side; the last
		// translate moves the glyph's top-left corner to the origin first.
		at.scale((charWidth - 2) / bounds.getWidth(), inHeight / bounds.getHeight());
		at.translate(-bounds.getX(), -bounds.getY());
		inG.setColor(BASE_COLORS[inBase]);
		inG.fill(at.createTransformedShape(letter));
	}
}
