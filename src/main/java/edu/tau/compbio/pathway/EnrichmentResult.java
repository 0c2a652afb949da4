package edu.tau.compbio.pathway;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Set;

/**
 * The categories found enriched in one gene set, in the order they were added. For each: the raw
 * p-value, the p-value the threshold was applied to (corrected when a correction was asked for),
 * the FDR q-value, the Bonferroni p-value, the enrichment factor and the set's genes in it.
 */
public class EnrichmentResult {

	private static class Entry {
		String cat;
		double rawPVal, pVal, qVal, bPVal, enrichmentFactor;
		Set<String> geneIds;
	}

	private final ArrayList<Entry> entries = new ArrayList<Entry>();

	public void addEnrichment(String inCat, double inRawPVal, double inPVal, double inQVal, double inBPVal,
			double inEnrichmentFactor, Set<String> inGeneIds) {
		Entry e = new Entry();
		e.cat = inCat;
		e.rawPVal = inRawPVal;
		e.pVal = inPVal;
		e.qVal = inQVal;
		e.bPVal = inBPVal;
		e.enrichmentFactor = inEnrichmentFactor;
		e.geneIds = inGeneIds;
		entries.add(e);
	}

	private Entry find(String inCat) {
		for (Entry e : entries) {
			if (e.cat.equals(inCat)) {
				return e;
			}
		}
		return null;
	}

	public boolean isEnriched(String inCat) {
		return find(inCat) != null;
	}

	public void removeEnrichment(String inCat) {
		entries.remove(find(inCat));
	}

	public int sizeCategories() {
		return entries.size();
	}

	public AbstractList<String> getCategories() {
		ArrayList<String> res = new ArrayList<String>();
		for (Entry e : entries) {
			res.add(e.cat);
		}
		return res;
	}

	public String getCategory(int inInd) {
		return entries.get(inInd).cat;
	}

	/**
	 * @return 1 when no category is enriched.
	 */
	public double getLowestPValue() {
		double res = 1;
		for (Entry e : entries) {
			res = Math.min(res, e.pVal);
		}
		return res;
	}

	public double getLowestRawPValue() {
		double res = 1;
		for (Entry e : entries) {
			res = Math.min(res, e.rawPVal);
		}
		return res;
	}

	public double getPValue(String inCat) {
		return find(inCat).pVal;
	}

	public double getRawPValue(String inCat) {
		return find(inCat).rawPVal;
	}

	public double getEnrichmentFactor(String inCat) {
		return find(inCat).enrichmentFactor;
	}

	public Set<String> getGeneIds(String inCat) {
		return find(inCat).geneIds;
	}

	public double getPValue(int inInd) {
		return entries.get(inInd).pVal;
	}

	public double getRawPValue(int inInd) {
		return entries.get(inInd).rawPVal;
	}

	public double getQValue(int inInd) {
		return entries.get(inInd).qVal;
	}

	public double getBPValue(int inInd) {
		return entries.get(inInd).bPVal;
	}

	public double getEnrichmentFactor(int inInd) {
		return entries.get(inInd).enrichmentFactor;
	}

	public Set<String> getGeneIds(int inInd) {
		return entries.get(inInd).geneIds;
	}
}
