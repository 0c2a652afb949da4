package expander.operations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.io.IOMgr;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.util.BooleanFlag;

import expander.ds.MainData;
import expander.ds.Solution;
import expander.events.FileDetector;
import expander.events.MsgMoover;

/**
 * An operation of the program. The caller fills the input fields that defineInputConstraints
 * defines, then runs it: extractInput reads and checks them, preRun checks what the run needs, and
 * doYourThing does the work and sets the solution. Temporary files are deleted after the run.
 */
public abstract class ExpanderOp {
	protected IOStorage input = new IOMgr();
	protected String errMsg;
	protected MainData store;
	protected Solution sol;
	protected BooleanFlag cancelled = new BooleanFlag();
	protected List<AlgoOutputListener> outStreamListeners = new CopyOnWriteArrayList<AlgoOutputListener>();
	protected ArrayList<String> tempFileNames = new ArrayList<String>();
	protected MsgMoover msgMoover = inQuestion -> false;
	protected FileDetector fileDetector;
	protected boolean memTrace = false;
	private final boolean useSeparateThread;
	private boolean constraintsDefined = false;
	private Thread thread;

	public ExpanderOp(MainData inStore, boolean inUseSeparateThread) {
		store = inStore;
		useSeparateThread = inUseSeparateThread;
	}

	protected void defineInputConstraints() {
	}

	protected boolean extractInput() {
		if (!input.isInputReady()) {
			errMsg = input.getErrMsg();
			return false;
		}
		return true;
	}

	protected boolean preRun() {
		return true;
	}

	public abstract boolean doYourThing();

	public abstract String getName();

	public ArrayList<String> getInfo() {
		return new ArrayList<String>();
	}

	protected String getSolName() {
		return getName() + " " + store.getSerialNumberGenerator(getName()).getNextNumber();
	}

	/**
	 * @return the input fields, defined on first use.
	 */
	public IOStorage getInput() {
		if (!constraintsDefined) {
			constraintsDefined = true;
			defineInputConstraints();
		}
		return input;
	}

	/**
	 * Runs the operation in the calling thread.
	 * @return true when it succeeded; otherwise getErrMsg tells why.
	 */
	public boolean run() {
		getInput();
		try {
			if (!extractInput()) {
				if (errMsg == null) {
					errMsg = input.getErrMsg();
				}
				return false;
			}
			return preRun() && doYourThing();
		} finally {
			deleteTmpFiles();
		}
	}

	/**
	 * Runs the operation, in its own thread when it asks for one, and then hands the outcome to
	 * inDone.
	 */
	public void start(Consumer<Boolean> inDone) {
		if (!useSeparateThread) {
			inDone.accept(run());
			return;
		}
		thread = new Thread(() -> inDone.accept(run()), getName());
		thread.start();
	}

	/**
	 * Waits until a run started in its own thread ends.
	 */
	public void join() throws InterruptedException {
		if (thread != null) {
			thread.join();
		}
	}

	public void cancel() {
		cancelled.setValue(true);
	}

	public BooleanFlag getCancelledFlag() {
		return cancelled;
	}

	public Solution getSolution() {
		return sol;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void registerOutStreamListener(AlgoOutputListener inListener) {
		outStreamListeners.add(inListener);
	}

	public void setMsgMoover(MsgMoover inMsgMoover) {
		msgMoover = inMsgMoover;
	}

	public void setFileDetector(FileDetector inFileDetector) {
		fileDetector = inFileDetector;
	}

	public void setMemTrace(boolean inMemTrace) {
		memTrace = inMemTrace;
	}

	protected boolean deleteTmpFiles() {
		boolean res = true;
		for (String name : tempFileNames) {
			res &= delete(new File(name));
		}
		tempFileNames.clear();
		return res;
	}

	private static boolean delete(File inFile) {
		File[] children = inFile.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		return !inFile.exists() || inFile.delete();
	}
}
