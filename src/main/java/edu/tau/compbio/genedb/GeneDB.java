package edu.tau.compbio.genedb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import edu.tau.compbio.pathway.SimpleAnnotationDB;

import edu.tau.compbio.species.Species;

/**
 * The genes of an organism, read from its allGenes.txt: one gene a line, tab-separated id, symbol
 * and cytogenetic location (the last two may be missing).
 */
public class GeneDB {
	/** A cytogenetic location: chromosome, then maybe arm and band, as in 1p36.1 */
	private static final Pattern LOCATION = Pattern.compile("(\\d+|X|Y)([pq])?(\\d+)?");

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

	/**
	 * @return the genes by location: the asked kinds of category among chromosome ("1"), arm
	 * ("1p") and band ("1p36"); genes without a location are left out.
	 */
	public SimpleAnnotationDB generateLocationDB(boolean inChrom, boolean inArm, boolean inBand) {
		SimpleAnnotationDB res = new SimpleAnnotationDB("Location");
		for (GeneDBEntry e : entries.values()) {
			Matcher m = LOCATION.matcher(e.getLocation() == null ? "" : e.getLocation());
			if (!m.lookingAt()) {
				continue;
			}
			if (inChrom) {
				res.addAnnotation(e.getId(), m.group(1));
			}
			if (inArm && m.group(2) != null) {
				res.addAnnotation(e.getId(), m.group(1) + m.group(2));
			}
			if (inBand && m.group(2) != null && m.group(3) != null) {
				res.addAnnotation(e.getId(), m.group(1) + m.group(2) + m.group(3));
			}
		}
		return res;
	}
}
