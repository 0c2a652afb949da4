package edu.tau.compbio.util;

import java.util.LinkedHashMap;

/**
 * A hash table that keeps its keys in the order they were put.
 */
public class OrderedHash<K, V> extends LinkedHashMap<K, V> {
}
