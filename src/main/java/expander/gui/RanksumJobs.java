package expander.gui;

import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.OrderedHash;

import expander.ds.DiffExpSol;
import expander.ds.PreprocGEData;
import expander.gui.dialog.RanksumTestDlg;
import expander.operations.FeatureSelOp;
import expander.operations.RanksumTestOp;
import expander.util.ConstStrs;
import expander.util.Constants;

/**
 * The rank-sum test job: the probes of the study loaded last that differ between two groups of its
 * conditions, shown in the differential expression view.
 */
public class RanksumJobs {
	/** The corrections by the dialog's codes: none, FDR, Bonferroni. */
	private static final MultipleTestingCorrection[] CORRECTIONS = { MultipleTestingCorrection.NO_CORRECTION,
			MultipleTestingCorrection.FDR, MultipleTestingCorrection.BONFERRONI_CORRECTION };

	static void install(MainFrame inFrame) {
		inFrame.addMenuItem("Expression", "Differential expression: " + ConstStrs.RANKSUM_TEST + "...",
				e -> openRanksum(inFrame));
	}

	/**
	 * Opens the rank-sum test dialog on the last study's conditions; on a valid OK runs the test.
	 */
	public static RanksumTestDlg openRanksum(MainFrame inFrame) {
		PreprocGEData study = DiffExpJobs.lastStudy(inFrame);
		if (study == null) {
			return null;
		}
		final RanksumTestDlg[] dlg = new RanksumTestDlg[1];
		dlg[0] = new RanksumTestDlg(inFrame, e -> {
			if (e.getActionCommand().equals("OK") && dlg[0].validateInput()) {
				dlg[0].dispose();
				runRanksum(inFrame, study, dlg[0]);
			} else if (e.getActionCommand().equals("Cancel")) {
				dlg[0].dispose();
			}
		}, new String[][] { study.getConditionTitles() }, null, 0, Constants.PVAL_DEFAULT_THRESH,
				RanksumTestDlg.FDR_MTC, false);
		dlg[0].setMaxExpProbeNum(study.sizeProbes());
		dlg[0].pack();
		dlg[0].setLocationRelativeTo(inFrame);
		dlg[0].setVisible(true);
		return dlg[0];
	}

	/**
	 * Runs the rank-sum test between the dialog's first and second condition groups.
	 */
	public static void runRanksum(MainFrame inFrame, PreprocGEData inStudy, RanksumTestDlg inDlg) {
		RanksumTestOp op = new RanksumTestOp(inFrame.getData());
		OrderedHash<String, Object[]> groups = new OrderedHash<String, Object[]>();
		groups.put("Group 1", inDlg.getFirstGroupConds());
		groups.put("Group 2", inDlg.getSecondGroupConds());
		IOStorage input = op.getInput();
		input.setParamVal(FeatureSelOp.STUDY_NAME, inStudy.getName());
		input.setParamVal(FeatureSelOp.COND_GROUPS_INPUT, groups);
		input.setParamVal(RanksumTestOp.DIRECTION_INPUT, inDlg.getDirectionSel());
		input.setParamVal(RanksumTestOp.CORRECTION_INPUT, CORRECTIONS[inDlg.getCorrectionSel()]);
		if (inDlg.howToFilter() == RanksumTestDlg.BY_PVAL) {
			input.setParamVal(RanksumTestOp.THRESH_PVAL_INPUT, inDlg.getThreshPVal());
		} else {
			input.setParamVal(FeatureSelOp.EXP_NUM_OF_SURVIVERS_INPUT, inDlg.getNumOfSurvivers());
		}
		if (!Float.isNaN(inDlg.getSigValThresh())) {
			input.setParamVal(RanksumTestOp.SIG_VAL_THRESH_INPUT, inDlg.getSigValThresh());
			input.setParamVal(RanksumTestOp.INSIG_VALS_PERC_INPUT, inDlg.getInsigValsPerc());
		}
		inFrame.runOp(op, sol -> DiffExpJobs.createView(inFrame, (DiffExpSol) sol));
	}
}
