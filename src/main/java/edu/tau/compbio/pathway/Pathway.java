package edu.tau.compbio.pathway;

/**
 * A pathway map of a pathways DB.
 */
public class Pathway {
	private final String title;

	public Pathway(String inTitle) {
		title = inTitle;
	}

	public String getTitle() {
		return title;
	}
}
