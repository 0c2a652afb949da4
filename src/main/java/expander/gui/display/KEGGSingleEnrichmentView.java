/*
 * Adds a link to each column's info dialog in a single-set enrichment view; the link opens a KEGG
 * pathway page with the set's genes marked. Finished dialogs are looked up in enrch2DlgMap.
 * setMapName2ID must be called before createColInfoDlg runs, because the map is read there without
 * a null check.
 */
package expander.gui.display;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.pathway.EnrichmentResult;

import java.awt.Container;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class KEGGSingleEnrichmentView extends SingleEnrichmentView {
    /**
     * Default base URL, replaced through setOrgGenesKeggDBUrl; the pathway ID is appended to it
     * directly, with no separator.
     */
    private String orgGenesKeggDBUrl = "http://www.genome.jp/dbget-bin/show_pathway?hsa04060";
    private Map<String,String> mapName2ID;
    /**
     * While null, gene IDs go into the link exactly as they appear in the gene list.
     */
    private Map<String,String> geneIDConvertor=null;

    /** Creates a new instance of KEGGSingleEnrichmentView */
    public KEGGSingleEnrichmentView(JFrame inOwner, int inSetInd, int inAnalType, float inThreshPVal,
            GeneSet inGeneSet, EnrichmentResult inEnrichment,
            Hashtable inColorTable, int inYRange) {
        super(inOwner, inSetInd, inAnalType, inThreshPVal,
                inGeneSet, inEnrichment,
                inColorTable, inYRange);
    }
    
    protected JDialog createColInfoDlg(EnrichmentInfo info){
        // A dialog already in enrch2DlgMap is returned unchanged, so the link is added only to a
        // newly built dialog.
        JDialog dlg = this.enrch2DlgMap.get(info);
        if (dlg!=null){
            return dlg;
        }
        JDialog res = super.createColInfoDlg(info);
        // add a link to the KEGG pathway map with the set's genes marked
        Container c = res.getContentPane();
        String mapID = mapName2ID.get(info.getName());
        // For pathway ID P and genes g1 and g2, the link becomes base+P+"+g1+g2"; the gene ID is
        // taken from the first column of each row.
        String url = orgGenesKeggDBUrl+mapID;
        String[][] geneIds = info.getGeneList();
        for(int i=0; i<geneIds.length; i++){
            String geneID = geneIds[i][0];
            if (geneIDConvertor!=null){
                // A gene missing from the convertor yields null, which string concatenation writes
                // as "null".
                geneID=geneIDConvertor.get(geneID);
            }
            url = url+"+"+geneID;
        }
        // Inserting at count-1 puts the link, and then a spacer panel, in front of the last
        // component that the base dialog added.
        c.add(new URLLabel(url,"Show genes in KEGG pathways"),c.getComponentCount()-1);
        c.add(new JPanel(),c.getComponentCount()-1);
        return res;
    }
    
    public void setOrgGenesKeggDBUrl(String orgGenesKeggDBUrl) {
        this.orgGenesKeggDBUrl = orgGenesKeggDBUrl;
    }

    public void setMapName2ID(Map<String,String> mapName2ID) {
        this.mapName2ID = mapName2ID;
    }

    public Map<String,String> getGeneIDConvertor() {
        return geneIDConvertor;
    }

    public void setGeneIDConvertor(Map<String,String> geneIDConvertor) {
        this.geneIDConvertor = geneIDConvertor;
    }
    
}
