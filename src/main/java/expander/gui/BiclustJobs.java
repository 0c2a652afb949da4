package expander.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import expander.ds.BiclusteringSol;
import expander.ds.PreprocGEData;
import expander.gui.dialog.DicerDlg;
import expander.operations.DicerOp;
import expander.operations.ISAOp;
import expander.operations.StudyOp;
import expander.util.ConstStrs;

/**
 * The jobs on the loaded study's expression matrix: ISA biclustering, shown as a table of its
 * biclusters, and DICER, whose report goes to the Output tab.
 */
public class BiclustJobs {

	static void install(MainFrame inFrame) {
		inFrame.addMenuItem("Expression", "Biclustering (ISA)", e -> runIsa(inFrame));
		inFrame.addMenuItem("Expression", "Differential correlation (DICER)...", e -> openDicer(inFrame));
	}

	/**
	 * @return the study loaded last, or null after telling the user that none is.
	 */
	static PreprocGEData lastStudy(MainFrame inFrame) {
		List<PreprocGEData> studies = inFrame.getData().getStudies();
		if (studies.isEmpty()) {
			inFrame.showError(ConstStrs.NO_OPEN_STUDIES);
			return null;
		}
		return studies.get(studies.size() - 1);
	}

	static void runIsa(MainFrame inFrame) {
		PreprocGEData study = lastStudy(inFrame);
		if (study != null) {
			ISAOp op = new ISAOp(inFrame.getData());
			op.getInput().setParamVal(StudyOp.STUDY_NAME, study.getName());
			inFrame.runOp(op, sol -> new JScrollPane(new JTable(biclustTable((BiclusteringSol) sol))));
		}
	}

	/**
	 * One row a bicluster: its score, its probes and its conditions.
	 */
	static DefaultTableModel biclustTable(BiclusteringSol inSol) {
		DefaultTableModel model = new DefaultTableModel(new String[] { "Bicluster", "Score", "Probes", "Conditions" }, 0);
		PreprocGEData study = inSol.getStudy();
		for (int i = 0; i < inSol.countBiclusters(); i++) {
			ArrayList<String> probes = new ArrayList<String>();
			for (int row : inSol.getProbes(i)) {
				probes.add(study.getProbeId(row));
			}
			ArrayList<String> conds = new ArrayList<String>();
			for (int col : inSol.getConds(i)) {
				conds.add(study.getConditionTitle(col));
			}
			model.addRow(new Object[] { i + 1, inSol.getScore(i), String.join(", ", probes), String.join(", ", conds) });
		}
		return model;
	}

	/**
	 * Opens the DICER dialog on the conditions of the study loaded last; on a valid OK runs DICER.
	 */
	static DicerDlg openDicer(MainFrame inFrame) {
		PreprocGEData study = lastStudy(inFrame);
		if (study == null) {
			return null;
		}
		final DicerDlg[] dlg = new DicerDlg[1];
		dlg[0] = new DicerDlg(inFrame, e -> {
			if (!e.getActionCommand().equals("OK")) {
				dlg[0].dispose();
			} else if (dlg[0].validateInput()) {
				dlg[0].dispose();
				runDicer(inFrame, study, dlg[0]);
			}
		}, new String[][] { study.getConditionTitles() }, null, inFrame.getPrefs());
		dlg[0].pack();
		dlg[0].setLocationRelativeTo(inFrame);
		dlg[0].setVisible(true);
		return dlg[0];
	}

	/**
	 * Runs DICER with the dialog's classes; a failure of the DICER code is shown as an error.
	 */
	static void runDicer(MainFrame inFrame, PreprocGEData inStudy, DicerDlg inDlg) {
		DicerOp op = new DicerOp(inFrame.getData(), inDlg.getGroupConds(), inDlg.getClassPath(),
				inDlg.getSelectedClassInd(), inDlg.getClassPath() != null, inDlg.isSerDef());
		op.getInput().setParamVal(StudyOp.STUDY_NAME, inStudy.getName());
		try {
			inFrame.runOp(op, null);
		} catch (RuntimeException e) {
			inFrame.setStatus(null);
			inFrame.showError(e.getMessage());
		}
	}
}
