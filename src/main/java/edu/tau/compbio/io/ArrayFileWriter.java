package edu.tau.compbio.io;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes lines to a text file.
 */
public class ArrayFileWriter {
	/**
	 * Writes each entry on a line of its own, replacing the file.
	 * @return false when the file could not be written.
	 */
	public boolean write(String inPath, String[] inLines) {
		try (FileWriter out = new FileWriter(inPath)) {
			for (String line : inLines) {
				out.write(line + "\n");
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
