/*
 * Holds the result of a gene-set enrichment run: a list of EnrichmentResult, one per base gene set
 * in set order, checked against category names that are sorted at construction. The constructors
 * fill enrichmentSpec, a set-by-category grid of isEnriched flags. The base sets come either
 * directly or, in the key-based constructor, lazily from a detector using a key and a study ID the
 * first time getBaseSets or exportToFile needs them. Minimum p-values are cached on first request,
 * container change events are re-fired to this solution's own listeners, and exportToFile writes a
 * text report of each enriched set.
 */
package expander.ds;

import edu.tau.compbio.ds.ChangeReportingData;
import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.SimpleGeneSet;
import edu.tau.compbio.ds.SimpleGeneSetsContainer;
import edu.tau.compbio.events.DataChangeEvent;
import edu.tau.compbio.events.DataListener;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.stat.MultipleTestingCorrection;

import expander.events.GeneSetsContainerDetector;
import expander.operations.GeneSetsOp;
import expander.util.ConstStrs;

import java.io.FileWriter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public class EnrichmentSol extends GeneralSolution implements DataListener {
	private int dummyVar = 0;

	protected String[] catNames;
	AbstractList<EnrichmentResult> enrichments;
	/**
	 * Row i belongs to enrichments.get(i) and column j to catNames[j] in sorted order; an entry is
	 * true when that set is enriched in that category.
	 */
	protected boolean[][] enrichmentSpec;
	private float threshPVal;
	private GeneSetsContainer baseSets;
	/**
	 * Excluded from Java serialization; only the key-based constructor sets it.
	 */
	private transient GeneSetsContainerDetector baseSetsDetector;
	private String studyID = ConstStrs.NO_STUDY_ASSOC;
	/**
	 * Set only by the key-based constructor; getBaseSetsKey prefers it over a key derived from
	 * baseSets.
	 */
	private String baseSetsKey;

	/**
	 * 2 lies above any p-value, so a value above 1 marks the minimum as not yet computed.
	 */
	private double minPVal = 2;
	private double minRawPVal = 2;

	public EnrichmentSol(String inSolName, ArrayList inOpInfo,
			IOStorage inInput, int inSolType, String[] inCatNames,
			AbstractList<EnrichmentResult> inEnrichments,
			GeneSetsContainer inBaseSets) {
		super(inSolType, inSolName, inOpInfo, inInput);
		baseSets = inBaseSets;
		// A PreprocGEData gives its name as the study ID, a Solution its own study ID; any other
		// container leaves NO_STUDY_ASSOC.
		if (baseSets != null) {
			if (baseSets instanceof PreprocGEData)
				studyID = ((PreprocGEData) baseSets).getName();
			else if (baseSets instanceof Solution)
				studyID = ((Solution) baseSets).getStudyID();
		}
		enrichments = inEnrichments;
		catNames = inCatNames;
		// Sorts the caller's array in place, since catNames is the same array; column indices in
		// enrichmentSpec and catInd arguments follow this sorted order.
		Arrays.sort(catNames);
		threshPVal = inInput
				.getFloatVal(GeneSetsOp.THRESH_PVAL_INPUT);
		// Must run after the sort, because the grid's columns follow catNames order.
		calcEnrichmentSpec();
	}

	public EnrichmentSol(String inSolName, ArrayList inOpInfo,
			IOStorage inInput, int inSolType, String[] inCatNames,
			AbstractList<EnrichmentResult> inEnrichments,
			String inBaseSetsKey, String inStudyID,
			GeneSetsContainerDetector inBaseSetsDetector) {
		super(inSolType, inSolName, inOpInfo, inInput);
		// Nothing is loaded here; baseSets stays null until getBaseSets or exportToFile asks the
		// detector.
		baseSetsKey = inBaseSetsKey;
		studyID = inStudyID;
		baseSetsDetector = inBaseSetsDetector;
		enrichments = inEnrichments;
		catNames = inCatNames;
		Arrays.sort(catNames);
		threshPVal = inInput
				.getFloatVal(GeneSetsOp.THRESH_PVAL_INPUT);
		calcEnrichmentSpec();
	}

	public boolean arePValsCorrected() {
		IOStorage input = getOpInput();
		MultipleTestingCorrection mtc = (MultipleTestingCorrection) input
				.getVal(GeneSetsOp.MULT_TESTS_CORRECTION_INPUT);
		// A missing correction option counts as uncorrected, the same as NO_CORRECTION.
		if (mtc == null
				|| mtc == MultipleTestingCorrection.NO_CORRECTION)
			return false;
		return true;
	}

	public double getMinPVal() {
		// After the first scan minPVal holds the lowest value over all results, which is at most
		// 1, so later calls return the cache; with an empty list it stays 2, is returned as is,
		// and each call rescans.
		if (minPVal > 1.0) {
			Iterator iter = enrichments.iterator();
			while (iter.hasNext()) {
				EnrichmentResult nextRes = (EnrichmentResult) iter.next();
				double nextLowestPVal = nextRes.getLowestPValue();
				if (nextLowestPVal < minPVal)
					minPVal = nextLowestPVal;
			}
		}
		return minPVal;
	}

	public double getMinRawPVal() {
		// Same caching as getMinPVal, over the raw, uncorrected p-values.
		if (minRawPVal > 1) {
			Iterator iter = enrichments.iterator();
			while (iter.hasNext()) {
				EnrichmentResult nextRes = (EnrichmentResult) iter.next();
				double nextLowestRawPVal = nextRes.getLowestRawPValue();
				if (nextLowestRawPVal < minRawPVal)
					minRawPVal = nextLowestRawPVal;
			}
		}
		return minRawPVal;
	}

	private void calcEnrichmentSpec() {
		// With no results enrichmentSpec stays null, and getEnrichmentSpec returns null.
		if (enrichments == null) {
			return;
		}
		int numOfSets = enrichments.size();
		enrichmentSpec = new boolean[numOfSets][catNames.length];
		getThreshPVal();

		Iterator iter = enrichments.iterator();
		int i = 0;
		while (iter.hasNext()) {
			EnrichmentResult nextRes = (EnrichmentResult) iter.next();
			// Fills one row per result: two sets and three categories give a 2 by 3 grid.
			for (int j = 0; j < catNames.length; j++) {
				enrichmentSpec[i][j] = nextRes.isEnriched(catNames[j]);
			}
			i++;
		}
	}

	/**
	 * Loads the base sets through the detector first when needed.
	 */
	public int getSetsCount() {
		return getBaseSets().countSets();
	}

	public float getThreshPVal() {
		return threshPVal;
	}

	public String[] getCategoryNames() {
		return catNames;
	}

	public AbstractList<String> getNamesOfEnrichedSets() {
		ArrayList<String> res = new ArrayList<String>();
		// Calling getSetsCount first loads baseSets, which the loop then reads through the field;
		// the loop relies on enrichments holding one entry per base set, in the same order.
		int numOfSets = getSetsCount();
		for (int i = 0; i < numOfSets; i++) {
			EnrichmentResult enrch_i = enrichments.get(i);
			// Null entries are skipped; a set counts as enriched when its result lists at least
			// one category.
			if (enrch_i != null) {
				AbstractList cats = enrch_i.getCategories();
				if (cats != null && cats.size() != 0)
					res.add(baseSets.getSet(i).getName());
			}
		}
		return res;
	}

	public boolean[][] getEnrichmentSpec() {
		return enrichmentSpec;
	}

	public String getBaseSetsKey() {
		// The explicit key wins, then a Solution's key, then the container's name.
		if (baseSetsKey != null)
			return baseSetsKey;
		if (baseSets instanceof Solution)
			return ((Solution) baseSets).getKey();
		return baseSets.getName();
	}

	protected boolean writeEnrichmentEstimationInfo(FileWriter inWriter,
			int setInd, int catInd, int inSetSize) {
		// Returns true and writes nothing when the set is not enriched in the category; returns
		// false only when an exception is caught.
		try {
			EnrichmentResult res = enrichments.get(setInd);
			String cat = catNames[catInd];
			if (!res.isEnriched(cat))
				return true;

			double pVal = res.getPValue(cat);
			double rawPVal = res.getRawPValue(cat);
			int coverage = res.getGeneIds(cat).size();
			// Share of the set's genes covered by the category: 6 covered genes in a set of 24
			// give 0.25.
			double frequency = (double) coverage / (double) inSetSize;
			double enrichmentFactor = res.getEnrichmentFactor(cat);
			if (arePValsCorrected()) {
				inWriter.write("corrected p-value = " + pVal + " \n");
				// The raw p-value is written only under correction and only when it differs from
				// the corrected one.
				if (rawPVal != pVal)
					inWriter.write("Raw p-value = " + rawPVal + " \n");
			} else
				inWriter.write("p-value = " + pVal + " \n");
			inWriter.write("Coverage = " + coverage + "\n");
			inWriter.write("Frequency = " + frequency + "\n");
			inWriter.write("Enrichment factor = " + enrichmentFactor + "\n");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean exportToFile(String inFileName) {
		FileWriter writer = null;
		try {
			// Loads the base sets lazily as getBaseSets does, registering for change events only
			// when listeners already exist here.
			if (baseSets == null) {
				 baseSets = baseSetsDetector
						.getSetsContainer(baseSetsKey, studyID);
				if (baseSets != null) {
					if (countChangeListeners() > 0 && baseSets instanceof ChangeReportingData)
						((ChangeReportingData) baseSets).addChangeListener(this);
					if (baseSets instanceof PreprocGEData)
						studyID = ((PreprocGEData) baseSets).getName();
					else if (baseSets instanceof Solution)
						studyID = ((Solution) baseSets).getStudyID();
				}
			}

			// Opens without append, so an existing file is overwritten.
			writer = new FileWriter(inFileName);
			writer.write(getName() + "\n");
			writer.write("+++++++++++++++++++++++++++++\n\n");

			writer.write(getOpInfo() + "\n\n\n");

			Iterator iter = enrichments.iterator();
			int i = 0;
			while (iter.hasNext()) {
				EnrichmentResult nextRes = (EnrichmentResult) iter.next();
				int numOfEnriched = nextRes.sizeCategories();
				// Sets with no enriched category are skipped, but i still advances below so it
				// keeps pointing at the matching base set.
				if (numOfEnriched != 0) {
					GeneSet set_i = baseSets.getSet(i);
					int setSize = set_i.size();
					writer.write("Group name: " + set_i.getName() + "\n");
					writer.write("============================\n");
					for (int j = 0; j < catNames.length; j++) {
						if (!nextRes.isEnriched(catNames[j]))
							continue;
						writer.write("\n");
						writer.write(catNames[j] + ": " + "\n");
						writer.write("----------------------------------- \n");
						writeEnrichmentEstimationInfo(writer, i, j, setSize);
						Set geneIDs = nextRes.getGeneIds(catNames[j]);
						int numOfGenes = geneIDs.size();
						Object[] geneIDObjs = geneIDs.toArray();
						for (int k = 0; k < numOfGenes; k++) {							
							String geneID = geneIDObjs[k].toString();
							writer.write("Gene_ID=" + geneID + "\t");							
							String symbol = set_i.getGeneSymbol(geneID);
							writer.write(" Gene_Symbol=" + symbol + "\t");
							// Gene-to-probe maps also get the gene's probe IDs on the same line;
							// other sets end the line at once.
							if(!(set_i instanceof GeneToProbeMap)){
								writer.write("\n");
							}
							else {
								String[] probeIDs = ((GeneToProbeMap)set_i).getProbeIdsForGene(geneID);
								if(probeIDs!=null) {
									writer.write(" Probe_IDs=" + Arrays.toString(probeIDs) + "\n");
								}
							}
						}
					}
					writer.write("\n\n");
				}
				i++;
			}

			writer.write("\n");
			writer.flush();
			writer.close();
			return true;
		} catch (Exception e) {
			// The partly written file is left in place; the writer is closed quietly and false is
			// returned.
			e.printStackTrace();
			try {
				if (writer != null)
					writer.close();
			} catch (Exception ce) {
			}
			return false;
		}
	}

	public String getStudyID() {
		// The fallbacks apply only when studyID is null, for example when the key-based
		// constructor received null.
		if (studyID != null)
			return studyID;
		else if (baseSets instanceof Solution)
			return ((Solution) baseSets).getStudyID();
		else if (baseSets instanceof PreprocGEData)
			return ((PreprocGEData) baseSets).getName();

		return ConstStrs.NO_STUDY_ASSOC;
	}

	public AbstractList<EnrichmentResult> getEnrichments() {
		return enrichments;
	}

	public GeneSetsContainer getBaseSets() {
		if (baseSets == null) {
			 // If the detector returns null, baseSets stays null and the next call asks again.
			 baseSets = baseSetsDetector
					.getSetsContainer(baseSetsKey, studyID);
			if (baseSets != null) {
				// Registers only when someone already listens here; otherwise addChangeListener
				// registers when the first listener arrives.
				if (countChangeListeners() > 0 && baseSets instanceof ChangeReportingData)
					((ChangeReportingData) baseSets).addChangeListener(this);
				if (baseSets instanceof PreprocGEData)
					studyID = ((PreprocGEData) baseSets).getName();
				else if (baseSets instanceof Solution)
					studyID = ((Solution) baseSets).getStudyID();

			}
		}

		return baseSets;
	}

	public GeneSetsContainer getEnrichmentDerivedSets(String inSetName) {
		// Builds one gene set per category the named set is enriched in, holding that category's
		// gene IDs with symbols taken from the base set; an unknown set name gives null.
		SimpleGeneSetsContainer res = new SimpleGeneSetsContainer(getName()
				+ "/" + inSetName + " - derived sets");
		GeneSet baseSet = getBaseSets().getSet(inSetName);
		if (baseSet == null)
			return null;

		// The container's index for the name selects the result, relying on enrichments being
		// aligned with the base sets.
		int setInd = baseSets.getSetInd(inSetName);
		EnrichmentResult enrchRes = enrichments.get(setInd);
		for (int i = 0; i < catNames.length; i++) {
			if (enrchRes.isEnriched(catNames[i])) {
				SimpleGeneSet set_i = new SimpleGeneSet(catNames[i]);
				Set<String> listGeneIds = enrchRes.getGeneIds(catNames[i]);
				Iterator iter = listGeneIds.iterator();
				while (iter.hasNext()) {
					String nextId = (String) iter.next();
					set_i.addGene(nextId, baseSet.getGeneSymbol(nextId));
				}
				res.addSet(set_i);
			}
		}

		return res;
	}

	public void dataChanged(DataChangeEvent inEvent) {
		// Re-fires any base-set change as a change of this solution.
		fireDataChanged();
	}
	
	/**
	 * Registers with the base sets when the first listener is added, or when they are loaded later
	 * with listeners present, so the container's events arrive through dataChanged.
	 */
	public void addChangeListener(DataListener listener) {
		// Checking the count before adding means registration with the base sets happens on the
		// step from zero listeners to one.
		if(countChangeListeners()==0 && baseSets instanceof ChangeReportingData)
			((ChangeReportingData)baseSets).addChangeListener(this);
		super.addChangeListener(listener);
	}
}
