package edu.tau.compbio.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

/**
 * Reads a map file: a key and its value a line, in the first two columns.
 */
public class MapFileReader {

	/**
	 * Puts each line's key and value into inMap; lines with fewer than two columns are skipped.
	 * @param inDelim the column delimiter; null means a tab.
	 * @return false when the file could not be read.
	 */
	public boolean readMapFile(String inPath, Map<String, String> inMap, String inDelim) {
		try (BufferedReader reader = new BufferedReader(new FileReader(inPath))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] toks = line.split(inDelim == null ? "\t" : inDelim);
				if (toks.length >= 2 && !toks[0].trim().isEmpty()) {
					inMap.put(toks[0].trim(), toks[1].trim());
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
