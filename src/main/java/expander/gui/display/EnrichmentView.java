package expander.gui.display;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.gui.display.DisplayPanel;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.gui.display.TextPanel;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.util.RefCountHashtable;
import edu.tau.compbio.util.StringOps;

import expander.ds.EnrichmentSol;
import expander.ds.OrganismInfo;
import expander.util.ConstStrs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * The view of an enrichment result. On top, the analysis info and the table of every set's
 * enriched categories with their p-values and genes, under a toolbar that saves the result to a
 * text file; below, when diagrams are shown, a column panel per set with enriched categories, in
 * tabs titled by the set names.
 */
public class EnrichmentView extends ComplexedView {

	protected static final String[] COL_TITLES_CORRECT = { "Set", "Enriched with", "#genes", "Raw p-value",
			"Corrected p-value", "Enrichment factor", "Gene List" };
	protected static final String[] COL_TITLES_NO_CORRECT = { "Set", "Enriched with", "#genes", "p-value",
			"Enrichment factor", "Gene List" };

	/** Static, so the colours of the views of this class are numbered on from each other. */
	private static int numOfUsedColors = 0;

	protected EnrichmentSol sol;
	protected OrganismInfo orgInfo;
	protected AbstractList<EnrichmentResult> enrichments;
	protected GeneSetsContainer baseSets;
	/** The colour of each category, referenced once per set it is enriched in. */
	protected RefCountHashtable colorTable = new RefCountHashtable();
	private boolean commonYScale, showDiagrams;
	private final ArrayList<SingleEnrichmentView> setViews = new ArrayList<SingleEnrichmentView>();

	/**
	 * @param inOrgInfo may be null.
	 * @param inCommonYScale true to draw every set's columns on the scale of the lowest p-value of
	 * all sets, false for each on its own.
	 * @param inShowDiagrams true to show the column panels of the sets.
	 */
	public EnrichmentView(JFrame inOwner, EnrichmentSol inSol, OrganismInfo inOrgInfo, boolean inCommonYScale,
			boolean inShowDiagrams) {
		super(inOwner, inShowDiagrams ? new int[] { VERT_SPLIT, HORIZ_SPLIT, NO_SPLIT, NO_SPLIT, NO_SPLIT }
				: new int[] { HORIZ_SPLIT, NO_SPLIT, NO_SPLIT }, inShowDiagrams ? new double[] { 0.4, 0.25, 0, 0, 0 }
						: new double[] { 0.25, 0, 0 });
		sol = inSol;
		orgInfo = inOrgInfo;
		enrichments = inSol.getEnrichments();
		baseSets = inSol.getBaseSets();
		commonYScale = inCommonYScale;
		showDiagrams = inShowDiagrams;
		setName(inSol.getName());
		initView();
	}

	/**
	 * Gives each category its colour and builds the sub-views.
	 */
	protected void initView() {
		for (EnrichmentResult res : enrichments) {
			for (String cat : res.getCategories()) {
				Color col = (Color) colorTable.get(cat);
				if (col == null) {
					int ind = getNumOfUsedColors();
					setNumOfUsedColors(ind + 1);
					col = Color.getHSBColor(ind * 0.618034f % 1, 0.6f, 0.95f);
				}
				colorTable.put(cat, col);
			}
		}
		TextPanel info = new TextPanel();
		info.addRow("Analysis Info:", 0, 0);
		info.addRow(sol.getOpInfo(), 1, 1);
		addView(info, null, "Analysis Info", showDiagrams ? new int[] { TOP, LEFT } : new int[] { LEFT }, true);

		JToolBar bar = createToolBar();
		JButton saveBtn = new JButton("Save...");
		saveBtn.setToolTipText("Save the enrichment result to a text file");
		saveBtn.addActionListener(e -> onSave());
		bar.add(saveBtn);
		addView(createEnrichmentTable(), bar, "Enrichment Table",
				showDiagrams ? new int[] { TOP, RIGHT } : new int[] { RIGHT }, false);

		if (showDiagrams) {
			JTabbedPane tabs = new JTabbedPane();
			for (int i = 0; i < enrichments.size(); i++) {
				double minPVal = commonYScale ? sol.getMinPVal() : enrichments.get(i).getLowestPValue();
				SingleEnrichmentView view_i = createSingleSetPanel(i,
						(int) Math.ceil(SingleEnrichmentView.minusLog10(minPVal)));
				if (view_i != null) {
					setViews.add(view_i);
					tabs.addTab(baseSets.getSet(i).getName(), new JScrollPane(view_i));
				}
			}
			DisplayPanel setsPanel = new DisplayPanel();
			setsPanel.setLayout(new BorderLayout());
			setsPanel.add(tabs);
			addView(setsPanel, null, "Enriched Categories", new int[] { BOTTOM }, false);
		}
	}

	/**
	 * @return the column panel of a set, named as this view, or null when the set has no enriched
	 * category.
	 */
	public SingleEnrichmentView createSingleSetPanel(int inSetInd, int inMaxColHeight) {
		EnrichmentResult enrichment = enrichments.get(inSetInd);
		if (enrichment.sizeCategories() == 0) {
			return null;
		}
		SingleEnrichmentView res = new SingleEnrichmentView(ownerFrame, inSetInd, sol.getType(), sol.getThreshPVal(),
				baseSets.getSet(inSetInd), enrichment, getColorTable(), inMaxColHeight);
		res.setName(getName());
		return res;
	}

	public RefCountHashtable getColorTable() {
		return colorTable;
	}

	/**
	 * A row per set and enriched category: the p-values (raw and corrected when a correction was
	 * used), the enrichment factor and the genes' symbols.
	 */
	protected SortableTablePanel createEnrichmentTable() {
		boolean corrected = sol.arePValsCorrected();
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		for (int setInd = 0; setInd < enrichments.size(); setInd++) {
			EnrichmentResult enrichment = enrichments.get(setInd);
			GeneSet set = baseSets.getSet(setInd);
			for (int j = 0; j < enrichment.sizeCategories(); j++) {
				ArrayList<Object> row = new ArrayList<Object>();
				row.add(set.getName());
				row.add(enrichment.getCategory(j));
				row.add(enrichment.getGeneIds(j).size());
				row.add(Double.valueOf(StringOps.doubleToStr(enrichment.getRawPValue(j), 3)));
				if (corrected) {
					row.add(Double.valueOf(StringOps.doubleToStr(enrichment.getPValue(j), 3)));
				}
				row.add(Double.valueOf(StringOps.doubleToStr(enrichment.getEnrichmentFactor(j), 3)));
				row.add(getSymbolsForIds(enrichment.getGeneIds(j), set).toString());
				rows.add(row.toArray());
			}
		}
		return new SortableTablePanel(corrected ? COL_TITLES_CORRECT : COL_TITLES_NO_CORRECT,
				rows.toArray(new Object[rows.size()][]), null, -1, true);
	}

	/**
	 * @return the genes' symbols in the set, or their ids where the set has no symbol.
	 */
	Set<String> getSymbolsForIds(Set<String> inGeneIds, GeneSet inSet) {
		Set<String> res = new LinkedHashSet<String>();
		for (String id : inGeneIds) {
			String symbol = inSet.getGeneSymbol(id);
			res.add(symbol == null ? id : symbol);
		}
		return res;
	}

	/**
	 * @return the toolbar of the table, to which the Save button is added.
	 */
	protected JToolBar createToolBar() {
		return new JToolBar();
	}

	/**
	 * Asks for a file and writes the result to it.
	 */
	private void onSave() {
		JFileChooser chooser = new JFileChooser(ConstStrs.location);
		chooser.setDialogTitle("Save " + getName());
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION
				&& !sol.exportToFile(chooser.getSelectedFile().getPath())) {
			JOptionPane.showMessageDialog(this, "Failed saving " + chooser.getSelectedFile().getPath(),
					ConstStrs.ERROR_MSG_TITLE, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * @return the titles of the sets' column panels: their set names.
	 */
	String[] getEnrichmentViewTitles() {
		String[] res = new String[setViews.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = baseSets.getSet(setViews.get(i).getSetInd()).getName();
		}
		return res;
	}

	/**
	 * @return the column panel of the set of that name, or null.
	 */
	SingleEnrichmentView getViewByTitle(String inTitle) {
		for (SingleEnrichmentView view : setViews) {
			if (baseSets.getSet(view.getSetInd()).getName().equals(inTitle)) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Closes the categories' dialogs and lets go of the categories' colours.
	 */
	public void onClose() {
		for (SingleEnrichmentView view : setViews) {
			for (JDialog dlg : view.enrch2DlgMap.values()) {
				dlg.dispose();
			}
		}
		for (EnrichmentResult res : enrichments) {
			for (String cat : res.getCategories()) {
				colorTable.remove(cat);
			}
		}
	}

	public int getNumOfUsedColors() {
		return numOfUsedColors;
	}

	public void setNumOfUsedColors(int inVal) {
		numOfUsedColors = inVal;
	}
}
