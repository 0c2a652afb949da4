package amadeus.gui.output;

import amadeus.genesData.expression.GenesMultExpressionData;
import amadeus.hitlist.HitList;
import amadeus.motif.Motif;
import amadeus.score.CwmEnrichmentScore;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Stand-in for the motif finder's expression viewer of an organism: a tab per motif with a CWM,
 * showing the expression profiles of the CWM genes the motif hits. It shows itself.
 */
public class ExpressionMatrixViewer extends JFrame {
	/**
	 * @param inHitLists the motifs' hit lists; the profiles come from the CWM infos.
	 */
	public ExpressionMatrixViewer(String inOrgName, GenesMultExpressionData inExpData, Motif[] inMotifs,
			CwmEnrichmentScore.Info[] inCwmInfos, HitList[] inHitLists) {
		super(inOrgName + " expression");
		JTabbedPane tabs = new JTabbedPane();
		for (int i = 0; i < inMotifs.length && inMotifs[i] != null; i++) {
			if (inCwmInfos[i] != null && inCwmInfos[i].getCwm() != null) {
				Vector<String> genes = new Vector<String>(
						inCwmInfos[i].getHitListCwmGeneNameScoreMap(inExpData.getDataMatrix()).keySet());
				tabs.addTab((i + 1) + " " + inMotifs[i].getConsensus(), new JScrollPane(
						new ExpressionPatternPanel(null, inExpData.getDataMatrix(), genes, inMotifs[i].getConsensus())));
			}
		}
		getContentPane().add(tabs);
		pack();
		setVisible(true);
	}
}
