package edu.tau.compbio.ds;

import java.util.ArrayList;
import java.util.List;

/**
 * The peaks of a ChIP-seq data set, in the order of its file until an operation sorts them.
 */
public class ChipSeqPeakList extends ArrayList<ChipSeqPeakData> {

	public List<ChipSeqPeakData> getChipList() {
		return this;
	}
}
