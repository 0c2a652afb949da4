package edu.tau.compbio.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;

/**
 * Collects gene sets, each with its name and link, from a .gmt file or from a container of
 * gene sets. When asked to convert, each gene id found in the conversion file (a line holds an id
 * and the id it becomes, tab-separated) is replaced.
 */
public class GeneSetsReader {
	private final String conversionFile;
	private final boolean convert;
	private final HashMap<String, String> convertMap = new HashMap<String, String>();
	private final ArrayList<Set<String>> allSets = new ArrayList<Set<String>>();
	private final ArrayList<String> urls = new ArrayList<String>();
	private final ArrayList<String> setNames = new ArrayList<String>();

	public GeneSetsReader(String inConversionFile, boolean inConvert) {
		conversionFile = inConversionFile;
		convert = inConvert;
	}

	public void buildConvertMap() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(conversionFile));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] toks = line.split("\t");
				if (toks.length >= 2) {
					convertMap.put(toks[0].trim(), toks[1].trim());
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Reads a .gmt file: a line holds a set's name, its link (or description) and its gene ids,
	 * tab-separated; with inReverseOrder the link comes before the name.
	 */
	public void parseGeneSet(String inPath, boolean inReverseOrder) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(inPath));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] toks = line.split("\t");
				if (toks.length < 3 || line.startsWith("#")) {
					continue;
				}
				ArrayList<String> genes = new ArrayList<String>();
				for (int i = 2; i < toks.length; i++) {
					genes.add(toks[i].trim());
				}
				addSet(toks[inReverseOrder ? 1 : 0], toks[inReverseOrder ? 0 : 1], genes);
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Takes the container's sets, which have no links.
	 */
	public void extractGeneSetsFromSetsContainer(GeneSetsContainer inSets) {
		for (int i = 0; i < inSets.countSets(); i++) {
			GeneSet set = inSets.getSet(i);
			addSet(set.getName(), "", set.getGeneIds());
		}
	}

	private void addSet(String inName, String inUrl, Collection<String> inGenes) {
		Set<String> set = new LinkedHashSet<String>();
		for (String gene : inGenes) {
			if (!gene.isEmpty()) {
				set.add(convert ? convertMap.getOrDefault(gene, gene) : gene);
			}
		}
		allSets.add(set);
		urls.add(inUrl);
		setNames.add(inName);
	}

	public ArrayList<Set<String>> getAllSets() {
		return allSets;
	}

	public ArrayList<String> getUrls() {
		return urls;
	}

	public ArrayList<String> getSetNames() {
		return setNames;
	}
}
