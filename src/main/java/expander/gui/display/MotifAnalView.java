package expander.gui.display;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.MotifEnrichmentResults;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.util.RefCountHashtable;
import edu.tau.compbio.util.StringOps;

import expander.ds.EnrichmentSol;
import expander.ds.OrganismInfo;
import expander.gui.amadeus.output.AmadeusDialog;
import expander.gui.amadeus.output.TabbedOutputPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * View that is responsible for creation of motif enrichment result
 *
 */
public class MotifAnalView extends EnrichmentView {

    /**
     * Static, so all MotifAnalView instances share one count, kept apart from the count in
     * MiRnaAnalView.
     */
    private static int numOfUsedColors = 0;
    protected String[] COL_TITLES_NO_CORRECTED_PVAL_AMADEUS = {"Set","Enriched with", "#genes", "HG p-value",  "Binned p-value", "Enrichment factor", "Gene list"};
    /**
     * Filled only by createSingleSetPanel. A motif enriched in several sets keeps the index of the
     * last set processed.
     */
    protected Hashtable<String, Integer> motif2SetId; // updated when creating single set panel


    /**
     * Constructor
     * @param inOwner
     * @param inSol
     * @param inOrgInfo
     * @param inCommonYScale
     * @param inShowDiagrams
     */
    public MotifAnalView(JFrame inOwner, EnrichmentSol inSol, OrganismInfo inOrgInfo,  boolean inCommonYScale, boolean inShowDiagrams) {

        super(inOwner, inSol, inOrgInfo, inCommonYScale, inShowDiagrams);
    }

    public RefCountHashtable getColorTable() {
        return colorTable;
    }

    /**
     * @return number of used colors
     */
    public int getNumOfUsedColors() {
        return numOfUsedColors;
    }

    /**
     * Set number of used colors
     * @param inval
     */
    public void setNumOfUsedColors(int inval) {
        numOfUsedColors = inval;
    }

    /**
     * Create enrichment table to display after enrichment analysis completion.
     * Table contains following columns:
     * Set | Enriched with | #genes | HG p-value | Binned p-value | Enrichment factor | Gene list
     *
     *
     * @return created table
     */
    protected SortableTablePanel createEnrichmentTable() {

        String[] titles = {"Set","Enriched with", "#genes", "HG p-value",  "Binned p-value", "Enrichment factor", "Gene list"};
        sol.getOpInput();
        int numOfSets = enrichments.size();

        ArrayList allRows = new ArrayList();
        for (int setInd = 0; setInd < numOfSets; setInd++) {
            // Every enrichment must be a MotifEnrichmentResults; any other type throws a
            // ClassCastException here.
            MotifEnrichmentResults enrichment = (MotifEnrichmentResults)enrichments.get(setInd);
            GeneSet set = baseSets.getSet(setInd);
            String setName = set.getName();

            AbstractList catNames = enrichment.getCategories();
            int numOfCats = catNames.size();

            for (int j = 0; j < numOfCats; j++) {
                Object row[] = new Object[titles.length];
                int col = 0;

                row[col++] = setName;
                row[col++] = catNames.get(j);
                Set<String> geneIds = enrichment.getGeneIds(j);
                Set<String> geneSymbols = getSymbolsForIds(geneIds, set);
                int numOfGenes = geneIds.size();
                row[col++] = new Integer(numOfGenes);
                row[col++] = new Double(StringOps.doubleToStr(enrichment.getRawPValue(j), 3));
                row[col++] = new Double(StringOps.doubleToStr(enrichment.getBinPValue(j), 3));
                row[col++] = new Double(StringOps.doubleToStr(enrichment.getEnrichmentFactor(j), 3));

                row[col++] = geneSymbols.toString();

                allRows.add(row);
            }
        }


        Object[][] data = new Object[allRows.size()][];
        for (int i = 0; i < data.length; i++) {
            data[i] = (Object[])allRows.get(i);
        }

        return new SortableTablePanel(titles, data, null, -1, true);
    }


    /**
     * Creates and returns panel that shows results for one set.
     *
     * @param inSetInd
     * @return
     */
    public SingleEnrichmentView createSingleSetPanel(int inSetInd, int maxColHeight) {

        try {
            MotifEnrichmentResults enrichment = (MotifEnrichmentResults)enrichments.get(inSetInd);
            double minPVal = enrichment.getLowestPValue();
            float thresh = sol.getThreshPVal();
            // NaN needs its own test because NaN >= thresh is false. Without it, a set with no
            // valid p-value would still get a panel. A null result means there is nothing to show
            // for the set.
            if (minPVal >= thresh || Double.isNaN(minPVal))
                return null;

            GeneSet baseSet = baseSets.getSet(inSetInd);
            MotifSingleEnrichmentView res =  new MotifSingleEnrichmentView(ownerFrame, inSetInd, sol.getType(),  thresh, baseSet, enrichments.get(inSetInd), getColorTable(), maxColHeight);
            res.setName(this.getName());
            if (orgInfo != null) {
                res.setOrgGenesDBUrl(orgInfo.getDefGeneDBURL());
                res.setOrgGeneDBMultURLS(orgInfo.getGeneDBURLs());
            }

            if (motif2SetId == null) {
                motif2SetId = new Hashtable<String, Integer>();
            }

            AbstractList<String> cats = enrichment.getCategories(); // motifs enriched in the current base set
            Hashtable<String, ArrayList<Integer>> motifToHits = enrichment.getMotifToHits();// each motif and the hit indices which corresponds to the correct ids in the results table
            ((TabbedOutputPanel)enrichment.getOutMotifPanel()).setMotifToHits(motifToHits);
            for(String cat: cats){
                res.setAdditionalComponent4Display(cat,enrichment.getOutMotifPanel());
                // A later set overwrites the entry for a motif name that an earlier set already
                // registered.
                motif2SetId.put(cat, inSetInd);
            }

            return res;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    // inner class
    private class MotifSingleEnrichmentView extends SingleEnrichmentView {

        /**
         * Keyed by the index of this view's set, so all motifs of the set share one dialog.
         */
        protected Hashtable<Integer, JDialog> setInd2DlgMap;


        public MotifSingleEnrichmentView(JFrame inOwner, int inSetInd, int inAnalType, float inThreshPVal, GeneSet inGeneSet, EnrichmentResult inEnrichment, Hashtable inColorTable, int inYRange) {
            super(inOwner, inSetInd, inAnalType, inThreshPVal, inGeneSet, inEnrichment, inColorTable, inYRange);
            this.setInd2DlgMap = new Hashtable<Integer, JDialog>();
        }

        protected JDialog createColInfoDlg(EnrichmentInfo info) {

            // Looked up by this view's set, whose output panel the dialog shows, also for a motif
            // that other sets hold too.
            JDialog dlg = setInd2DlgMap.get(getSetInd());
            if(dlg != null){
                return dlg;
            }

            AmadeusDialog res = new AmadeusDialog(ownerFrame,"Amadeus Results");
            Container c = res.getContentPane();
            c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));

            if (getAdditionalComponent4Display(info.getName()) != null){
                JComponent comp = getAdditionalComponent4Display(info.getName());
                if(comp != null){
                    // Adding the tabbed pane moves it into this dialog, since a Swing component
                    // has only one parent. Caching the dialog per set stops it being moved again
                    // for that set.
                    Component motifPanel =((TabbedOutputPanel)comp).getM_tabbedPane();
                    c.add(motifPanel);
                    ((TabbedOutputPanel)comp).setM_gui(res);
                }
            }

            // Stored so that later clicks on any motif of the same set reuse this dialog.
            setInd2DlgMap.put(getSetInd(), res);
            return res;
        }

    }  // end of inner class
}
