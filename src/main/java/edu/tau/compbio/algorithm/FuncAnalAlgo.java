package edu.tau.compbio.algorithm;

import java.io.File;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.io.IOMgr;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.pathway.SimpleAnnotationDB;
import edu.tau.compbio.pathway.SimpleEnrichmentAnalysis;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.AlgoOutputHandler;
import edu.tau.compbio.util.BooleanFlag;
import edu.tau.compbio.util.CollectionUtil;

import expander.util.Constants;

/**
 * GO enrichment of gene groups. The categories of each chosen sub-type are read from its file in
 * the annotation folder (process.txt, function.txt, location.txt: a gene id and a category a
 * line); categories with more background genes than the maximal class size are left out. Each
 * group is tested with the hypergeometric test over the annotated background genes. When a number
 * of iterations is given, each p-value is corrected by that many random groups of the same size:
 * it becomes the share of random groups whose best p-value is as low (counting the group itself).
 */
public class FuncAnalAlgo {

	/** The annotation file of each sub-type, in the order of the sub-types input */
	public static final String[] ANNOT_FILES = { "process.txt", "function.txt", "location.txt" };

	private final String workDir;
	private final IOStorage input = new IOMgr();
	private final BooleanFlag cancelled = new BooleanFlag();
	private final List<AlgoOutputListener> listeners = new ArrayList<AlgoOutputListener>();
	private String errMsg;
	private AbstractList<EnrichmentResult> enrichments;

	/**
	 * @param inWorkDir the folder that a relative annotation folder is taken from.
	 */
	public FuncAnalAlgo(String inWorkDir) {
		workDir = inWorkDir;
	}

	public BooleanFlag getCancelledFlag() {
		return cancelled;
	}

	public void registerOutStreamListener(AlgoOutputListener inListener) {
		listeners.add(inListener);
	}

	public IOStorage getInputStorage() {
		return input;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public AbstractList<EnrichmentResult> getEnrichments() {
		return enrichments;
	}

	/**
	 * @return the categories enriched in any group.
	 */
	public String[] getFunctionNames() {
		Collection[] cats = new Collection[enrichments.size()];
		for (int i = 0; i < cats.length; i++) {
			cats[i] = enrichments.get(i).getCategories();
		}
		return CollectionUtil.buildStringArray(CollectionUtil.getUnion(cats));
	}

	public boolean operate() {
		Boolean[] subTypes = (Boolean[]) input.getArrVal("Annotation sub-types");
		HashSet<String> bg = new HashSet<String>((Set<String>) input.getVal("Background set"));
		GeneSetsContainer sets = (GeneSetsContainer) input.getVal("Gene groups");
		int maxClassSize = input.getIntVal("Max size of class to consider");
		float thresh = input.getFloatVal("Threshold p-value");
		int iters = input.containsField("Number of iterations") ? input.getIntVal("Number of iterations") : 0;
		File dir = new File(input.getStrVal("Annotation files loaction"));
		if (!dir.isAbsolute()) {
			dir = new File(workDir, dir.getPath());
		}
		AlgoOutputHandler out = new AlgoOutputHandler(listeners);
		if (!Arrays.asList(subTypes).contains(Boolean.TRUE)) {
			errMsg = "Please choose at least one annotation sub-type (process, function or location).";
			return false;
		}

		SimpleAnnotationDB annots = new SimpleAnnotationDB("GO");
		for (int t = 0; t < ANNOT_FILES.length; t++) {
			if (!subTypes[t]) {
				continue;
			}
			File file = new File(dir, ANNOT_FILES[t]);
			try {
				SimpleAnnotationDB db = SimpleAnnotationDB.loadAnnotationDB(file.getPath(), ANNOT_FILES[t], 1, 2, bg);
				for (String cat : db.getCategories()) {
					if (db.getGenes(cat).size() <= maxClassSize) {
						for (String gene : db.getGenes(cat)) {
							annots.addAnnotation(gene, cat);
						}
					}
				}
			} catch (IOException e) {
				errMsg = "Failed reading annotation file " + file.getPath();
				return false;
			}
		}

		ArrayList<Collection<String>> groups = new ArrayList<Collection<String>>();
		for (int i = 0; i < sets.countSets(); i++) {
			groups.add(sets.getSet(i).getGeneIds());
		}
		out.fireOutStreamText("GO enrichment: " + annots.getCategories().size() + " categories, " + groups.size()
				+ " groups");
		SimpleEnrichmentAnalysis anal = new SimpleEnrichmentAnalysis();
		AbstractList<EnrichmentResult> raw = anal.computeEnrichments(groups, bg, annots, iters > 0 ? 1 : thresh,
				Constants.MIN_OVERLAP, MultipleTestingCorrection.NO_CORRECTION, Constants.CORRECTION_ALL_GROUPS);
		if (iters == 0) {
			enrichments = raw;
			return true;
		}

		ArrayList<String> universe = new ArrayList<String>(CollectionUtil.getOverlap(bg, annots.getAllGenes()));
		Random random = new Random();
		enrichments = new ArrayList<EnrichmentResult>();
		for (int i = 0; i < groups.size(); i++) {
			out.fireOutStreamText("GO enrichment: " + iters + " random groups for group " + (i + 1));
			int size = CollectionUtil.sizeOverlap(groups.get(i), universe);
			ArrayList<Collection<String>> randomGroups = new ArrayList<Collection<String>>();
			for (int r = 0; r < iters; r++) {
				if (cancelled.getValue()) {
					errMsg = "GO enrichment was cancelled";
					return false;
				}
				Collections.shuffle(universe, random);
				randomGroups.add(new ArrayList<String>(universe.subList(0, size)));
			}
			AbstractList<EnrichmentResult> randomRes = anal.computeEnrichments(randomGroups, bg, annots, 1,
					Constants.MIN_OVERLAP, MultipleTestingCorrection.NO_CORRECTION, Constants.CORRECTION_ALL_GROUPS);
			EnrichmentResult raw_i = raw.get(i);
			EnrichmentResult res_i = new EnrichmentResult();
			for (int j = 0; j < raw_i.sizeCategories(); j++) {
				int asLow = 1;
				for (EnrichmentResult rand : randomRes) {
					if (rand.getLowestRawPValue() <= raw_i.getRawPValue(j)) {
						asLow++;
					}
				}
				double pVal = (double) asLow / (iters + 1);
				if (pVal <= thresh) {
					res_i.addEnrichment(raw_i.getCategory(j), raw_i.getRawPValue(j), pVal, raw_i.getQValue(j),
							raw_i.getBPValue(j), raw_i.getEnrichmentFactor(j), raw_i.getGeneIds(j));
				}
			}
			enrichments.add(res_i);
		}
		return true;
	}
}
