package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for the old JDK JPEG encoder: it writes an image to its stream as JPEG through
 * javax.imageio, at the quality of its settings.
 */
public class JPEGImageEncoder {
	private final OutputStream m_out;
	private JPEGEncodeParam m_param = new JPEGEncodeParam();

	JPEGImageEncoder(OutputStream inOut) {
		m_out = inOut;
	}

	/**
	 * This stub ignores the image and always returns the same defaults, unlike the old JDK codec,
	 * which derived them from the image's colour type.
	 */
	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage inImage) {
		return new JPEGEncodeParam();
	}

	public void setJPEGEncodeParam(JPEGEncodeParam inParam) {
		m_param = inParam;
	}

	public void encode(BufferedImage inImage) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(m_param.m_quality);
		ImageOutputStream out = ImageIO.createImageOutputStream(m_out);
		writer.setOutput(out);
		writer.write(null, new IIOImage(inImage, null, null), param);
		out.flush();
		writer.dispose();
	}
}
