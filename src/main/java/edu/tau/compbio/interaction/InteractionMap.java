package edu.tau.compbio.interaction;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A network of interacting genes (interactors), read from a SIF file. An interaction joins its two
 * interactors both ways. Algorithms that work on interactor indices need reindexInteractors after
 * the network changes.
 */
public class InteractionMap {
	private final String name;
	private final Map<String, Set<String>> neighbours = new LinkedHashMap<String, Set<String>>();
	private final List<String[]> interactions = new ArrayList<String[]>();
	private String[] interactorIds = new String[0];
	private final Map<String, Integer> interactorInds = new HashMap<String, Integer>();
	private int[][] neighbourInds = new int[0][];

	public InteractionMap(String inName) {
		name = inName;
	}

	/**
	 * Reads a SIF file: each line an interactor, the interaction type and one or more interactors
	 * it interacts with (tab- or space-separated); a line of one interactor adds it alone.
	 */
	public static InteractionMap read(String inPath, String inName) throws IOException {
		InteractionMap res = new InteractionMap(inName);
		BufferedReader reader = new BufferedReader(new FileReader(inPath));
		try {
			String line;
			int lineNum = 0;
			while ((line = reader.readLine()) != null) {
				lineNum++;
				String[] toks = line.trim().split(line.indexOf('\t') >= 0 ? "\\s*\t\\s*" : "\\s+");
				if (toks[0].isEmpty()) {
					continue;
				}
				if (toks.length == 2) {
					throw new IOException("Expecting an interactor, an interaction type and interactors in line "
							+ lineNum + " of " + inPath);
				}
				res.addInteractor(toks[0]);
				for (int i = 2; i < toks.length; i++) {
					res.addInteraction(toks[0], toks[1], toks[i]);
				}
			}
		} finally {
			reader.close();
		}
		res.reindexInteractors();
		return res;
	}

	private void addInteractor(String inId) {
		if (!neighbours.containsKey(inId)) {
			neighbours.put(inId, new LinkedHashSet<String>());
		}
	}

	private void addInteraction(String inSource, String inType, String inTarget) {
		addInteractor(inSource);
		addInteractor(inTarget);
		neighbours.get(inSource).add(inTarget);
		neighbours.get(inTarget).add(inSource);
		interactions.add(new String[] { inSource, inType, inTarget });
	}

	/**
	 * Numbers the interactors 0..n-1 in the order they were added, for the index-based members.
	 */
	public void reindexInteractors() {
		interactorIds = neighbours.keySet().toArray(new String[0]);
		interactorInds.clear();
		for (int i = 0; i < interactorIds.length; i++) {
			interactorInds.put(interactorIds[i], i);
		}
		neighbourInds = new int[interactorIds.length][];
		for (int i = 0; i < interactorIds.length; i++) {
			Set<String> n = neighbours.get(interactorIds[i]);
			neighbourInds[i] = new int[n.size()];
			int j = 0;
			for (String id : n) {
				neighbourInds[i][j++] = interactorInds.get(id);
			}
		}
	}

	public int sizeInteractors() {
		return interactorIds.length;
	}

	public String getInteractorId(int inInd) {
		return interactorIds[inInd];
	}

	/**
	 * @return the index given by the last reindexing, or -1.
	 */
	public int getInteractorIndex(String inId) {
		Integer res = interactorInds.get(inId);
		return res == null ? -1 : res;
	}

	public int[] getNeighbourIndices(int inInd) {
		return neighbourInds[inInd];
	}

	/**
	 * @return the interactions as {source, type, target}, in the order they were added.
	 */
	public List<String[]> getInteractions() {
		return interactions;
	}

	public String toString() {
		return name;
	}
}
