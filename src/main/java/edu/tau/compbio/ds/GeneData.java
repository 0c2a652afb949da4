package edu.tau.compbio.ds;

/**
 * A gene: its id and symbol.
 */
public class GeneData {
	private final String id;
	private final String symbol;

	public GeneData(String inId, String inSymbol) {
		id = inId;
		symbol = inSymbol;
	}

	public String getID() {
		return id;
	}

	public String getSymbol() {
		return symbol;
	}
}
