package expander.ds;

import java.util.ArrayList;

import edu.tau.compbio.io.IOStorage;

/**
 * A solution that filters a study's probes; the operation that made it sets its name and type.
 */
public class FilterSol extends GeneralSolution {

	public FilterSol(int inType, String inSolName, ArrayList inOpInfo, IOStorage inInput) {
		super(inType, inSolName, inOpInfo, inInput);
	}

	public void setSolName(String inSolName) {
		solName = inSolName;
	}

	public void setType(int inType) {
		type = inType;
	}
}
