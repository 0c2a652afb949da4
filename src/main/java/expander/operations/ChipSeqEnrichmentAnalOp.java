package expander.operations;

import expander.ds.MainData;
import expander.util.SerialNumberGenerator;

////////////////////////////////////////////////////
//
// ChIP-Seq enrichment analysis operation
//
////////////////////////////////////////////////////
public class ChipSeqEnrichmentAnalOp extends EnrichmentAnalOp{
    
    public ChipSeqEnrichmentAnalOp(MainData inStore){
        super(inStore);
    }
    
    /**
     * This method is the generator of the solution name. By default it is the source name( the name of the gene-set)
     * followed by the name of the operation and a serial number. Each op. can overUse this method.
     * The serial number generator is unique for each name - i.e. each gene-set will have it's own counter.
     * @return The solution name (as mentioned above).
     */
    protected String getSolName(){
        // The counter is keyed by set name plus this label, so each gene set counts its runs
        // separately; here a space precedes the number.
        SerialNumberGenerator sng = store.getSerialNumberGenerator(geneSets.getName() + "ChIP-Seq Enrich.");
        
        return geneSets.getName() + " " + "ChIP-Seq Enrich." + " " + sng.getNextNumber();
    }
}
