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

	public OrgID getOrgID() {
		return OrgID.values()[id];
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
