package edu.tau.compbio.species;

/**
 * A species, known by the name of its organism data folder.
 */
public class Species {
	private final String name;

	public Species(String inName) {
		name = inName;
	}

	public String getName() {
		return name;
	}
}
