package com.sun.image.codec.jpeg;

import java.io.OutputStream;

/**
 * Stand-in for the old JDK JPEG codec (gone from current JDKs): it makes encoders that write
 * through javax.imageio.
 */
public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream inOut) {
		return new JPEGImageEncoder(inOut);
	}
}
