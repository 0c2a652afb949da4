package cytoRestExamples;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import cytoRestExamples.ds.Network;

/**
 * Stands in for cytoRestExamples.CyRestServices, the REST client of the network viewer (CyREST of a
 * running Cytoscape), which can't be had here. No viewer runs: each network it is sent is written
 * to a file in the working directory, "<network name>.cyjs" (Cytoscape.js JSON: the nodes with
 * their node table columns, the edges, and the program's visual style with the node fill colours
 * mapped from a column's values), and the file's path is printed. Colouring the nodes writes the
 * file again.
 */
public class CyRestServices {
	/** The name of the program's visual style. */
	public static final String STYLE_NAME = "expander";
	private static final String DEF_NODE_COLOR = "#c0c0c0", EDGE_COLOR = "#808080";

	private final Map<Integer, Network> networks = new HashMap<Integer, Network>();
	/** per network: the node table's columns, each a node name to value map */
	private final Map<Integer, Map<String, Map<String, String>>> nodeTables = new HashMap<Integer, Map<String, Map<String, String>>>();
	/** per network: the column that maps the fill colour and its value to colour map */
	private final Map<Integer, String> colorColumns = new HashMap<Integer, String>();
	private final Map<Integer, Map<String, String>> colorMappings = new HashMap<Integer, Map<String, String>>();

	/**
	 * Makes sure the program's visual style can be used: it is written with each network, so this
	 * only fails when no network can be written.
	 */
	public void createExpanderVisualStyleInCytoscape() throws Exception {
		if (!new File(".").canWrite()) {
			throw new IOException("Cannot write to " + new File(".").getAbsolutePath());
		}
	}

	/**
	 * Shows the network in the program's style.
	 * @return the network's id.
	 */
	public int viewInetractionMapInCy(Network inNet) throws Exception {
		createExpanderVisualStyleInCytoscape();
		int id = networks.size() + 1;
		networks.put(id, inNet);
		nodeTables.put(id, new LinkedHashMap<String, Map<String, String>>());
		write(id);
		return id;
	}

	/**
	 * Puts each node's label in the column and maps the labels to node fill colours ("#rrggbb").
	 * Either map may be null; nodes without a label keep the style's colour.
	 * @param inOther1 further node mappings, which the callers do not use; so are inOther2 and
	 * inOther3.
	 */
	public void colorNodes(int inNetId, String inColumn, HashMap<String, String> inNodeToLabel,
			HashMap<String, String> inLabelToColor, Object inOther1, Object inOther2, Object inOther3) throws Exception {
		if (!networks.containsKey(inNetId)) {
			throw new IOException("No network of id " + inNetId);
		}
		nodeTables.get(inNetId).put(inColumn, inNodeToLabel == null ? new HashMap<String, String>() : inNodeToLabel);
		colorColumns.put(inNetId, inColumn);
		colorMappings.put(inNetId, inLabelToColor == null ? new HashMap<String, String>() : inLabelToColor);
		write(inNetId);
	}

	private void write(int inId) throws IOException {
		Network net = networks.get(inId);
		File file = new File(net.getName().replaceAll("[^\\w .-]", "_") + ".cyjs");
		PrintWriter out = new PrintWriter(file, "UTF-8");
		out.println("{\"data\": {\"name\": " + str(net.getName()) + ", \"SUID\": " + inId + "},");
		out.println("\"elements\": {\"nodes\": [");
		int i = 0;
		for (String node : net.getNodes()) {
			StringBuilder data = new StringBuilder("{\"id\": " + str(node) + ", \"name\": " + str(node));
			for (Map.Entry<String, Map<String, String>> col : nodeTables.get(inId).entrySet()) {
				String val = col.getValue().get(node);
				if (val != null) {
					data.append(", ").append(str(col.getKey())).append(": ").append(str(val));
				}
			}
			out.println("  {\"data\": " + data + "}}" + (++i < net.getNodes().size() ? "," : ""));
		}
		out.println("], \"edges\": [");
		i = 0;
		for (String[] e : net.getEdges()) {
			out.println("  {\"data\": {\"source\": " + str(e[0]) + ", \"interaction\": " + str(e[1]) + ", \"target\": "
					+ str(e[2]) + "}}" + (++i < net.getEdges().size() ? "," : ""));
		}
		out.println("]},");
		out.println("\"style\": {\"title\": " + str(STYLE_NAME) + ", \"style\": [");
		out.print("  {\"selector\": \"node\", \"css\": {\"content\": \"data(name)\", \"background-color\": "
				+ str(DEF_NODE_COLOR) + "}},\n  {\"selector\": \"edge\", \"css\": {\"line-color\": " + str(EDGE_COLOR) + "}}");
		String col = colorColumns.get(inId);
		if (col != null) {
			for (Map.Entry<String, String> m : colorMappings.get(inId).entrySet()) {
				out.print(",\n  {\"selector\": " + str("node[" + col + " = '" + m.getKey() + "']")
						+ ", \"css\": {\"background-color\": " + str(m.getValue()) + "}}");
			}
		}
		out.println("\n]}}");
		out.close();
		System.out.println("Network viewer stand-in: network " + net.getName() + " written to " + file.getAbsolutePath());
	}

	private static String str(String inText) {
		return "\"" + inText.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
