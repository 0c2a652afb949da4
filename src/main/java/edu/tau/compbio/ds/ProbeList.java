/*
 * Holds probes in insertion order; getIdStrings copies their ids into a new array, keeping that
 * order.
 */
package edu.tau.compbio.ds;

import java.util.ArrayList;

/**
 * An ordered list of probes.
 */
public class ProbeList extends ArrayList<ProbeData> {
	public String[] getIdStrings() {
		String[] res = new String[size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = get(i).getID();
		}
		return res;
	}
}
