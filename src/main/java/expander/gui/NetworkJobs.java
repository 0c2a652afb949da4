package expander.gui;

import java.io.File;
import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.io.IOStorage;

import expander.ds.NetworkClustSol;
import expander.ds.PreprocGEData;
import expander.ds.Preferences;
import expander.gui.dialog.ConditionsSelDlg;
import expander.operations.DegasOp;
import expander.operations.StudyOp;
import expander.util.ConstStrs;

/**
 * The network jobs: loading the network (a SIF file), and finding the modules of the network that
 * are dysregulated in the cases against the controls (DEGAS), shown in a group view of the modules.
 */
public class NetworkJobs {

	static void install(MainFrame inFrame) {
		inFrame.addMenuItem("File", "Load network...", e -> loadNetwork(inFrame));
		inFrame.addMenuItem("Network", "Dysregulated modules (DEGAS)...", e -> openDegas(inFrame));
	}

	static void loadNetwork(MainFrame inFrame) {
		String prev = inFrame.getPrefs().getProperty(Preferences.INTERACTIONS_FILE);
		String path = inFrame.chooseFile("Load network (SIF file)", prev == null ? null : new File(prev).getParent());
		if (path != null) {
			loadNetwork(inFrame, path);
		}
	}

	/**
	 * Loads the network that the jobs use; its path is remembered.
	 */
	public static InteractionMap loadNetwork(MainFrame inFrame, String inPath) {
		try {
			InteractionMap map = InteractionMap.read(inPath, ConstStrs.LOADED_NETWORK_TITLE);
			inFrame.getData().setInteractionsMap(map);
			inFrame.getPrefs().setProperty(Preferences.INTERACTIONS_FILE, inPath);
			DefaultTableModel model = new DefaultTableModel(new String[] { "Interactor", "Interaction", "Interactor" }, 0);
			for (String[] row : map.getInteractions()) {
				model.addRow(row);
			}
			inFrame.addItem(map, new JScrollPane(new JTable(model)));
			return map;
		} catch (IOException e) {
			inFrame.showError("Failed loading " + inPath + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Asks for the cases and then the controls among the conditions of the study loaded last, and
	 * runs DEGAS on them.
	 */
	public static ConditionsSelDlg openDegas(MainFrame inFrame) {
		PreprocGEData study = BiclustJobs.lastStudy(inFrame);
		if (study == null) {
			return null;
		}
		if (inFrame.getData().getInteractionsMap() == null) {
			inFrame.showError(ConstStrs.NO_NETWORK_LOADED);
			return null;
		}
		return selectConds(inFrame, study, DegasOp.CASES, cases -> selectConds(inFrame, study, DegasOp.CONTROLS,
				controls -> runDegas(inFrame, study, cases, controls)));
	}

	static ConditionsSelDlg selectConds(MainFrame inFrame, PreprocGEData inStudy, String inGroup,
			java.util.function.Consumer<String[]> inOnOK) {
		final ConditionsSelDlg[] dlg = new ConditionsSelDlg[1];
		dlg[0] = new ConditionsSelDlg(inFrame, null, new String[][] { inStudy.getConditionTitles() }, false, e -> {
			dlg[0].dispose();
			if (e.getActionCommand().equals("OK")) {
				inOnOK.accept(dlg[0].getFlatCondSel());
			}
		});
		dlg[0].setTitle(dlg[0].getTitle() + ": " + inGroup);
		dlg[0].pack();
		dlg[0].setLocationRelativeTo(inFrame);
		dlg[0].setVisible(true);
		return dlg[0];
	}

	/**
	 * Runs DEGAS on the study's cases and controls, its other parameters at the operation's
	 * defaults.
	 */
	public static void runDegas(MainFrame inFrame, PreprocGEData inStudy, String[] inCases, String[] inControls) {
		DegasOp op = new DegasOp(inFrame.getData());
		IOStorage input = op.getInput();
		input.setParamVal(StudyOp.STUDY_NAME, inStudy.getName());
		input.setParamVal(DegasOp.CASES, inCases);
		input.setParamVal(DegasOp.CONTROLS, inControls);
		inFrame.runOp(op, sol -> new JScrollPane(new JTable(MainFrame.setsTable((NetworkClustSol) sol))));
	}
}
