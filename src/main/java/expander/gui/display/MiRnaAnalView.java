/*
 * Builds the miRNA enrichment results table, reusing the enrichments, baseSets, sol and
 * getSymbolsForIds inherited from EnrichmentView. Each category of each set becomes one row. The
 * column set depends on whether the solution's p-values were corrected.
 */
package expander.gui.display;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.StringOps;

import expander.ds.EnrichmentSol;
import expander.ds.OrganismInfo;
import expander.operations.GeneSetsOp;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.JFrame;

/**
 * View for miRNA analysis.
 *
 */
public class MiRnaAnalView extends EnrichmentView {

    /**
     * Static, so every instance's getter and setter read and write one shared counter.
     */
    private static int numOfUsedColors = 0;

    /**
     * Cell order must match the order createEnrichmentTable fills a row. The two arrays differ
     * only by "Corrected p-Value".
     */
    protected static final String[] COL_TITLES_MTC = {"Set","Enriched with", "#genes", "Raw p-value",  "Empirical p-Value", "Corrected p-Value", "Enrichment factor", "Gene List"};
    protected static final String[] COL_TITLES_NO_CORRECT = {"Set","Enriched with", "#genes", "Raw p-value",  "Empirical p-Value", "Enrichment factor", "Gene List"};

    public MiRnaAnalView(JFrame inOwner, EnrichmentSol inSol, OrganismInfo inOrgInfo, boolean inCommonYScale, boolean inShowDiagrams) {

        super(inOwner, inSol, inOrgInfo, inCommonYScale, inShowDiagrams);
    }

    @Override
    protected void initView() {

        super.initView();
    }


    protected SortableTablePanel createEnrichmentTable() {

        String[] titles = COL_TITLES_MTC;
        IOStorage input = sol.getOpInput();
        // The correction type only picks which corrected value is shown. Whether any correction
        // applies comes from sol.arePValsCorrected.
        MultipleTestingCorrection mtc = (MultipleTestingCorrection)input.getVal(GeneSetsOp.MULT_TESTS_CORRECTION_INPUT);
        boolean mtcUsed = sol.arePValsCorrected();
        if (!mtcUsed) {
            titles = COL_TITLES_NO_CORRECT;
        }
        int numOfSets = enrichments.size();

        ArrayList allRows = new ArrayList();
        // The enrichments and baseSets lists are read in parallel: enrichment i belongs to set i.
        for (int setInd = 0; setInd < numOfSets; setInd++) {
            EnrichmentResult enrichment = enrichments.get(setInd);
            GeneSet set = baseSets.getSet(setInd);
            String setName = set.getName();

            AbstractList catNames = enrichment.getCategories();
            int numOfCats = catNames.size();

            for (int j = 0; j < numOfCats; j++) {
                // Row length follows the chosen titles: 8 cells with correction, 7 without, so the
                // col++ sequence below must add exactly that many.
                Object row[] = new Object[titles.length];
                int col = 0;

                row[col++] = setName;
                row[col++] = catNames.get(j);
                Set<String> geneIds = enrichment.getGeneIds(j);
                Set<String> geneSymbols = getSymbolsForIds(geneIds, set);
                int numOfGenes = geneIds.size();
                row[col++] = new Integer(numOfGenes);
                // Each value is formatted by StringOps.doubleToStr with argument 3 and parsed back
                // into a Double, so the cell stays numeric for sorting.
                row[col++] = new Double(StringOps.doubleToStr(enrichment.getRawPValue(j), 3));
                row[col++] = new Double(StringOps.doubleToStr(enrichment.getPValue(j), 3));
                if (mtcUsed) {

                    // FDR shows the q-value; any other correction shows getBPValue.
                    if (mtc == MultipleTestingCorrection.FDR)
                        row[col++] = new Double(StringOps.doubleToStr(enrichment.getQValue(j), 3));
                    else
                        row[col++] = new Double(StringOps.doubleToStr(enrichment.getBPValue(j), 3));
                }
                row[col++] = new Double(StringOps.doubleToStr(enrichment.getEnrichmentFactor(j), 3));
                // The Set's toString gives a bracketed list, e.g. "[A, B]".
                row[col++] = geneSymbols.toString();

                allRows.add(row);
            }
        }


        // Copies the rows into the two-dimensional array that SortableTablePanel takes.
        Object[][] data = new Object[allRows.size()][];
        for (int i = 0; i < data.length; i++) {
            data[i] = (Object[])allRows.get(i);
        }

        return new SortableTablePanel(titles, data, null, -1, true);
    }

    public int getNumOfUsedColors() {
        return numOfUsedColors;
    }



    public void setNumOfUsedColors(int inval) {
        numOfUsedColors = inval;
    }

}
