package amadeus.score;

import amadeus.hitlist.HitList;
import amadeus.kmersTable.KmersTable;

/**
 * Stand-in for the motif finder's score function: it scores a motif's hits in an organism's
 * promoters by a p-value. The helpers give hypergeometric and binomial probabilities.
 */
public abstract class ScoreFunction {
	private static double[] s_logFact = { 0 };

	/**
	 * @return the score, or null when the finder does not compute this function.
	 */
	public abstract ScoreInfo score(KmersTable inTable, HitList inHits);

	protected static synchronized double logChoose(int inN, int inK) {
		if (inN >= s_logFact.length) {
			double[] table = java.util.Arrays.copyOf(s_logFact, Math.max(inN + 1, 2 * s_logFact.length));
			for (int i = s_logFact.length; i < table.length; i++) {
				table[i] = table[i - 1] + Math.log(i);
			}
			s_logFact = table;
		}
		return s_logFact[inN] - s_logFact[inK] - s_logFact[inN - inK];
	}

	/**
	 * @return the chance that a draw of n of N items, K of them marked, holds exactly k marked ones.
	 */
	protected static double hyperPmf(int inN, int inK, int inn, int ink) {
		if (ink > inK || ink > inn || inn - ink > inN - inK) {
			return 0;
		}
		return Math.exp(logChoose(inK, ink) + logChoose(inN - inK, inn - ink) - logChoose(inN, inn));
	}

	/**
	 * @return the chance that a draw of n of N items, K of them marked, holds k or more marked ones.
	 */
	public static double hyperUpperTail(int inN, int inK, int inn, int ink) {
		double res = 0;
		for (int i = ink; i <= Math.min(inn, inK); i++) {
			res += hyperPmf(inN, inK, inn, i);
		}
		return Math.min(1, res);
	}

	/**
	 * @return the chance of k or more successes in n trials of success chance p.
	 */
	protected static double binomialUpperTail(int inn, int ink, double inP) {
		if (ink <= 0 || inP >= 1) {
			return 1;
		}
		double res = 0;
		for (int i = ink; i <= inn && inP > 0; i++) {
			res += Math.exp(logChoose(inn, i) + i * Math.log(inP) + (inn - i) * Math.log(1 - inP));
		}
		return Math.min(1, res);
	}
}
