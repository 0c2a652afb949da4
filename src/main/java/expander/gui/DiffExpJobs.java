package expander.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.AbstractList;
import java.util.List;

import javax.swing.JDialog;

import edu.tau.compbio.annot.util.DeseqParsingConfig;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.util.OrderedHash;

import expander.ds.DeseqFileReader;
import expander.ds.DeseqLoadInfo;
import expander.ds.DiffExpSol;
import expander.ds.DummyAnnotationMatrixData;
import expander.ds.PreprocGEData;
import expander.ds.Preferences;
import expander.ds.ProbeCluster;
import expander.gui.dialog.ConditionsSelDlg;
import expander.gui.dialog.DataMatrixViewPrefsDlg;
import expander.gui.dialog.DeseqAdvancedOptionDlg;
import expander.gui.dialog.DeseqDiffExpDlg;
import expander.gui.display.GroupView;
import expander.gui.display.SingleDiffExpGroupPanel;
import expander.operations.DeseqDiffExpOp;
import expander.operations.EdgeRDiffExpOp;
import expander.operations.FeatureSelOp;
import expander.util.ConstStrs;
import expander.util.Constants;

/**
 * The differential expression jobs on RNA-Seq counts (DESeq2 and edgeR), which show the up- and
 * down-regulated genes in a group view, and the colours of the heat maps of group views.
 */
public class DiffExpJobs {
	/** The edgeR dispersion the edgeR job uses: tagwise, the first of the operation's codes. */
	static final int EDGE_R_DISPERSION = 0;
	/** The prior degrees of freedom of the tagwise dispersion: edgeR's own default. */
	static final int EDGE_R_PRIOR_N = 10;

	static void install(MainFrame inFrame) {
		inFrame.addMenuItem("Expression", "Differential expression: " + ConstStrs.DESEQ_R_DE_TEST + "...",
				e -> openDeseq(inFrame));
		inFrame.addMenuItem("Expression", "Differential expression: " + ConstStrs.EDGE_R_DE_TEST + "...",
				e -> openEdgeR(inFrame));
		inFrame.addMenuItem("View", "Data matrix view colors...", e -> openMatrixViewPrefs(inFrame));
	}

	/**
	 * @return the study loaded last; null, after telling the user, when none is.
	 */
	static PreprocGEData lastStudy(MainFrame inFrame) {
		List<PreprocGEData> studies = inFrame.getData().getStudies();
		if (studies.isEmpty()) {
			inFrame.showError("Load expression data first");
			return null;
		}
		return studies.get(studies.size() - 1);
	}

	/**
	 * Opens the DESeq2 dialog on the last study; on a valid OK runs DESeq2.
	 */
	public static DeseqDiffExpDlg openDeseq(MainFrame inFrame) {
		PreprocGEData study = lastStudy(inFrame);
		if (study == null) {
			return null;
		}
		Preferences prefs = inFrame.getPrefs();
		DeseqParsingConfig conf = new DeseqParsingConfig("\t", 0, 1, 1, 0, 1, new String[0], new String[3]);
		final DeseqDiffExpDlg[] dlg = new DeseqDiffExpDlg[1];
		dlg[0] = new DeseqDiffExpDlg(inFrame, "RNA-Seq Differential Expression: " + ConstStrs.DESEQ_R_DE_TEST, e -> {
			if (e.getActionCommand().equals("OK") && dlg[0].validateInput()) {
				dlg[0].dispose();
				runDeseq(inFrame, study, dlg[0]);
			} else if (e.getActionCommand().equals("Cancel")) {
				dlg[0].dispose();
			}
		}, false, Constants.PVAL_DEFAULT_THRESH, ConstStrs.MISSING_VAL_INDICATORS, DeseqDiffExpDlg.FDR_MTC,
				study.sizeConditions(), conf, prefs);
		dlg[0].setMaxExpProbeNum(study.sizeProbes());
		dlg[0].addValsToCombo(prefs.getPropVals(Preferences.DESEQ_ANNOT_FILE), DeseqDiffExpDlg.ANNOTATION_FILE_FIELD,
				Constants.MAX_FILE_LIST_LENGTH);
		show(inFrame, dlg[0]);
		return dlg[0];
	}

	/**
	 * Runs DESeq2 on the study with the dialog's choices; when the labels to compare were not
	 * chosen (Advanced), the advanced dialog's first two labels are compared. The annotation file
	 * and its parsing are remembered.
	 */
	public static void runDeseq(MainFrame inFrame, PreprocGEData inStudy, DeseqDiffExpDlg inDlg) {
		Preferences prefs = inFrame.getPrefs();
		String annotFile = inDlg.getAnnotFileName();
		DeseqParsingConfig conf = inDlg.getParsConf();
		if (conf.firstDiffLabel == null) {
			DeseqFileReader reader = new DeseqFileReader();
			reader.parseData(annotFile, new DummyAnnotationMatrixData(), true);
			try {
				DeseqAdvancedOptionDlg adv = new DeseqAdvancedOptionDlg(inFrame, null, null, null,
						reader.getLegalVars(), reader.getDiffLabels());
				adv.setRawDataVec(reader.getPreviewRows());
				conf = adv.getParsConf();
				adv.dispose();
			} catch (IllegalArgumentException e) {
				inFrame.showError("Expecting two labels to compare in " + annotFile);
				return;
			}
		}
		boolean byPVal = inDlg.howToFilter() == DeseqDiffExpDlg.BY_PVAL;
		DeseqDiffExpOp op = new DeseqDiffExpOp(inFrame.getData(), prefs.getProperty(Preferences.R_EXE_FILE_PATH),
				annotFile, byPVal ? inDlg.getThreshPVal() : 1, inDlg.getCorrectionSel(), 0, 0, inDlg.getMinExpFC(),
				conf.firstDiffLabel, conf.secondDiffLabel, conf.diffLabel, conf);
		IOStorage input = op.getInput();
		input.setParamVal(FeatureSelOp.STUDY_NAME, inStudy.getName());
		input.setParamVal(FeatureSelOp.COND_GROUPS_INPUT, op.getCondGroup());
		if (!byPVal) {
			input.setParamVal(FeatureSelOp.EXP_NUM_OF_SURVIVERS_INPUT, inDlg.getNumOfSurvivers());
		}
		prefs.addPropVal(Preferences.DESEQ_ANNOT_FILE, annotFile, Constants.MAX_FILE_LIST_LENGTH);
		prefs.addDeseqLoadInfo(new DeseqLoadInfo(annotFile, conf));
		inFrame.runOp(op, sol -> createView(inFrame, (DiffExpSol) sol));
	}

	/**
	 * Asks for the first and then the second group of the last study's conditions; runs edgeR on
	 * them.
	 */
	public static ConditionsSelDlg openEdgeR(MainFrame inFrame) {
		PreprocGEData study = lastStudy(inFrame);
		return study == null ? null : selectConds(inFrame, study, "first group", first -> selectConds(inFrame, study,
				"second group", second -> runEdgeR(inFrame, study, first, second)));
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
		show(inFrame, dlg[0]);
		return dlg[0];
	}

	/**
	 * Runs edgeR between two groups of the study's conditions; the fold changes are of the second
	 * group over the first.
	 */
	public static void runEdgeR(MainFrame inFrame, PreprocGEData inStudy, String[] inFirst, String[] inSecond) {
		EdgeRDiffExpOp op = new EdgeRDiffExpOp(inFrame.getData(),
				inFrame.getPrefs().getProperty(Preferences.R_EXE_FILE_PATH), EDGE_R_DISPERSION, EDGE_R_PRIOR_N);
		OrderedHash<String, Object[]> groups = new OrderedHash<String, Object[]>();
		groups.put("Group 1", inFirst);
		groups.put("Group 2", inSecond);
		op.getInput().setParamVal(FeatureSelOp.STUDY_NAME, inStudy.getName());
		op.getInput().setParamVal(FeatureSelOp.COND_GROUPS_INPUT, groups);
		op.getInput().setParamVal(EdgeRDiffExpOp.EST_FDR_INPUT, Constants.PVAL_DEFAULT_THRESH);
		inFrame.runOp(op, sol -> createView(inFrame, (DiffExpSol) sol));
	}

	/**
	 * @return the group view of the up-regulated and of the down-regulated survivors.
	 */
	public static GroupView createView(MainFrame inFrame, DiffExpSol inSol) {
		Preferences prefs = inFrame.getPrefs();
		PreprocGEData study = inFrame.getData().getStudy(inSol.getStudyID());
		GroupView res = new GroupView(inFrame, inSol.getName(), inSol.getOpInfo());
		List<AbstractList<String>> groups = List.of(inSol.getUpRegulatedSurvives(), inSol.getDownRegulatedSurvives());
		for (int i = 0; i < groups.size(); i++) {
			String title = ConstStrs.GE_DIRECTIONS_ARR[i + 1];
			ProbeCluster clust = GroupView.createCluster(title, study, groups.get(i), prefs);
			float[] range = GroupView.getMatrixRange(clust, prefs);
			res.addGroup(title + " (" + clust.sizeProbes() + ")",
					new SingleDiffExpGroupPanel(title, clust, range[0], range[1], range[1], false, false, false, range[0],
							null, GroupView.getColorScheme(prefs), inSol.getSurvsToPVal(), inSol.getSurvsToRatio(),
							inSol.getTscores(), inSol.getType()));
		}
		return res;
	}

	/**
	 * Opens the data matrix view dialog with the preferred colours; its choices are kept in the
	 * preferences when it closes, for the heat maps opened after.
	 */
	public static DataMatrixViewPrefsDlg openMatrixViewPrefs(MainFrame inFrame) {
		Preferences prefs = inFrame.getPrefs();
		DataMatrixViewPrefsDlg dlg = new DataMatrixViewPrefsDlg(inFrame);
		dlg.setColorControlType(GroupView.getColorControl(prefs));
		dlg.setColorType(GroupView.getColorScheme(prefs));
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dlg.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				prefs.setProperty(Preferences.DATA_MATRIX_VIEW_COLOR_CONTROL, String.valueOf(dlg.getColorControlType()));
				prefs.setProperty(Preferences.DATA_MATRIX_VIEW_COLOR_SCHEME, String.valueOf(dlg.getColorScaleType()));
			}
		});
		show(inFrame, dlg);
		return dlg;
	}

	private static void show(MainFrame inFrame, JDialog inDlg) {
		inDlg.pack();
		inDlg.setLocationRelativeTo(inFrame);
		inDlg.setVisible(true);
	}
}
