package edu.tau.compbio.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

/**
 * Reads a map file: on each line every column but the last is a key of the last column's value,
 * so a two-column file maps its first column to its second.
 */
public class MapFileReader {

	/**
	 * Puts each line's keys and value into inMap; lines with fewer than two columns are skipped.
	 * @param inDelim the column delimiter; null means a tab.
	 * @return false when the file could not be read.
	 */
	public boolean readMapFile(String inPath, Map<String, String> inMap, String inDelim) {
		try (BufferedReader reader = new BufferedReader(new FileReader(inPath))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] toks = line.split(inDelim == null ? "\t" : inDelim);
				for (int i = 0; i < toks.length - 1; i++) {
					if (!toks[i].trim().isEmpty()) {
						inMap.put(toks[i].trim(), toks[toks.length - 1].trim());
					}
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
