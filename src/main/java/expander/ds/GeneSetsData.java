package expander.ds;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import edu.tau.compbio.ds.SimpleGeneSet;
import edu.tau.compbio.ds.SimpleGeneSetsContainer;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.genedb.GeneDBEntry;

import expander.util.ConstStrs;
import expander.util.Constants;

/**
 * Gene groups loaded from a file, for an organism.
 */
public class GeneSetsData extends SimpleGeneSetsContainer implements Solution {
	private final String orgName;

	public GeneSetsData(String inName, String inOrgName) {
		super(inName);
		orgName = inOrgName;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getKey() {
		return getStudyID() + "/" + getName();
	}

	public String getStudyID() {
		return ConstStrs.NO_STUDY_ASSOC;
	}

	public int getType() {
		return Constants.GENE_CLUST_SOL;
	}

	/**
	 * Reads gene groups: a .gmt file (group name, description, then its genes a line), or lines of
	 * a gene id and its group name separated by white space. Symbols, and ids of genes given by
	 * symbol, come from the gene DB when there is one.
	 */
	public static GeneSetsData read(String inPath, String inName, String inOrgName, GeneDB inGeneDB)
			throws IOException {
		Map<String, SimpleGeneSet> sets = new LinkedHashMap<String, SimpleGeneSet>();
		BufferedReader reader = new BufferedReader(new FileReader(inPath));
		try {
			String line;
			boolean gmt = inPath.endsWith(".gmt");
			while ((line = reader.readLine()) != null) {
				String[] toks = gmt ? line.split("\t") : line.trim().split("\\s+");
				if (toks.length < 2 || toks[0].isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (gmt) {
					for (int i = 2; i < toks.length; i++) {
						addGene(sets, toks[0], toks[i].trim(), inGeneDB);
					}
				} else {
					addGene(sets, toks[1], toks[0], inGeneDB);
				}
			}
		} finally {
			reader.close();
		}
		GeneSetsData res = new GeneSetsData(inName, inOrgName);
		for (SimpleGeneSet set : sets.values()) {
			res.addSet(set);
		}
		return res;
	}

	private static void addGene(Map<String, SimpleGeneSet> inSets, String inSetName, String inGene,
			GeneDB inGeneDB) {
		if (inGene.isEmpty()) {
			return;
		}
		SimpleGeneSet set = inSets.get(inSetName);
		if (set == null) {
			set = new SimpleGeneSet(inSetName);
			inSets.put(inSetName, set);
		}
		String id = inGeneDB == null ? null : inGeneDB.getGeneId(inGene);
		GeneDBEntry entry = id == null ? null : inGeneDB.getEntry(id);
		set.addGene(id == null ? inGene : id, entry == null ? null : entry.getName());
	}
}
