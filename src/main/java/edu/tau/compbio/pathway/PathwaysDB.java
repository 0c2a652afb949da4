package edu.tau.compbio.pathway;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import edu.tau.compbio.io.MapFileReader;

/**
 * Pathways as gene categories, each category named by its pathway's title.
 */
public class PathwaysDB extends SimpleAnnotationDB {
	private final Map<String, Pathway> id2map = new LinkedHashMap<String, Pathway>();

	public PathwaysDB() {
		super("Pathways");
	}

	/**
	 * Reads pathways in KEGG's format. The map titles file has a map id, a tab and its title on each
	 * line; the pathway file has a gene id, a tab and the ids of the gene's maps separated by
	 * spaces. A map without a title is named by its id.
	 * @param inOrgName the organism the pathways belong to; the ids in the files are its own.
	 * @param inIdConvertor when not null, turns the pathway file's gene ids into the program's; genes
	 * it lacks are left out.
	 */
	public void readKEGGFormat(String inOrgName, String inMapTitlesPath, String inPathwayPath,
			Hashtable<String, String> inIdConvertor) throws IOException {
		Hashtable<String, String> titles = new Hashtable<String, String>();
		if (!new MapFileReader().readMapFile(inMapTitlesPath, titles, null)) {
			throw new IOException("Failed reading file " + inMapTitlesPath);
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(inPathwayPath))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] toks = line.trim().split("\\s+");
				String gene = inIdConvertor == null ? toks[0] : inIdConvertor.get(toks[0]);
				for (int i = 1; gene != null && i < toks.length; i++) {
					Pathway map = id2map.get(toks[i]);
					if (map == null) {
						map = new Pathway(titles.getOrDefault(toks[i], toks[i]));
						id2map.put(toks[i], map);
					}
					addAnnotation(gene, map.getTitle());
				}
			}
		}
	}

	/**
	 * @return the pathways read, by map id.
	 */
	public Map<String, Pathway> get_id2map() {
		return id2map;
	}
}
