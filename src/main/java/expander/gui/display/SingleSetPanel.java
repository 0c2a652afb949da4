package expander.gui.display;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.interaction.SimpleInteractorSet;

import expander.ds.ProbeCluster;

/**
 * A network module as a group: the heat map and the probes of its genes that the study measures,
 * its genes with its back nodes (the interactors that connect it, which the study does not
 * measure), and its interactors for the network viewer.
 */
public class SingleSetPanel extends SingleGroupPanel {
	private static final String[] PROBE_COLS = { "Probe ID", "Gene Symbol", "Gene ID" };
	private static final String[] GENE_COLS = { "Gene ID", "Gene Symbol", "Node" };

	private final SimpleInteractorSet interactors;

	/**
	 * @param inBackNodes may be null.
	 * @param inBottomMatrixValue the bottom of the heat map's colour scale; inTopMatrixValue its top.
	 */
	public SingleSetPanel(String inTitle, ProbeCluster inClust, GeneSet inBackNodes, SimpleInteractorSet inInteractors,
			float inBottomMatrixValue, float inTopMatrixValue, int inMatrixColorScheme) {
		super(inClust, inBackNodes, false, false, false, inMatrixColorScheme);
		interactors = inInteractors;
		init(inTitle, null, inBottomMatrixValue, inTopMatrixValue, inBottomMatrixValue, inTopMatrixValue);
	}

	public SimpleInteractorSet getInteractors() {
		return interactors;
	}

	protected SortableTablePanel createProbeListTable(String inOrgDBURL) {
		Object[][] data = new Object[clust.sizeProbes()][];
		for (int i = 0; i < data.length; i++) {
			data[i] = new Object[] { clust.getProbeId(i), clust.getSymbol(i), clust.getGeneId(i) };
		}
		SortableTablePanel res = new SortableTablePanel(PROBE_COLS, data, inOrgDBURL, 2, true);
		res.addRowSelectionListener(this);
		return res;
	}

	protected SortableTablePanel createGeneListTable(String inOrgDBURL) {
		GeneSet back = getAdditionalGenes();
		int size = clust.sizeProbes() + (back == null ? 0 : back.size());
		Object[][] data = new Object[size][];
		for (int i = 0; i < clust.sizeProbes(); i++) {
			data[i] = new Object[] { clust.getGeneId(i), clust.getSymbol(i), "Front node" };
		}
		for (int i = clust.sizeProbes(); i < size; i++) {
			String id = back.getGeneIds().get(i - clust.sizeProbes());
			data[i] = new Object[] { id, back.getGeneSymbol(id), "Back node" };
		}
		SortableTablePanel res = new SortableTablePanel(GENE_COLS, data, inOrgDBURL, 0, true);
		res.addRowSelectionListener(this);
		return res;
	}
}
