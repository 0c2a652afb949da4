package expander.ds;

import java.util.ArrayList;
import java.util.HashMap;

import edu.tau.compbio.ds.GseaItem;
import edu.tau.compbio.io.IOStorage;

/**
 * A GSEA result: a row for each gene set, with the genes' scores it was ranked by.
 */
public class GseaSol extends GeneralSolution {
	private final ArrayList<GseaItem> items;
	private final HashMap<String, Double> ranks;
	private final HashMap<String, String> pathwayNames;

	/**
	 * @param inPathwayNames the name to show for a set, by the set's name in the collection; null
	 * or missing names show the set's own.
	 */
	public GseaSol(String inName, IOStorage inInput, int inType, ArrayList<GseaItem> inItems,
			HashMap<String, Double> inRanks, HashMap<String, String> inPathwayNames) {
		super(inType, inName, null, inInput);
		items = inItems;
		ranks = inRanks;
		pathwayNames = inPathwayNames;
	}

	public ArrayList<GseaItem> getItems() {
		return items;
	}

	public String getSetName(GseaItem inItem) {
		String name = pathwayNames == null ? null : pathwayNames.get(inItem.getName());
		return name == null ? inItem.getName() : name;
	}
}
