package edu.tau.compbio.util;

import edu.tau.compbio.ds.GeneSetsContainer;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes a gene set to a text file, one gene id a line.
 */
public class GeneSetsWriter {
	/**
	 * @param inSetInd the index of the set in the container, as a string.
	 * @param inAppend true to add to the file, false to replace it.
	 * @return false when the set could not be written.
	 */
	public boolean writeSet(String inPath, GeneSetsContainer inSets, String inSetInd, boolean inAppend) {
		try (FileWriter out = new FileWriter(inPath, inAppend)) {
			for (String id : inSets.getSet(Integer.parseInt(inSetInd)).getGeneIds()) {
				out.write(id + "\n");
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
