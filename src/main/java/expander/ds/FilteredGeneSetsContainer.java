package expander.ds;

import edu.tau.compbio.ds.SimpleGeneSetsContainer;

/**
 * The sets of a container that the user picked.
 */
public class FilteredGeneSetsContainer extends SimpleGeneSetsContainer {
	public FilteredGeneSetsContainer(String inName) {
		super(inName);
	}

	public String[] getSetNames() {
		String[] res = new String[countSets()];
		for (int i = 0; i < res.length; i++) {
			res[i] = getSet(i).getName();
		}
		return res;
	}
}
