package expander.gui.display;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.events.RowSelectionListener;
import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.gui.display.TabbedDisplayPanel;
import edu.tau.compbio.gui.display.expTable.GradientColorMethod;
import edu.tau.compbio.gui.display.expTable.GradientColorRange;
import edu.tau.compbio.interaction.SimpleInteractorSet;

import expander.ds.ProbeCluster;
import expander.util.Constants;

/**
 * A group of probes under its title, in tabs: its expression matrix as a heat map, and the tables
 * of its probes and of its genes, which the subclass makes. Selecting table rows frames their
 * probes in the heat map.
 */
public abstract class SingleGroupPanel extends TabbedDisplayPanel implements RowSelectionListener {
	protected ProbeCluster clust;
	private final GeneSet additionalGenes;
	private final int matrixColorScheme;
	private SimpleMatrixDataViewer matrixViewer;
	private final ArrayList<SingleEnrichmentView> enrichmentViews = new ArrayList<SingleEnrichmentView>();

	/**
	 * The panel is built by init, once the subclass has what its tables need.
	 * @param inAdditionalGenes genes shown with the group that are not in it; may be null.
	 * @param inMatrixColorScheme one of Constants' coloring schemes.
	 */
	public SingleGroupPanel(ProbeCluster inClust, GeneSet inAdditionalGenes, boolean inSplitPat,
			boolean inShowProbesSim, boolean inShowCondsSim, int inMatrixColorScheme) {
		clust = inClust;
		additionalGenes = inAdditionalGenes;
		matrixColorScheme = inMatrixColorScheme;
	}

	/**
	 * Builds the title, the heat map, its values from inBottomMatrixValue to inTopMatrixValue
	 * coloured by the colour scheme, and the two tables.
	 * @param inOrgDBURL the base of the gene links; may be null.
	 */
	protected void init(String inTitle, String inOrgDBURL, float inPatMin, float inPatMax,
			float inBottomMatrixValue, float inTopMatrixValue) {
		add(new JLabel(inTitle), BorderLayout.NORTH);
		matrixViewer = new SimpleMatrixDataViewer(clust);
		matrixViewer.setDefaultBottomGEVal(inBottomMatrixValue);
		matrixViewer.setDefaultTopGEVal(inTopMatrixValue);
		GradientColorMethod method = matrixColorScheme == Constants.YELLOW_BLUE_COLORING
				? GradientColorMethod.YELLOW_BLUE
				: matrixColorScheme == Constants.BLACK_YELLOW_COLORING ? GradientColorMethod.BLACK_YELLOW
						: GradientColorMethod.GREEN_RED;
		matrixViewer.getColorLookupTable().setColorByType(SimpleMatrixDataViewer.DefaultColorType.EXPRESSION.getIndex(),
				new GradientColorRange(inBottomMatrixValue, inTopMatrixValue, method));
		addTab("Expression matrix", new JScrollPane(matrixViewer));
		addTab("Probes", createProbeListTable(inOrgDBURL));
		addTab("Genes", createGeneListTable(inOrgDBURL));
	}

	protected abstract SortableTablePanel createProbeListTable(String inOrgDBURL);

	protected abstract SortableTablePanel createGeneListTable(String inOrgDBURL);

	public ProbeCluster getClust() {
		return clust;
	}

	public GeneSet getAdditionalGenes() {
		return additionalGenes;
	}

	/**
	 * @return the group's interactors in the network; null for a group that is no network module.
	 */
	public SimpleInteractorSet getInteractors() {
		return null;
	}

	/**
	 * @return the views of the group's enrichments, each named as its enrichment solution.
	 */
	public ArrayList<SingleEnrichmentView> getEnrichmentViews() {
		return enrichmentViews;
	}

	public SimpleMatrixDataViewer getMatrixViewer() {
		return matrixViewer;
	}

	public void rowsSelected(SortableTablePanel inSource, Object[] inKeys) {
		matrixViewer.setSelectedProbes(inKeys);
	}
}
