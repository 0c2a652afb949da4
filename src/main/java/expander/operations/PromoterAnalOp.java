/*
 * Runs promoter analysis on the gene sets of the GeneSetsOp superclass, after that class's
 * extractInput and doYourThing succeed. It reads its own fields and hands each set's gene ids, a
 * copy of the background set and the inherited p-value threshold to PromoterAnalAlgo. It then
 * builds a PromoterAnalSol from the enrichment results and the algorithm's PWM lengths and hits.
 * The promoter sequences file is opened only when coding regions are to be ignored. A failed file
 * read or a malformed number in the fingerprints file ends the run with errMsg set, not with an
 * exception.
 */
package expander.operations;

import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

import edu.tau.compbio.algorithm.PromoterAnalAlgo;
import edu.tau.compbio.io.PrimaSeqFileReader;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.stat.MultipleTestingCorrection;

import expander.ds.MainData;
import expander.ds.OrganismInfo;
import expander.ds.PromoterAnalSol;
import expander.util.ConstStrs;
import expander.util.Constants;
import expander.util.SerialNumberGenerator;

/**
 * The operation of promoter analysis: the transcription factors whose hits, from the organism's
 * TF fingerprints, fall on the promoters of each gene group more often than on the background's.
 */
public class PromoterAnalOp extends GeneSetsOp {

	/** Names of the input fields, after the promoter analysis dialog's fields */
	public static final String FP_FILE_INPUT = "Fingerprints file", PWM_FILE_INPUT = "PWM file",
			SEQ_FILE_INPUT = "Promoter sequences file", HITS_FROM_INPUT = "Consider hits from",
			HITS_TO_INPUT = "Consider hits to", IGNORE_CODING_INPUT = "Ignore coding regions";

	private String fpFile, pwmFile, seqFile;
	private int hitsFrom, hitsTo;
	private boolean ignoreCoding;
	/**
	 * Taken from a general input field, so extractInput checks its type before keeping it.
	 */
	private MultipleTestingCorrection mtc;
	/**
	 * Bounded to 0 or 1 by its input field; getInfo compares it with
	 * Constants.CORRECTION_PER_GROUP to name the grouping.
	 */
	private int mtcPerClust;

	public PromoterAnalOp(MainData inStore) {
		super(inStore, true);
	}

	protected void defineInputConstraints() {
		super.defineInputConstraints();
		// The fingerprints and PWM files are named relative to their folders; the sequences file
		// by its path, and it is read only to ignore coding regions.
		input.setStringParam(FP_FILE_INPUT, 1, 1000, true);
		input.setStringParam(PWM_FILE_INPUT, 1, 1000, true);
		input.setStringParam(SEQ_FILE_INPUT, 0, 1000, false);
		input.setIntegerParam(HITS_FROM_INPUT, -100000, 100000, true);
		input.setIntegerParam(HITS_TO_INPUT, -100000, 100000, true);
		input.setBooleanParam(IGNORE_CODING_INPUT, false);
		input.setGeneralParam(MULT_TESTS_CORRECTION_INPUT, true);
		input.setIntegerParam(MULT_TESTS_CORRECTION_GROUPS, 0, 1, true);
	}

	protected boolean extractInput() {
		if (!super.extractInput())
			return false;
		fpFile = input.getStrVal(FP_FILE_INPUT);
		pwmFile = input.getStrVal(PWM_FILE_INPUT);
		seqFile = input.getStrVal(SEQ_FILE_INPUT);
		hitsFrom = input.getIntVal(HITS_FROM_INPUT);
		hitsTo = input.getIntVal(HITS_TO_INPUT);
		// An absent box counts as false; the check keeps getBoolVal from being asked for a missing
		// field.
		ignoreCoding = input.containsField(IGNORE_CODING_INPUT) && input.getBoolVal(IGNORE_CODING_INPUT);
		mtcPerClust = input.getIntVal(MULT_TESTS_CORRECTION_GROUPS);
		Object obj = input.getVal(MULT_TESTS_CORRECTION_INPUT);
		// Returns false with errMsg unset, so run falls back to the input's own error message.
		if (!(obj instanceof MultipleTestingCorrection))
			return false;
		mtc = (MultipleTestingCorrection) obj;
		return true;
	}

	public boolean doYourThing() {
		// Nothing here runs unless the superclass's step succeeds.
		if (!super.doYourThing())
			return false;
		OrganismInfo org = store.getOrgInfo();
		try {
			// Null is passed to the algorithm unless both conditions hold; sequences are read up
			// to the organism's maximal promoter range end.
			PrimaSeqFileReader seqs = ignoreCoding && seqFile != null
					? new PrimaSeqFileReader(seqFile, org.getPromAnalRangeEndMax()) : null;
			ArrayList<Collection<String>> listedSets = new ArrayList<Collection<String>>();
			// Each set is passed as its gene ids, in set order.
			for (int i = 0; i < geneSets.countSets(); i++)
				listedSets.add(geneSets.getSet(i).getGeneIds());
			PromoterAnalAlgo algo = new PromoterAnalAlgo(ConstStrs.location);
			AbstractList<EnrichmentResult> resList = algo.operate(org.getName(), fpFile, pwmFile, seqs, hitsFrom,
					hitsTo, listedSets, new HashSet<String>(bgSet), threshPVal, Constants.MIN_OVERLAP, mtc, mtcPerClust);
			// TreeSet keeps each category once and sorts the names, whatever the order of the
			// results.
			TreeSet<String> catNames = new TreeSet<String>();
			for (EnrichmentResult res : resList)
				catNames.addAll(res.getCategories());
			// The PWM lengths and hits are read after operate, so they come from this run.
			sol = new PromoterAnalSol(getSolName(), getInfo(), input, catNames.toArray(new String[0]), resList,
					geneSets, hitsFrom, hitsTo, algo.getPWMLengths(), algo.getHits());
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			errMsg = "Exception occured when reading file " + ioe.getMessage();
			return false;
		}
		catch (NumberFormatException nfe) {
			errMsg = "Illegal hit position in fingerprints file " + fpFile + ": " + nfe.getMessage();
			return false;
		}
		return true;
	}

	protected String getSolName() {
		// Numbers are counted per gene-set name and analysis, so each set has its own sequence: a
		// second run on a set named S gets S, a space, then PROMOTER_ANAL followed by 2.
		SerialNumberGenerator sng = store.getSerialNumberGenerator(geneSets.getName() + ConstStrs.PROMOTER_ANAL);
		return geneSets.getName() + " " + ConstStrs.PROMOTER_ANAL + sng.getNextNumber();
	}

	public ArrayList<String> getInfo() {
		ArrayList<String> res = super.getInfo();
		res.add("Multiple testing correction: " + mtc);
		// With no correction the grouping line would say nothing, so it is left out.
		if (mtc != MultipleTestingCorrection.NO_CORRECTION)
			res.add(mtcPerClust == Constants.CORRECTION_PER_GROUP ? MULT_TESTS_CORRECTION_PER_GROUP : MULT_TESTS_CORRECTION_ALL_GROUPS);
		res.add(FP_FILE_INPUT + ": " + fpFile);
		res.add(PWM_FILE_INPUT + ": " + pwmFile);
		res.add("Hits range: " + hitsFrom + " to " + hitsTo);
		// Same condition as the one that opens the sequences file, so the line appears only when
		// that file was read.
		if (ignoreCoding && seqFile != null)
			res.add(IGNORE_CODING_INPUT + " marked in " + seqFile);
		return res;
	}

	public String getName() {
		return ConstStrs.PROMOTER_ANAL;
	}
}
