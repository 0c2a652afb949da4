package edu.tau.compbio.io;

/**
 * Named, typed parameters with ranges and required flags. A value that breaks its parameter's
 * type or range is refused.
 */
public interface IOStorage {

	void setStringParam(String inName, int inMinLen, int inMaxLen, boolean inRequired);

	void setIntegerParam(String inName, int inMin, int inMax, boolean inRequired);

	void setFloatParam(String inName, float inMin, float inMax, boolean inRequired);

	void setArrParam(String inName, int inMinLen, int inMaxLen, boolean inRequired);

	void setGeneralParam(String inName, boolean inRequired);

	void setBooleanParam(String inName, boolean inRequired);

	/**
	 * @return false when the name is not defined or the value breaks its constraints.
	 */
	boolean setParamVal(String inName, Object inVal);

	/**
	 * @return the reason the last value was refused, or null.
	 */
	String getErrMsg();

	/**
	 * @return true when every required parameter holds a value.
	 */
	boolean isInputReady();

	boolean containsField(String inName);

	Object getVal(String inName);

	String getStrVal(String inName);

	Integer getIntVal(String inName);

	Float getFloatVal(String inName);

	Boolean getBoolVal(String inName);

	Object[] getArrVal(String inName);
}
