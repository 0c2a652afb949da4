/*
 * Builds the application window; each job class adds its menus to it through addMenuItem. Loaded
 * studies, gene groups and operation results go into a list, each with an optional tab view, and
 * selecting an entry brings its tab forward. runOp starts an ExpanderOp with this frame as its
 * message, file and output listener. On completion it stores the solution in the shared MainData
 * and lists it, doing that work on the Swing event thread. Preferences are written to prefsFile on
 * exit and when the welcome choice is saved.
 */
package expander.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.events.AlgoOutputListener;

import expander.ds.GeneSetsData;
import expander.ds.MainData;
import expander.ds.OrganismInfo;
import expander.ds.PreprocGEData;
import expander.ds.Preferences;
import expander.ds.Solution;
import expander.ds.StudyLoadInfo;
import expander.events.FileDetector;
import expander.events.MsgMoover;
import expander.gui.dialog.WelcomeDlg;
import expander.operations.ExpanderOp;
import expander.util.ConstStrs;

/**
 * The main window: the menus that start each job, the list of loaded data and results, their
 * views in tabs, and the status line.
 */
public class MainFrame extends JFrame implements MsgMoover, FileDetector, AlgoOutputListener {

	private final Preferences prefs;
	private final String prefsFile;
	private final MainData data;
	private final JLabel statusLine = new JLabel(ConstStrs.DEFAULT_STATUS);
	private final JTabbedPane views = new JTabbedPane();
	private final DefaultListModel<Object> items = new DefaultListModel<Object>();
	private final JList<Object> itemList = new JList<Object>(items);
	/**
	 * Only entries that have a view are keys here; list entries without one have no tab.
	 */
	private final Map<Object, Component> itemViews = new HashMap<Object, Component>();
	private final JMenuBar menuBar = new JMenuBar();
	private final JTextArea outputLog = new JTextArea();
	private final JScrollPane outputPane = new JScrollPane(outputLog);
	/**
	 * Holds only the most recently started operation; the Cancel menu item acts on it alone.
	 */
	private ExpanderOp lastOp;

	public MainFrame(Preferences inPrefs, String inPrefsFile, MainData inData) {
		super(ConstStrs.FRAME_TITLE_PREFIX);
		prefs = inPrefs;
		prefsFile = inPrefsFile;
		data = inData;
		// Closing is routed through exit() so that the preferences are saved before the window is
		// disposed.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		// The File menu is created first so it is leftmost; its load items are appended, then the
		// separator and Exit follow.
		JMenu fileMenu = getMenu("File");
		addMenuItem("File", "Load expression data...", e -> loadStudy());
		addMenuItem("File", "Load gene groups...", e -> loadGeneGroups());
		addMenuItem("File", "Select organism...", e -> askOrganism());
		// Cancels the last started operation even if it has already finished, and does nothing
		// when none has run.
		addMenuItem("File", "Cancel running operation", e -> { if (lastOp != null) lastOp.cancel(); });
		fileMenu.addSeparator();
		JMenuItem exitItem = new JMenuItem("Exit");
		exitItem.addActionListener(e -> exit());
		fileMenu.add(exitItem);
		// For menus first created by an installer, the order of these calls sets their order in
		// the menu bar.
		EnrichmentJobs.install(this);
		PromoterJobs.install(this);
		OrgDataJobs.install(this);
		MotifJobs.install(this);
		DiffExpJobs.install(this);
		BiclustJobs.install(this);
		GseaJobs.install(this);
		RanksumJobs.install(this);
		ChipSeqJobs.install(this);
		NetworkJobs.install(this);
		setJMenuBar(menuBar);

		statusLine.setBorder(BorderFactory.createEtchedBorder());
		itemList.addListSelectionListener(e -> {
			Object item = itemList.getSelectedValue();
			// Adjusting events are ignored, and entries without a view only change the list
			// selection.
			if (!e.getValueIsAdjusting() && item != null && itemViews.containsKey(item)) {
				views.setSelectedComponent(itemViews.get(item));
			}
		});
		outputLog.setEditable(false);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(itemList), views);
		split.setDividerLocation(220);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(statusLine, BorderLayout.SOUTH);
		setSize(1100, 750);
		setLocationRelativeTo(null);
	}

	public Preferences getPrefs() {
		return prefs;
	}

	public MainData getData() {
		return data;
	}

	/**
	 * @return the top-level menu of that title, added on first use.
	 */
	JMenu getMenu(String inTitle) {
		// Menus are matched by their text; the first match is returned.
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			if (menuBar.getMenu(i).getText().equals(inTitle)) {
				return menuBar.getMenu(i);
			}
		}
		JMenu menu = new JMenu(inTitle);
		menuBar.add(menu);
		return menu;
	}

	/**
	 * Adds an item to a menu; in the File menu it goes above the separator and Exit.
	 */
	JMenuItem addMenuItem(String inMenu, String inLabel, ActionListener inAction) {
		JMenu menu = getMenu(inMenu);
		JMenuItem item = new JMenuItem(inLabel);
		item.addActionListener(inAction);
		// In the File menu the item just before Exit is the separator, so inserting at its index
		// puts the new item above it. For example, four load items, the separator and Exit give 6
		// items: exitPos is 4, item 5 is Exit, and the new item becomes the fifth. Before Exit
		// exists, the check fails and the item is appended.
		int exitPos = menu.getItemCount() - 2;
		if (inMenu.equals("File") && exitPos >= 0 && menu.getItem(exitPos + 1).getText().equals("Exit")) {
			menu.insert(item, exitPos);
		} else {
			menu.add(item);
		}
		return item;
	}

	public void setStatus(String inText) {
		// Null restores the default status text; runOp relies on this when an operation ends.
		statusLine.setText(inText == null ? ConstStrs.DEFAULT_STATUS : inText);
	}

	public String getStatus() {
		return statusLine.getText();
	}

	/**
	 * Lists a loaded item or result and, when it has a view, opens the view in a tab.
	 */
	public void addItem(Object inItem, Component inView) {
		// The entry is listed even without a view. Its string form becomes the tab title and the
		// component name, while the map is keyed on the object itself.
		items.addElement(inItem);
		if (inView != null) {
			inView.setName(inItem.toString());
			itemViews.put(inItem, inView);
			views.addTab(inItem.toString(), inView);
			views.setSelectedComponent(inView);
		}
	}

	public Component getView(Object inItem) {
		return itemViews.get(inItem);
	}

	/**
	 * Runs an operation. On success its solution is stored and listed with the view that inView
	 * makes of it; on failure the operation's message is shown.
	 */
	public void runOp(ExpanderOp inOp, java.util.function.Function<Solution, Component> inView) {
		// Replacing lastOp here means an earlier operation still running can no longer be
		// cancelled from the menu.
		lastOp = inOp;
		inOp.setMsgMoover(this);
		inOp.setFileDetector(this);
		inOp.registerOutStreamListener(this);
		setStatus(ConstStrs.STATUS_PROCESSING);
		// Whichever thread reports completion, the status, the dialogs and the list are touched
		// only on the event thread.
		inOp.start(ok -> SwingUtilities.invokeLater(() -> {
			setStatus(null);
			if (!ok) {
				String msg = inOp.getErrMsg();
				// When the operation gives no message, its name plus " failed" is shown instead.
				showError(msg == null ? inOp.getName() + " failed" : msg);
				return;
			}
			Solution sol = inOp.getSolution();
			if (sol != null) {
				// The solution is added to the data before it is listed, so dialogs opened later
				// find it among the stored solutions.
				data.addSolution(sol);
				addItem(sol, inView == null ? null : inView.apply(sol));
			} else if (views.indexOfComponent(outputPane) >= 0) {
				views.setSelectedComponent(outputPane);
			}
		}));
	}

	/**
	 * @return the operation run last, so that a caller can wait for it.
	 */
	public ExpanderOp getLastOp() {
		return lastOp;
	}

	public void showError(String inMsg) {
		JOptionPane.showMessageDialog(this, inMsg, ConstStrs.ERROR_MSG_TITLE, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Asks on the event thread, also when an operation asks from its own thread.
	 */
	public boolean confirm(String inQuestion) {
		return onEventThread(() -> JOptionPane.showConfirmDialog(this, inQuestion, ConstStrs.WARNING_MSG_TITLE,
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
	}

	public String getPathOf(String inFileName, String inStartDir) {
		return onEventThread(() -> chooseFile("Where is " + inFileName + "?", inStartDir));
	}

	/**
	 * On the event thread the question runs directly, since invokeAndWait cannot be called from
	 * it. Elsewhere the caller blocks until the answer is set; if invokeAndWait throws, the stack
	 * trace is printed and the result stays null.
	 */
	private static <T> T onEventThread(java.util.function.Supplier<T> inQuestion) {
		if (SwingUtilities.isEventDispatchThread()) {
			return inQuestion.get();
		}
		java.util.concurrent.atomic.AtomicReference<T> res = new java.util.concurrent.atomic.AtomicReference<T>();
		try {
			SwingUtilities.invokeAndWait(() -> res.set(inQuestion.get()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res.get();
	}

	/**
	 * @return the chosen file's path, or null when the user cancelled.
	 */
	public String chooseFile(String inTitle, String inStartDir) {
		// With no start directory given, the chooser opens in ConstStrs.location.
		JFileChooser chooser = new JFileChooser(inStartDir == null ? ConstStrs.location : inStartDir);
		chooser.setDialogTitle(inTitle);
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile().getPath();
	}

	/**
	 * Shows an operation's progress text in the status line and in the Output tab.
	 */
	public void outStreamText(String inText) {
		// Operations may call this from their own thread. The Output tab is added only on the
		// first text, which is why runOp checks whether it exists.
		SwingUtilities.invokeLater(() -> {
			setStatus(inText);
			outputLog.append(inText + "\n");
			if (views.indexOfComponent(outputPane) < 0) {
				views.addTab("Output", outputPane);
			}
		});
	}

	/**
	 * @return the organism worked with; when none is chosen yet the user is asked.
	 */
	public OrganismInfo askOrganism() {
		// This always shows the chooser, preselecting the current organism or else the first
		// listed. Cancelling keeps the current organism, which may still be null.
		Object[] orgs = data.getOrganisms().toArray();
		Object sel = JOptionPane.showInputDialog(this, "Organism:", "Select organism", JOptionPane.QUESTION_MESSAGE,
				null, orgs, data.getOrgInfo() == null ? orgs[0] : data.getOrgInfo());
		if (sel != null) {
			data.setOrgInfo((OrganismInfo) sel);
			// The choice is also remembered in the preferences under ORGANISM.
			prefs.setProperty(Preferences.ORGANISM, sel.toString());
		}
		return data.getOrgInfo();
	}

	OrganismInfo getOrganism() {
		// Asks only when no organism is set yet.
		return data.getOrgInfo() != null ? data.getOrgInfo() : askOrganism();
	}

	void loadStudy() {
		String path = chooseFile("Load expression data", null);
		if (path != null) {
			loadStudy(path);
		}
	}

	/**
	 * Loads a tab-delimited expression matrix as a study of the organism worked with.
	 */
	public PreprocGEData loadStudy(String inPath) {
		OrganismInfo org = getOrganism();
		try {
			// Studies are numbered from 1 in load order, so the third study loaded gets 3. The
			// organism name is null if the user cancelled the organism question.
			PreprocGEData study = PreprocGEData.read(inPath, new File(inPath).getName(),
					data.getStudies().size() + 1, org == null ? null : org.getName());
			data.addStudy(study);
			prefs.addStudyLoadInfo(new StudyLoadInfo(inPath));
			addItem(study, new JScrollPane(new JTable(studyTable(study))));
			return study;
		} catch (Exception e) {
			showError("Failed loading " + inPath + ": " + e.getMessage());
			return null;
		}
	}

	private static DefaultTableModel studyTable(PreprocGEData inStudy) {
		// There are two leading columns and then one per condition; with 3 conditions there are 5
		// columns, and column j holds condition j - 2.
		String[] titles = new String[inStudy.sizeConditions() + 2];
		titles[0] = "Gene ID";
		titles[1] = "Gene Symbol";
		System.arraycopy(inStudy.getConditionTitles(), 0, titles, 2, titles.length - 2);
		DefaultTableModel model = new DefaultTableModel(titles, 0);
		for (int i = 0; i < inStudy.sizeProbes(); i++) {
			Object[] row = new Object[titles.length];
			row[0] = inStudy.getGeneId(i);
			row[1] = inStudy.getSymbol(i);
			for (int j = 2; j < row.length; j++) {
				row[j] = inStudy.getFloatValue(i, j - 2);
			}
			model.addRow(row);
		}
		return model;
	}

	void loadGeneGroups() {
		String path = chooseFile("Load gene groups", null);
		if (path != null) {
			loadGeneGroups(path);
		}
	}

	/**
	 * Loads gene groups (a .gmt file, or gene id and group name a line) for the organism worked
	 * with.
	 */
	public GeneSetsData loadGeneGroups(String inPath) {
		OrganismInfo org = getOrganism();
		try {
			GeneSetsData sets = GeneSetsData.read(inPath, new File(inPath).getName(),
					org == null ? null : org.getName(), data.getGeneDB());
			data.addSolution(sets);
			addItem(sets, new JScrollPane(new JTable(setsTable(sets))));
			return sets;
		} catch (Exception e) {
			showError("Failed loading " + inPath + ": " + e.getMessage());
			return null;
		}
	}

	static DefaultTableModel setsTable(GeneSetsContainer inSets) {
		DefaultTableModel model = new DefaultTableModel(new String[] { "Group", "Gene ID", "Gene Symbol" }, 0);
		// Each gene in each group makes one row, so a gene in two groups appears twice.
		for (int i = 0; i < inSets.countSets(); i++) {
			GeneSet set = inSets.getSet(i);
			for (String id : set.getGeneIds()) {
				model.addRow(new Object[] { set.getName(), id, set.getGeneSymbol(id) });
			}
		}
		return model;
	}

	/**
	 * Shows the welcome message unless the user asked not to see it again; that choice is saved.
	 */
	public void showWelcome() {
		// The stored value "1" means the user asked not to see the message again.
		if ("1".equals(prefs.getProperty(Preferences.DO_NOT_SHOW_WELCOME_MESSAGE))) {
			return;
		}
		final WelcomeDlg[] dlg = new WelcomeDlg[1];
		dlg[0] = new WelcomeDlg(this, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (dlg[0].getDoNotShowSelection()) {
					prefs.setProperty(Preferences.DO_NOT_SHOW_WELCOME_MESSAGE, "1");
					// The choice is saved at once rather than waiting for exit.
					prefs.savePrefs(prefsFile);
				}
				dlg[0].dispose();
			}
		});
		dlg[0].pack();
		dlg[0].setLocationRelativeTo(this);
		dlg[0].setVisible(true);
	}

	void exit() {
		// Preferences are saved before the window is disposed, so choices made in this session
		// persist.
		prefs.savePrefs(prefsFile);
		dispose();
	}
}
