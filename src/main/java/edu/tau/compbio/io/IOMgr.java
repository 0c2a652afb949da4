/*
 * Checks named parameter values against definitions made beforehand and hands them back through
 * typed getters. Each set*Param call records a type, bounds and a required flag in params.
 * setParamVal checks one value against its definition, stores it in vals, or leaves the reason for
 * the refusal in errMsg. isInputReady then checks that every required name holds a value. With no
 * definitions at all, any name and value is stored unchecked.
 */
package edu.tau.compbio.io;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds an operation's or algorithm's parameters: each is defined with its type and constraints
 * before a value is set. Without definitions (a fresh IOMgr) any value is kept as given.
 */
public class IOMgr implements IOStorage {

	private enum ParamType { STRING, INTEGER, FLOAT, ARRAY, GENERAL, BOOLEAN }

	/**
	 * min and max bound the value for INTEGER and FLOAT and the length for STRING and ARRAY;
	 * GENERAL and BOOLEAN store 0 for both and never read them. Defining a name again replaces its
	 * Param.
	 */
	private static class Param {
		ParamType type;
		double min, max;
		boolean required;

		Param(ParamType inType, double inMin, double inMax, boolean inRequired) {
			type = inType;
			min = inMin;
			max = inMax;
			required = inRequired;
		}
	}

	/**
	 * Insertion order makes isInputReady report the first missing required field in the order the
	 * fields were defined.
	 */
	private final Map<String, Param> params = new LinkedHashMap<String, Param>();
	private final Map<String, Object> vals = new LinkedHashMap<String, Object>();
	private String errMsg;

	public void setStringParam(String inName, int inMinLen, int inMaxLen, boolean inRequired) {
		params.put(inName, new Param(ParamType.STRING, inMinLen, inMaxLen, inRequired));
	}

	public void setIntegerParam(String inName, int inMin, int inMax, boolean inRequired) {
		params.put(inName, new Param(ParamType.INTEGER, inMin, inMax, inRequired));
	}

	public void setFloatParam(String inName, float inMin, float inMax, boolean inRequired) {
		params.put(inName, new Param(ParamType.FLOAT, inMin, inMax, inRequired));
	}

	public void setArrParam(String inName, int inMinLen, int inMaxLen, boolean inRequired) {
		params.put(inName, new Param(ParamType.ARRAY, inMinLen, inMaxLen, inRequired));
	}

	public void setGeneralParam(String inName, boolean inRequired) {
		params.put(inName, new Param(ParamType.GENERAL, 0, 0, inRequired));
	}

	public void setBooleanParam(String inName, boolean inRequired) {
		params.put(inName, new Param(ParamType.BOOLEAN, 0, 0, inRequired));
	}

	public boolean setParamVal(String inName, Object inVal) {
		// Cleared on each call, so after a success getErrMsg no longer shows an earlier refusal.
		errMsg = null;
		Param p = params.get(inName);
		if (p == null) {
			if (!params.isEmpty()) {
				errMsg = "Unknown input field \"" + inName + "\"";
				return false;
			}
			vals.put(inName, inVal);
			return true;
		}
		// A null value unsets the field without any type check, so a required field counts as
		// missing again.
		if (inVal == null) {
			vals.remove(inName);
			return true;
		}
		Object val = inVal;
		boolean ok;
		switch (p.type) {
		case STRING:
			ok = inVal instanceof String && inRange(((String) inVal).length(), p);
			break;
		case INTEGER:
			// Only an Integer passes; a Long 5 is refused even if 5 is within range.
			ok = inVal instanceof Integer && inRange((Integer) inVal, p);
			break;
		case FLOAT:
			// Any Number is stored as a Float, so getFloatVal's cast holds: Integer 3 becomes
			// 3.0f. The instanceof test comes before the cast and short-circuits for a non-Number.
			if (inVal instanceof Number) {
				val = ((Number) inVal).floatValue();
			}
			ok = inVal instanceof Number && inRange((Float) val, p);
			break;
		case ARRAY:
			ok = inVal instanceof Object[] && inRange(((Object[]) inVal).length, p);
			break;
		case BOOLEAN:
			ok = inVal instanceof Boolean;
			break;
		default:
			ok = true;
		}
		if (!ok) {
			errMsg = "Invalid input value in field \"" + inName + "\"";
			return false;
		}
		vals.put(inName, val);
		return true;
	}

	/**
	 * Both bounds are inclusive: with min 1 and max 10, 10 passes and 11 fails.
	 */
	private static boolean inRange(double inVal, Param inParam) {
		return inVal >= inParam.min && inVal <= inParam.max;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public boolean isInputReady() {
		for (Map.Entry<String, Param> e : params.entrySet()) {
			if (e.getValue().required && !vals.containsKey(e.getKey())) {
				errMsg = "Missing input value in field \"" + e.getKey() + "\"";
				return false;
			}
		}
		return true;
	}

	public boolean containsField(String inName) {
		return vals.containsKey(inName);
	}

	public Object getVal(String inName) {
		return vals.get(inName);
	}

	/**
	 * Works for a value of any type, since it uses toString rather than a cast.
	 */
	public String getStrVal(String inName) {
		Object val = vals.get(inName);
		return val == null ? null : val.toString();
	}

	public Integer getIntVal(String inName) {
		return (Integer) vals.get(inName);
	}

	public Float getFloatVal(String inName) {
		return (Float) vals.get(inName);
	}

	public Boolean getBoolVal(String inName) {
		return (Boolean) vals.get(inName);
	}

	public Object[] getArrVal(String inName) {
		return (Object[]) vals.get(inName);
	}
}
