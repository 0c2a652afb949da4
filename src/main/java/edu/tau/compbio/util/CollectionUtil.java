/*
 * Combines string collections into sets and flattens a collection into a string array. The sets
 * returned keep the order in which elements first appear in the inputs.
 */
package edu.tau.compbio.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Set operations on collections of strings.
 */
public class CollectionUtil {

	/**
	 * Null collections are skipped, and a repeated element keeps its first position.
	 */
	public static Set<String> getUnion(Collection... inColls) {
		Set<String> res = new LinkedHashSet<String>();
		for (Collection c : inColls) {
			if (c != null) {
				res.addAll(c);
			}
		}
		return res;
	}

	public static Set<String> getOverlap(Collection<String> inFirst, Collection<String> inSecond) {
		Set<String> res = new LinkedHashSet<String>(inFirst);
		// A non-Set second collection is copied into a HashSet so each retainAll lookup is a hash
		// probe rather than a scan.
		res.retainAll(inSecond instanceof Set ? inSecond : new HashSet<String>(inSecond));
		return res;
	}

	public static int sizeOverlap(Collection<String> inFirst, Collection<String> inSecond) {
		return getOverlap(inFirst, inSecond).size();
	}

	public static String[] buildStringArray(Collection inColl) {
		String[] res = new String[inColl.size()];
		int i = 0;
		for (Object o : inColl) {
			res[i++] = o.toString();
		}
		return res;
	}
}
