package edu.tau.compbio.util;

/**
 * Sorting helpers.
 */
public class SortUtils {
	/**
	 * Sorts keys[inLo..inHi] ascending, moving the entries of ioCarried along with their keys.
	 */
	public static void quicksort(double[] ioKeys, int inLo, int inHi, int[] ioCarried) {
		if (inLo >= inHi) {
			return;
		}
		double pivot = ioKeys[(inLo + inHi) >>> 1];
		int i = inLo, j = inHi;
		while (i <= j) {
			while (ioKeys[i] < pivot) {
				i++;
			}
			while (ioKeys[j] > pivot) {
				j--;
			}
			if (i <= j) {
				double key = ioKeys[i];
				ioKeys[i] = ioKeys[j];
				ioKeys[j] = key;
				int carried = ioCarried[i];
				ioCarried[i++] = ioCarried[j];
				ioCarried[j--] = carried;
			}
		}
		quicksort(ioKeys, inLo, j, ioCarried);
		quicksort(ioKeys, i, inHi, ioCarried);
	}
}
