package expander.ds;

/**
 * An organism the program has data for: its name and id.
 */
public class OrganismInfo implements Comparable<OrganismInfo> {

	public enum OrgID {
		NONE, HUMAN, MOUSE, RAT, FLY, WORM, YEAST, ZEBRAFISH, CHICKEN
	}

	/** The organisms the program knows, by the names their data folders have. */
	public static final OrganismInfo[] KNOWN_ORGANISMS = { new OrganismInfo("human", OrgID.HUMAN.ordinal()),
			new OrganismInfo("mouse", OrgID.MOUSE.ordinal()), new OrganismInfo("rat", OrgID.RAT.ordinal()),
			new OrganismInfo("fly", OrgID.FLY.ordinal()), new OrganismInfo("c.elegans", OrgID.WORM.ordinal()),
			new OrganismInfo("s.cerevisiae", OrgID.YEAST.ordinal()),
			new OrganismInfo("zebrafish", OrgID.ZEBRAFISH.ordinal()),
			new OrganismInfo("chicken", OrgID.CHICKEN.ordinal()) };

	/** KEGG's code of each OrgID's organism; "map" names KEGG's reference maps. */
	private static final String[] KEGG_CODES = { "map", "hsa", "mmu", "rno", "dme", "cel", "sce", "dre", "gga" };

	private final String name;
	private final int id;

	public OrganismInfo(String inName, int inId) {
		name = inName;
		id = inId;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the name of the organism's data zip on the data server.
	 */
	public String getDataFileName() {
		return name + ".zip";
	}

	/**
	 * @return the first position, relative to the transcription start, that the organism's
	 * promoter data covers.
	 */
	public int getPromAnalRangeStartMin() {
		return -1000;
	}

	/**
	 * @return the last position of the organism's promoter data; each promoter sequence ends there.
	 */
	public int getPromAnalRangeEndMax() {
		return 200;
	}

	public OrgID getOrgID() {
		return OrgID.values()[id];
	}

	/**
	 * @return the address of the organism's KEGG pathway maps, which a map id follows.
	 */
	public String getGeneKeggDBURL() {
		return "https://www.kegg.jp/kegg-bin/show_pathway?" + KEGG_CODES[id];
	}

	/**
	 * @return the kind of gene ids the organism's data use.
	 */
	public String getRefIds() {
		return id == OrgID.NONE.ordinal() ? "any" : "Entrez gene IDs";
	}

	public int compareTo(OrganismInfo inOther) {
		return name.compareTo(inOther.name);
	}

	public boolean equals(Object inOther) {
		return inOther instanceof OrganismInfo && ((OrganismInfo) inOther).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}

	/**
	 * @return the address of a gene's page in the gene database, which the gene's id follows.
	 */
	public String getDefGeneDBURL() {
		return "https://www.ncbi.nlm.nih.gov/gene/";
	}

	/**
	 * @return per gene database, the address of a page of several genes, which their ids follow,
	 * comma-separated.
	 */
	public java.util.Map<String, String> getGeneDBURLs() {
		return java.util.Collections.singletonMap("NCBI Gene", "https://www.ncbi.nlm.nih.gov/gene/?term=");
	}
}
