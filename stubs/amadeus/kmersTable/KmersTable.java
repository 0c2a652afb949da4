package amadeus.kmersTable;

import amadeus.hitlist.Hit;
import amadeus.hitlist.HitList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

/**
 * Stand-in for the motif finder's k-mer table of an organism: for each k-mer, the promoters that
 * hold it (on either strand, when both are searched, a k-mer and its reverse complement are one
 * entry, keyed by the smaller code); each promoter's bin of GC content and length; and how many
 * k-mer windows each location bin of the analysed range holds. A k-mer's code takes two bits a
 * base, A, C, G, T being 0 to 3; windows with other letters (masked bases) are skipped.
 */
public class KmersTable {
	/** The k-mer windows in each location bin, of all promoters (bg) and of the targets. */
	public static class LocationDistData {
		public int[] bgBinsCount, tarBinsCount;
		public int bgBinsCountTotal, tarBinsCountTotal;
	}

	private static final String BASES = "ACGT";
	private final byte[][] m_seqs;
	private final boolean[] m_tar;
	private final int[] m_locShifts, m_groups;
	private final int m_k, m_nGroups, m_nTargets;
	private final boolean m_bothStrands;
	private final double m_binSize;
	private final HashMap<Integer, int[]> m_cover = new HashMap<Integer, int[]>();
	private final LocationDistData m_locData = new LocationDistData();

	/**
	 * @param inLocShifts per promoter, where its sequence starts in the analysed range.
	 */
	public KmersTable(byte[][] inSeqs, boolean[] inTar, int[] inLocShifts, int inK, boolean inBothStrands, int inNBins,
			double inBinSize, int inNGcBins, int inNLenBins) {
		if (inSeqs.length > Hit.MAX_PROMOTERS) {
			throw new IllegalArgumentException("More than " + Hit.MAX_PROMOTERS + " promoters");
		}
		m_seqs = inSeqs;
		m_tar = inTar;
		m_locShifts = inLocShifts;
		m_k = inK;
		m_bothStrands = inBothStrands;
		m_binSize = inBinSize;
		m_locData.bgBinsCount = new int[inNBins];
		m_locData.tarBinsCount = new int[inNBins];
		int nTargets = 0;
		double[] gc = new double[inSeqs.length], len = new double[inSeqs.length];
		for (int p = 0; p < inSeqs.length; p++) {
			if (inSeqs[p].length > Hit.MAX_LOCATION + 1) {
				throw new IllegalArgumentException("A sequence is longer than " + (Hit.MAX_LOCATION + 1));
			}
			nTargets += inTar[p] ? 1 : 0;
			len[p] = inSeqs[p].length;
			for (int i = 0; i < inSeqs[p].length; i++) {
				gc[p] += inSeqs[p][i] == 'C' || inSeqs[p][i] == 'G' ? 1.0 / len[p] : 0;
			}
			int[] windows = windows(p);
			for (int i = 0; i < windows.length; i++) {
				if (windows[i] >= 0) {
					int key = inBothStrands ? Math.min(windows[i], revComp(windows[i], inK)) : windows[i];
					int[] cover = m_cover.get(key);
					if (cover == null) {
						m_cover.put(key, cover = new int[4]);
					}
					if (cover[0] == 0 || cover[cover[0]] != p) {
						if (cover[0] + 1 == cover.length) {
							m_cover.put(key, cover = Arrays.copyOf(cover, 2 * cover.length));
						}
						cover[++cover[0]] = p;
					}
					int bin = Math.min(inNBins - 1, (int) ((inLocShifts[p] + i) / inBinSize));
					m_locData.bgBinsCount[bin] += inBothStrands ? 2 : 1;
					m_locData.tarBinsCount[bin] += inTar[p] ? (inBothStrands ? 2 : 1) : 0;
				}
			}
		}
		m_nTargets = nTargets;
		for (int b = 0; b < inNBins; b++) {
			m_locData.bgBinsCountTotal += m_locData.bgBinsCount[b];
			m_locData.tarBinsCountTotal += m_locData.tarBinsCount[b];
		}
		m_nGroups = inNGcBins * inNLenBins;
		m_groups = new int[inSeqs.length];
		int[] gcBins = bins(gc, inNGcBins), lenBins = bins(len, inNLenBins);
		for (int p = 0; p < inSeqs.length; p++) {
			m_groups[p] = gcBins[p] * inNLenBins + lenBins[p];
		}
	}

	/**
	 * @return the code of the k-mer starting at each position of the promoter, -1 where it holds a
	 * masked base.
	 */
	private int[] windows(int inPromoter) {
		byte[] seq = m_seqs[inPromoter];
		int[] res = new int[Math.max(0, seq.length - m_k + 1)];
		int code = 0, valid = 0, mask = (1 << (2 * m_k)) - 1;
		for (int i = 0; i < seq.length; i++) {
			int b = BASES.indexOf(seq[i]);
			valid = b < 0 ? 0 : valid + 1;
			code = ((code << 2) | Math.max(b, 0)) & mask;
			if (i >= m_k - 1) {
				res[i - m_k + 1] = valid >= m_k ? code : -1;
			}
		}
		return res;
	}

	/**
	 * @return each value's quantile bin: equal values share a bin.
	 */
	private static int[] bins(double[] inVals, int inNBins) {
		double[] sorted = inVals.clone();
		Arrays.sort(sorted);
		int[] res = new int[inVals.length];
		for (int i = 0; i < inVals.length; i++) {
			int below = 0, above = sorted.length;
			while (below < above) {
				int mid = (below + above) >>> 1;
				if (sorted[mid] < inVals[i]) {
					below = mid + 1;
				} else {
					above = mid;
				}
			}
			res[i] = below * inNBins / inVals.length;
		}
		return res;
	}

	public static int encode(String inKmer) {
		int res = 0;
		for (int i = 0; i < inKmer.length(); i++) {
			res = (res << 2) | BASES.indexOf(inKmer.charAt(i));
		}
		return res;
	}

	public static String decode(int inCode, int inK) {
		char[] res = new char[inK];
		for (int i = inK - 1; i >= 0; i--, inCode >>= 2) {
			res[i] = BASES.charAt(inCode & 3);
		}
		return new String(res);
	}

	public static int revComp(int inCode, int inK) {
		int res = 0;
		for (int i = 0; i < inK; i++, inCode >>= 2) {
			res = (res << 2) | (3 - (inCode & 3));
		}
		return res;
	}

	/**
	 * @return the codes of the k-mers held by some promoter, the keys of the table.
	 */
	public Set<Integer> keys() {
		return m_cover.keySet();
	}

	/**
	 * @return the key of a k-mer's code.
	 */
	public int key(int inCode) {
		return m_bothStrands ? Math.min(inCode, revComp(inCode, m_k)) : inCode;
	}

	/**
	 * @return the promoters holding the k-mer of that key, in increasing order.
	 */
	public int[] getCoverage(int inKey) {
		int[] cover = m_cover.get(inKey);
		return cover == null ? new int[0] : Arrays.copyOfRange(cover, 1, cover[0] + 1);
	}

	/**
	 * @return the hits of the k-mers (codes on the plus strand of the motif) in all promoters.
	 */
	public HitList findHits(Set<Integer> inCodes) {
		int[] hits = new int[16];
		int n = 0;
		for (int p = 0; p < m_seqs.length; p++) {
			int[] windows = windows(p);
			for (int i = 0; i < windows.length; i++) {
				for (int strand = 0; strand < (m_bothStrands ? 2 : 1) && windows[i] >= 0; strand++) {
					if (inCodes.contains(strand == 0 ? windows[i] : revComp(windows[i], m_k))) {
						if (n == hits.length) {
							hits = Arrays.copyOf(hits, 2 * n);
						}
						hits[n++] = Hit.make(p, m_tar[p] ? 1 : 0, i, strand);
					}
				}
			}
		}
		return new HitList(Arrays.copyOf(hits, n), m_locShifts);
	}

	/**
	 * @return the bases of a hit, read on the motif's strand.
	 */
	public String getSite(int inHit) {
		int from = Hit.getLocation(inHit);
		int code = encode(new String(m_seqs[Hit.getPromoterIdx(inHit)], from, m_k));
		return decode(Hit.getStrand(inHit) == 0 ? code : revComp(code, m_k), m_k);
	}

	public int numPromoters() {
		return m_seqs.length;
	}

	public int numTargets() {
		return m_nTargets;
	}

	public boolean isTarget(int inPromoter) {
		return m_tar[inPromoter];
	}

	/**
	 * @return the promoter's bin of GC content and length.
	 */
	public int getGroup(int inPromoter) {
		return m_groups[inPromoter];
	}

	public int numGroups() {
		return m_nGroups;
	}

	public LocationDistData getLocationDistData() {
		return m_locData;
	}

	public double getBinSize() {
		return m_binSize;
	}
}
