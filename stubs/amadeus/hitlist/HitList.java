package amadeus.hitlist;

import amadeus.ds.IntIterator;

/**
 * Stand-in for the motif finder's hit list of a motif in an organism: the hits in all promoters
 * (the background, which holds the targets) ordered by promoter, with counts of hits and of
 * promoters hit (coverage) in the background and in the targets.
 */
public class HitList {
	private final int[] m_hits;
	private final int[] m_locShifts;

	/**
	 * @param inHits the hits, those of a promoter together.
	 * @param inLocShifts per promoter, where its sequence starts in the analysed range.
	 */
	public HitList(int[] inHits, int[] inLocShifts) {
		m_hits = inHits;
		m_locShifts = inLocShifts;
	}

	public IntIterator iterator() {
		return new IntIterator(m_hits, m_hits.length);
	}

	public int getBgHits() {
		return m_hits.length;
	}

	public int getTargetHits() {
		int res = 0;
		for (int hit : m_hits) {
			res += Hit.getTarFlag(hit);
		}
		return res;
	}

	public int getBgCoverage() {
		return coverage(false);
	}

	public int getTargetCoverage() {
		return coverage(true);
	}

	private int coverage(boolean inTargetsOnly) {
		int res = 0, prev = -1;
		for (int hit : m_hits) {
			if (Hit.getPromoterIdx(hit) != prev && (!inTargetsOnly || Hit.getTarFlag(hit) == 1)) {
				res++;
			}
			prev = Hit.getPromoterIdx(hit);
		}
		return res;
	}

	/**
	 * @param inTarFlag 1 counts the target hits only, 0 all hits.
	 * @return the hits in each location bin of the analysed range.
	 */
	public int[] getLocationBinsCount(int inNBins, double inBinSize, int inTarFlag) {
		int[] res = new int[inNBins];
		for (int hit : m_hits) {
			if (inTarFlag == 0 || Hit.getTarFlag(hit) == 1) {
				int loc = m_locShifts[Hit.getPromoterIdx(hit)] + Hit.getLocation(hit);
				res[Math.min(inNBins - 1, (int) (loc / inBinSize))]++;
			}
		}
		return res;
	}
}
