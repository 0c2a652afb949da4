/*
 * Builds the panel for one set in an enrichment display, but only for a set whose lowest p-value
 * is below the solution's threshold. It returns a KEGG-specific single-set view that, for pathway
 * solutions, gets the pathway-name lookup and the gene ID conversion, plus the organism's gene
 * database URLs when organism info exists.
 */
package expander.gui.display;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.pathway.EnrichmentResult;

import expander.ds.EnrichmentSol;
import expander.ds.OrganismInfo;
import expander.ds.PathwayEnrichmentSol;

import javax.swing.JFrame;

public class KEGGEnrichmentView extends EnrichmentView {
    
    /** Creates a new instance of KEGGEnrichmentView */
    public KEGGEnrichmentView(JFrame inOwner, EnrichmentSol inSol, OrganismInfo inOrgInfo, boolean inCommonYScale, boolean inShowDiagrams) {
        super(inOwner,inSol,inOrgInfo,inCommonYScale,inShowDiagrams);
    }
    
    @Override
    public SingleEnrichmentView createSingleSetPanel(int inSetInd, int maxColHeight){
        EnrichmentResult enrichment=enrichments.get(inSetInd);
        double minPVal = enrichment.getLowestPValue();
        float thresh = sol.getThreshPVal();
        // Any comparison with NaN is false, so without the isNaN test a NaN p-value would pass as
        // significant; null tells the caller to show no panel for this set.
        if (minPVal>=thresh || Double.isNaN(minPVal)){ // skip sets without significant entries
            return null;
        }
        GeneSet baseSet = baseSets.getSet(inSetInd);
        SingleEnrichmentView res = new KEGGSingleEnrichmentView(ownerFrame,inSetInd,
                this.sol.getType(), thresh,baseSet, 
                enrichments.get(inSetInd),getColorTable(),
                maxColHeight);
        // Only pathway solutions supply the name-to-ID map, so for other solution types that map
        // is never set on the view.
        if(this.sol instanceof PathwayEnrichmentSol){
            ((KEGGSingleEnrichmentView)res).setMapName2ID(((PathwayEnrichmentSol)this.sol).getPathwayName2ID());
            ((KEGGSingleEnrichmentView)res).setGeneIDConvertor(((PathwayEnrichmentSol)this.sol).getIdConvertor());
        }
        // With no organism info the view keeps its default KEGG URL and the base class's gene
        // URLs.
        if (this.orgInfo!=null){
            res.setOrgGenesDBUrl(this.orgInfo.getDefGeneDBURL());
            res.setOrgGeneDBMultURLS(this.orgInfo.getGeneDBURLs());
            ((KEGGSingleEnrichmentView)res).setOrgGenesKeggDBUrl(this.orgInfo.getGeneKeggDBURL());
        }
        return res;
    }
}
