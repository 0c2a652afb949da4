package amadeus.score;

import amadeus.genesData.expression.GenesMultExpressionData;
import amadeus.hitlist.HitList;
import amadeus.kmersTable.KmersTable;

import edu.tau.compbio.ds.MatrixData;

import java.util.Hashtable;
import java.util.Set;

/**
 * Stand-in for the motif finder's score of multiple-expression data: whether the hit genes share a
 * coherent expression pattern (the CWM). The stand-in analyses target sets only, so it computes
 * no such score; a function object is made only to look its function id up.
 */
public class CwmEnrichmentScore extends ScoreFunction {
	/** A coherent expression pattern: its genes' expression matrix. */
	public static class Cwm {
		private final MatrixData m_matrix;

		public Cwm(MatrixData inMatrix) {
			m_matrix = inMatrix;
		}

		public MatrixData getMatrixData() {
			return m_matrix;
		}
	}

	/**
	 * What a multiple-expression run found for a motif: the CWM, the genes (promoter indices) of
	 * the CWM's cluster and those of them that the motif hits, their expression matrix and scores.
	 */
	public static class Info extends ScoreInfo {
		private final Cwm m_cwm;
		private final Set<Integer> m_cluster, m_clusterHitListGenes;
		private final MatrixData m_hitListCwmGenesMatrix;
		private final Hashtable<String, Double> m_hitListCwmGeneScores;
		private final double m_enrichmentFactor;

		public Info(double inPvalue, Cwm inCwm, Set<Integer> inCluster, Set<Integer> inClusterHitListGenes,
				MatrixData inHitListCwmGenesMatrix, Hashtable<String, Double> inHitListCwmGeneScores,
				double inEnrichmentFactor) {
			super(inPvalue);
			m_cwm = inCwm;
			m_cluster = inCluster;
			m_clusterHitListGenes = inClusterHitListGenes;
			m_hitListCwmGenesMatrix = inHitListCwmGenesMatrix;
			m_hitListCwmGeneScores = inHitListCwmGeneScores;
			m_enrichmentFactor = inEnrichmentFactor;
		}

		/**
		 * @return null when no CWM was found.
		 */
		public Cwm getCwm() {
			return m_cwm;
		}

		public Set<Integer> getCwmCluster() {
			return m_cluster;
		}

		public Set<Integer> getClusterHitListGenes() {
			return m_clusterHitListGenes;
		}

		public int getCwmGenesCount() {
			return m_cluster.size();
		}

		public int getHitListCwmGenesCount() {
			return m_clusterHitListGenes.size();
		}

		public double getEnrichmentFactor() {
			return m_enrichmentFactor;
		}

		/**
		 * @return the rows of the hit CWM genes, taken from the full matrix when the info was made.
		 */
		public MatrixData getHitListCwmGenesExpressionMatrix(MatrixData inFullExpr) {
			return m_hitListCwmGenesMatrix;
		}

		/**
		 * @return the CWM score of each hit CWM gene, by its probe id.
		 */
		public Hashtable<String, Double> getHitListCwmGeneNameScoreMap(MatrixData inFullExpr) {
			return m_hitListCwmGeneScores;
		}
	}

	/**
	 * @param inMinCorrelation how alike a gene's pattern must be to the CWM's to join its cluster.
	 */
	public CwmEnrichmentScore(double inMinCorrelation, GenesMultExpressionData inExprData, Cwm inCwm,
			boolean inModules) {
	}

	public ScoreInfo score(KmersTable inTable, HitList inHits) {
		return null;
	}
}
