package edu.tau.compbio.ds;

/**
 * The GSEA result of one gene set: its name and link, how many of its genes were ranked, the
 * enrichment score, the normalized score, the nominal p-value and the FDR q-value.
 */
public class GseaItem {
	private final String name;
	private final String url;
	private final int size;
	private final double es;
	private final double nes;
	private final double pVal;
	private final double fdr;

	public GseaItem(String inName, String inUrl, int inSize, double inEs, double inNes, double inPVal,
			double inFdr) {
		name = inName;
		url = inUrl;
		size = inSize;
		es = inEs;
		nes = inNes;
		pVal = inPVal;
		fdr = inFdr;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getSize() {
		return size;
	}

	public double getES() {
		return es;
	}

	public double getNES() {
		return nes;
	}

	public double getPVal() {
		return pVal;
	}

	public double getFDR() {
		return fdr;
	}
}
