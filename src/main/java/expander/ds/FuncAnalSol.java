package expander.ds;

import java.util.AbstractList;
import java.util.ArrayList;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.pathway.EnrichmentResult;

import expander.operations.FuncAnalOp;
import expander.util.Constants;

/**
 * The GO enrichment of gene groups. Its input is the algorithm's, where a number of iterations
 * means that the p-values were corrected by random groups.
 */
public class FuncAnalSol extends EnrichmentSol {

	public FuncAnalSol(String inSolName, ArrayList<String> inOpInfo, IOStorage inAlgoInput, String[] inFuncNames,
			AbstractList<EnrichmentResult> inEnrichments, GeneSetsContainer inBaseSets) {
		super(inSolName, inOpInfo, inAlgoInput, Constants.FUNC_ANAL_SOL, inFuncNames, inEnrichments, inBaseSets);
	}

	public boolean arePValsCorrected() {
		return getOpInput().containsField(FuncAnalOp.BOOTSTRAPS_INPUT);
	}
}
