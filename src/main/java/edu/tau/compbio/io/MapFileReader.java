package edu.tau.compbio.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;

/**
 * Reads a map file: a key, a tab and its value on each line.
 */
public class MapFileReader {

	/**
	 * Puts each line's key and value into inMap; lines without both are skipped.
	 * @param inKeys when not null, only these keys are read.
	 * @return false when the file could not be read.
	 */
	public boolean readMapFile(String inPath, Hashtable<String, String> inMap, Set<String> inKeys) {
		try (BufferedReader reader = new BufferedReader(new FileReader(inPath))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] toks = line.split("\t");
				if (toks.length >= 2 && !toks[0].isEmpty() && (inKeys == null || inKeys.contains(toks[0]))) {
					inMap.put(toks[0], toks[1]);
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
