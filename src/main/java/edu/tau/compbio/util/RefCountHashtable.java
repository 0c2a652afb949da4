package edu.tau.compbio.util;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * A table whose keys are counted: each put adds a reference to its key, each remove takes one
 * away, and the entry goes only with its last reference.
 */
public class RefCountHashtable<K, V> extends Hashtable<K, V> {
	private final HashMap<Object, Integer> refs = new HashMap<Object, Integer>();

	public synchronized V put(K inKey, V inVal) {
		refs.merge(inKey, 1, Integer::sum);
		return super.put(inKey, inVal);
	}

	public synchronized V remove(Object inKey) {
		Integer count = refs.get(inKey);
		if (count == null) {
			return null;
		}
		if (count > 1) {
			refs.put(inKey, count - 1);
			return get(inKey);
		}
		refs.remove(inKey);
		return super.remove(inKey);
	}
}
