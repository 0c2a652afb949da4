package edu.tau.compbio.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A map that keeps its keys in the order they were first put.
 */
public class OrderedHash<K, V> extends LinkedHashMap<K, V> {

	/**
	 * @return the keys in insertion order.
	 */
	public ArrayList<K> getOrderedKeys() {
		return new ArrayList<K>(keySet());
	}
}
