package cytoRestExamples.ds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.SimpleInteractorSet;

/**
 * Stands in for cytoRestExamples.ds.Network of the network viewer's REST client, which can't be had
 * here: the network sent to the viewer, made of the interactors of a set (its nodes) and the
 * interactions between them (its edges).
 */
public class Network {
	private final String name;
	private final List<String> nodes;
	private final List<String[]> edges = new ArrayList<String[]>();

	public Network(String inName, InteractionMap inMap, SimpleInteractorSet inInteractors) {
		name = inName;
		nodes = inInteractors.getGeneIds();
		Set<String> ids = new HashSet<String>(nodes);
		for (String[] e : inMap.getInteractions()) {
			if (ids.contains(e[0]) && ids.contains(e[2])) {
				edges.add(e);
			}
		}
	}

	public String getName() {
		return name;
	}

	public List<String> getNodes() {
		return nodes;
	}

	/**
	 * @return the edges as {source, interaction type, target}.
	 */
	public List<String[]> getEdges() {
		return edges;
	}
}
