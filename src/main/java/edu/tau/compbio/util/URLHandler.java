package edu.tau.compbio.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Reads files from the web.
 */
public class URLHandler {

	/**
	 * Reads the URL into the file, reporting the progress against inSize bytes (unknown when not
	 * positive), and stops when inCancelled is set.
	 * @return false when the read failed or was cancelled.
	 */
	public static boolean downloadFile(String inUrl, String inPath, int inSize, BooleanFlag inCancelled,
			AlgoOutputHandler inOutput) {
		File file = new File(inPath).getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (InputStream in = new URL(inUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			long done = 0;
			String last = null;
			for (int n; !inCancelled.getValue() && (n = in.read(buf)) >= 0;) {
				out.write(buf, 0, n);
				done += n;
				String text = inSize > 0 ? 100 * done / inSize + "%" : (done >> 20) + " MB";
				if (!text.equals(last)) {
					last = text;
					inOutput.fireOutStreamText("Downloaded " + text);
				}
			}
			return !inCancelled.getValue();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
