package edu.tau.compbio.genedb;

/**
 * A gene of an organism: its id, symbol (name) and cytogenetic location.
 */
public class GeneDBEntry {
	private final String id;
	private final String name;
	private final String location;

	public GeneDBEntry(String inId, String inName, String inLocation) {
		id = inId;
		name = inName;
		location = inLocation;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}
}
