package edu.tau.compbio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Writes files out.
 */
public class OutputUtilities {

	/**
	 * Unpacks the zip file into the folder, stopping when inCancelled is set.
	 * @return false when the file holds no entries, or the unpacking failed or was cancelled.
	 */
	public static boolean unzip(File inZip, File inDestDir, BooleanFlag inCancelled) {
		boolean any = false;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(inZip))) {
			for (ZipEntry e; !inCancelled.getValue() && (e = in.getNextEntry()) != null;) {
				any = true;
				File file = new File(inDestDir, e.getName());
				if (e.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return any && !inCancelled.getValue();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
