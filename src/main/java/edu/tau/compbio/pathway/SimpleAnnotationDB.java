package edu.tau.compbio.pathway;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import edu.tau.compbio.genedb.GeneDB;

/**
 * Categories of genes: each category name maps to the ids of its genes.
 */
public class SimpleAnnotationDB {
	private final String name;
	private final Map<String, Set<String>> catToGenes = new LinkedHashMap<String, Set<String>>();

	public SimpleAnnotationDB(String inName) {
		name = inName;
	}

	public String getName() {
		return name;
	}

	public void addAnnotation(String inGeneId, String inCat) {
		Set<String> genes = catToGenes.get(inCat);
		if (genes == null) {
			genes = new HashSet<String>();
			catToGenes.put(inCat, genes);
		}
		genes.add(inGeneId);
	}

	public Collection<String> getCategories() {
		return catToGenes.keySet();
	}

	public Set<String> getGenes(String inCat) {
		return catToGenes.get(inCat);
	}

	public Set<String> getAllGenes() {
		Set<String> res = new HashSet<String>();
		for (Set<String> genes : catToGenes.values()) {
			res.addAll(genes);
		}
		return res;
	}

	/**
	 * Reads a GMT file: per line a category name, a description, then its genes. Gene symbols are
	 * turned into ids through the gene DB; entries it does not know are kept as they are.
	 */
	public static SimpleAnnotationDB loadGMTFile(String inPath, String inDBName, GeneDB inGeneDB)
			throws IOException {
		SimpleAnnotationDB res = new SimpleAnnotationDB(inDBName);
		BufferedReader reader = new BufferedReader(new FileReader(inPath));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] toks = line.split("\t");
				for (int i = 2; i < toks.length; i++) {
					String gene = toks[i].trim();
					if (gene.isEmpty()) {
						continue;
					}
					String id = inGeneDB == null ? null : inGeneDB.getGeneId(gene);
					res.addAnnotation(id == null ? gene : id, toks[0]);
				}
			}
		} finally {
			reader.close();
		}
		return res;
	}

	/**
	 * Reads a tab-delimited file with a gene id and a category on each line, in the given columns
	 * (1-based). Lines starting with '#' and lines too short are skipped.
	 * @param inGeneFilter when not null, only these genes are kept.
	 */
	public static SimpleAnnotationDB loadAnnotationDB(String inPath, String inDBName, int inGeneCol,
			int inCatCol, Set<String> inGeneFilter) throws IOException {
		SimpleAnnotationDB res = new SimpleAnnotationDB(inDBName);
		BufferedReader reader = new BufferedReader(new FileReader(inPath));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] toks = line.split("\t");
				if (line.startsWith("#") || toks.length < Math.max(inGeneCol, inCatCol)) {
					continue;
				}
				String gene = toks[inGeneCol - 1].trim();
				String cat = toks[inCatCol - 1].trim();
				if (gene.isEmpty() || cat.isEmpty() || (inGeneFilter != null && !inGeneFilter.contains(gene))) {
					continue;
				}
				res.addAnnotation(gene, cat);
			}
		} finally {
			reader.close();
		}
		return res;
	}
}
