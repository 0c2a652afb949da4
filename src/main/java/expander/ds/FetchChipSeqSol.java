package expander.ds;

import edu.tau.compbio.io.IOStorage;

import java.util.ArrayList;

public class FetchChipSeqSol extends GeneralSolution {
	/**
	 * Overwritten by the solution name in the constructor.
	 */
	private String outputFileName = "";
	// The fetch output is always a file, named after the solution
    public FetchChipSeqSol(int inType, String inSolName, ArrayList inOpInfo,
                     IOStorage inInput) {
        super(inType, inSolName, inOpInfo, inInput);
        outputFileName = inSolName;
    }
    
    public String getOutputFileName() { return outputFileName; }


}
