package edu.tau.compbio.genedb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import edu.tau.compbio.species.Species;

/**
 * The genes of an organism, read from its allGenes.txt: one gene a line, tab-separated id, symbol
 * and cytogenetic location (the last two may be missing).
 */
public class GeneDB {
	private final String orgName;
	private final Map<String, GeneDBEntry> entries = new LinkedHashMap<String, GeneDBEntry>();
	private final Map<String, String> symbolToId = new HashMap<String, String>();

	public GeneDB(String inOrgName, String inGenesFile) throws IOException {
		orgName = inOrgName;
		BufferedReader reader = new BufferedReader(new FileReader(inGenesFile));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] toks = line.trim().split("\t");
				if (toks[0].isEmpty()) {
					continue;
				}
				GeneDBEntry entry = new GeneDBEntry(toks[0], toks.length > 1 ? toks[1] : null,
						toks.length > 2 ? toks[2] : null);
				entries.put(toks[0], entry);
				if (entry.getName() != null) {
					symbolToId.put(entry.getName().toUpperCase(), toks[0]);
				}
			}
		} finally {
			reader.close();
		}
	}

	public String getOrgName() {
		return orgName;
	}

	public Species getSpecies() {
		return new Species(orgName);
	}

	/**
	 * @return null when the id is not known.
	 */
	public GeneDBEntry getEntry(String inId) {
		return entries.get(inId);
	}

	/**
	 * @return the id of a known gene id or symbol, or null.
	 */
	public String getGeneId(String inIdOrSymbol) {
		if (entries.containsKey(inIdOrSymbol)) {
			return inIdOrSymbol;
		}
		return symbolToId.get(inIdOrSymbol.toUpperCase());
	}

	public Iterable<GeneDBEntry> getEntries() {
		return entries.values();
	}
}
