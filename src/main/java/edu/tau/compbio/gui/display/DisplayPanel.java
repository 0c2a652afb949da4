package edu.tau.compbio.gui.display;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JPanel;

/**
 * A panel of a view that can be printed, on one page scaled to fit, and saved as an image.
 */
public class DisplayPanel extends JPanel implements Printable {

	/** The image formats a panel is saved in. */
	public static final String[] FORMAT_NAMES = { "png", "jpg", "bmp" };

	/**
	 * @return the format's index in FORMAT_NAMES, or -1 when it is not one of them.
	 */
	public static int getFormatType(String inFormatName) {
		return Arrays.asList(FORMAT_NAMES).indexOf(inFormatName.toLowerCase());
	}

	/**
	 * Saves the panel as an image in the format of index inFormatType, adding the format's
	 * extension to inPath. inQuality, in percent, is the compression quality of a jpg.
	 * @return false when the image could not be written.
	 */
	public boolean saveImageToFile(String inPath, int inQuality, int inFormatType) {
		BufferedImage img = new BufferedImage(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		printAll(g);
		g.dispose();
		String format = FORMAT_NAMES[inFormatType];
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		if (format.equals("jpg")) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(inQuality / 100f);
		}
		File file = new File(inPath + "." + format);
		file.delete();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(img, null, null), param);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			writer.dispose();
		}
	}

	/**
	 * @return whether the panel may be shrunk to the frame it shows in; by default it keeps its size.
	 */
	public boolean canFitToFrame() {
		return false;
	}

	public int getNumberOfPages() {
		return 1;
	}

	public int print(Graphics inG, PageFormat inFormat, int inPageInd) throws PrinterException {
		if (inPageInd >= getNumberOfPages()) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g = (Graphics2D) inG;
		g.translate(inFormat.getImageableX(), inFormat.getImageableY());
		double scale = Math.min(1, Math.min(inFormat.getImageableWidth() / Math.max(getWidth(), 1),
				inFormat.getImageableHeight() / Math.max(getHeight(), 1)));
		g.scale(scale, scale);
		printAll(g);
		return PAGE_EXISTS;
	}
}
