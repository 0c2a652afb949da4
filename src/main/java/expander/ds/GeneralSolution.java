/*
 * Keeps an operation's result together with its type, display name, info lines and input, and ties
 * it to a study through a study id, which stays ConstStrs.NO_STUDY_ASSOC until setStudyID is
 * called. Listeners added with addChangeListener are told of a change only when fireDataChanged is
 * called.
 */
package expander.ds;

import java.util.ArrayList;

import edu.tau.compbio.events.DataChangeEvent;
import edu.tau.compbio.events.DataListener;
import edu.tau.compbio.io.IOStorage;

import expander.util.ConstStrs;

/**
 * A solution made by an operation: its type, name, the operation's info lines and input.
 */
public class GeneralSolution implements Solution {
	protected int type;
	protected String solName;
	private ArrayList opInfo;
	private final IOStorage opInput;
	private String studyID = ConstStrs.NO_STUDY_ASSOC;
	private final transient ArrayList<DataListener> listeners = new ArrayList<DataListener>();

	public GeneralSolution(int inType, String inSolName, ArrayList inOpInfo, IOStorage inInput) {
		type = inType;
		solName = inSolName;
		opInfo = inOpInfo;
		opInput = inInput;
	}

	public IOStorage getOpInput() {
		return opInput;
	}

	public String getName() {
		return solName;
	}

	/**
	 * For example, study id "s1" and name "clusters" give the key "s1/clusters".
	 */
	public String getKey() {
		return getStudyID() + "/" + solName;
	}

	public String getStudyID() {
		return studyID;
	}

	public void setStudyID(String inStudyID) {
		studyID = inStudyID;
	}

	public int getType() {
		return type;
	}

	/**
	 * @return the operation's info lines, one a line.
	 */
	public String getOpInfo() {
		StringBuilder res = new StringBuilder();
		if (opInfo != null) {
			for (Object line : opInfo) {
				// A newline goes only before lines after the first, so there is no leading or
				// trailing newline, and a null or empty list gives "".
				res.append(res.length() == 0 ? "" : "\n").append(line);
			}
		}
		return res.toString();
	}

	public void setOpInfo(ArrayList<String> inOpInfo) {
		opInfo = inOpInfo;
	}

	public void addChangeListener(DataListener inListener) {
		listeners.add(inListener);
	}

	public int countChangeListeners() {
		return listeners.size();
	}

	public void fireDataChanged() {
		DataChangeEvent event = new DataChangeEvent(this);
		// Loops over a copy, so a listener that adds listeners while handling the event does not
		// break the loop.
		for (DataListener l : new ArrayList<DataListener>(listeners)) {
			l.dataChanged(event);
		}
	}

	public String toString() {
		return solName;
	}
}
