package amadeus.motif;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the motif finder's known-motifs database, read from a file in the TRANSFAC matrix
 * layout: each entry has "AC" (its id), "ID" and "NA" (its name) lines, a "P0 A C G T" line, one
 * line of counts per position ("01 2 0 7 1 ...") and ends with "//". A motif is similar to a known
 * one when, in the best of their alignments (either strand, at least MIN_OVERLAP positions), their
 * frequencies differ by at most MAX_DIVERGENCE (the mean over the aligned positions of half the sum
 * of absolute differences, 0 for equal matrices and 1 for disjoint ones).
 */
public class KnownMotifsDB {
	public static final int MIN_OVERLAP = 6, MAX_SIMILAR = 5;
	public static final double MAX_DIVERGENCE = 0.3;

	/** How a motif aligns with a known one. */
	public static class Score {
		private final double m_divergence;
		private final int m_length;
		private final boolean m_revComp;

		Score(double inDivergence, int inLength, boolean inRevComp) {
			m_divergence = inDivergence;
			m_length = inLength;
			m_revComp = inRevComp;
		}

		public double getScore() {
			return m_divergence;
		}

		/**
		 * @return the number of aligned positions.
		 */
		public int getLength() {
			return m_length;
		}

		/**
		 * @return true when the known motif aligns with the reverse complement.
		 */
		public boolean getRevCompFlag() {
			return m_revComp;
		}
	}

	/** A known motif similar to a found one. */
	public static class SimilarKnownMotif {
		public KnownMotif m_motif;
		public Score m_score;

		SimilarKnownMotif(KnownMotif inMotif, Score inScore) {
			m_motif = inMotif;
			m_score = inScore;
		}
	}

	private final ArrayList<KnownMotif> m_motifs = new ArrayList<KnownMotif>();

	public KnownMotifsDB(String inPath) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(inPath));
		String line, id = null, name = null;
		ArrayList<double[]> rows = new ArrayList<double[]>();
		while ((line = in.readLine()) != null) {
			String[] toks = line.trim().split("\\s+");
			if (toks[0].equals("AC") && toks.length > 1) {
				id = toks[1];
			} else if ((toks[0].equals("NA") || toks[0].equals("ID") && name == null) && toks.length > 1) {
				name = line.trim().substring(2).trim();
			} else if (toks[0].matches("\\d+") && toks.length >= 5) {
				double[] row = new double[4];
				double sum = 0;
				for (int b = 0; b < 4; b++) {
					row[b] = Double.parseDouble(toks[b + 1]);
					sum += row[b];
				}
				for (int b = 0; b < 4; b++) {
					row[b] /= sum;
				}
				rows.add(row);
			} else if (toks[0].equals("//")) {
				if (id != null && !rows.isEmpty()) {
					m_motifs.add(new KnownMotif(id, name == null ? id : name, new Pwm(rows.toArray(new double[0][]))));
				}
				id = null;
				name = null;
				rows.clear();
			}
		}
		in.close();
	}

	/**
	 * @return the known motifs similar to the matrix, the most similar first; null when there are none.
	 */
	public SimilarKnownMotif[] findSimilar(Pwm inPwm) {
		ArrayList<SimilarKnownMotif> res = new ArrayList<SimilarKnownMotif>();
		for (KnownMotif known : m_motifs) {
			Score best = null;
			for (int strand = 0; strand < 2; strand++) {
				double[][] a = (strand == 0 ? inPwm : inPwm.revComp()).getMatrix();
				double[][] b = known.getPwm().getMatrix();
				int minOverlap = Math.min(MIN_OVERLAP, Math.min(a.length, b.length));
				for (int shift = minOverlap - b.length; shift <= a.length - minOverlap; shift++) {
					double sum = 0;
					int n = 0;
					for (int i = Math.max(0, shift); i < Math.min(a.length, shift + b.length); i++, n++) {
						for (int base = 0; base < 4; base++) {
							sum += Math.abs(a[i][base] - b[i - shift][base]) / 2;
						}
					}
					if (best == null || sum / n < best.getScore()) {
						best = new Score(sum / n, n, strand == 1);
					}
				}
			}
			if (best.getScore() <= MAX_DIVERGENCE) {
				res.add(new SimilarKnownMotif(known, best));
			}
		}
		res.sort((x, y) -> Double.compare(x.m_score.getScore(), y.m_score.getScore()));
		return res.isEmpty() ? null : res.subList(0, Math.min(MAX_SIMILAR, res.size())).toArray(new SimilarKnownMotif[0]);
	}
}
