package amadeus.score;

import amadeus.io.AmadeusInputHandler.DataType;

/**
 * Stand-in for the motif finder's score functions of motif modules. The stand-in analyses no
 * modules, so it makes none of these.
 */
public class ModuleScoreFunctionMgr extends ScoreFunctionMgr {
	public ModuleScoreFunctionMgr(DataType inDataType, ScoreFunction[] inFuncs, String[] inNames, String[] inShortNames) {
		super(inDataType, inFuncs, inNames, inShortNames);
	}
}
