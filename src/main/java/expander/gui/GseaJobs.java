/*
 * Builds the GSEA dialog from the last loaded study, if any, and from every stored gene-sets
 * solution. On OK, runGsea turns the dialog's choices into a GseaOp and saves the file paths it
 * used to the preferences. It then hands the operation to the main frame, whose result view is the
 * table built by view. The FILE_FIELDS order links three things: the dialog's file combos, the
 * paths array in runGsea, and the preference keys they are stored under.
 */
package expander.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.GseaItem;
import edu.tau.compbio.gui.display.SortableTablePanel;

import expander.ds.GseaSol;
import expander.ds.MainData;
import expander.ds.OrganismInfo;
import expander.ds.PreprocGEData;
import expander.ds.Preferences;
import expander.ds.Solution;
import expander.gui.dialog.GseaDlg;
import expander.operations.GseaOp;
import expander.util.ConstStrs;
import expander.util.Constants;

/**
 * Gene set enrichment analysis: the dialog opens on the latest loaded study, or for a ranks file
 * alone when no study is loaded; the operation's result shows as a table of the gene sets.
 */
public class GseaJobs {
	/**
	 * Starting values the dialog is given for the permutation count and the power.
	 */
	static final int DEFAULT_PERMS = 1000;
	static final int DEFAULT_POWER = 1;
	/** The dialog's file fields, in the order runGsea keeps their paths. */
	private static final String[] FILE_FIELDS = { Preferences.RANKS_FILE_FIELD, Preferences.PHENOTYPE_FILE_FIELD,
			Preferences.GSEA_GENE_SET_FILE };

	static void install(MainFrame inFrame) {
		inFrame.addMenuItem("Enrichment", ConstStrs.GSEA + " (GSEA)...", e -> openGsea(inFrame));
	}

	static GseaDlg openGsea(MainFrame inFrame) {
		MainData data = inFrame.getData();
		List<PreprocGEData> studies = data.getStudies();
		// The lambda below captures this study, so runGsea works with the study that was last when
		// the dialog opened, even if another is loaded while it is open.
		PreprocGEData study = studies.isEmpty() ? null : studies.get(studies.size() - 1);
		ArrayList<String> setsSols = new ArrayList<String>();
		for (Solution sol : data.getSolutions()) {
			if (sol instanceof GeneSetsContainer) {
				setsSols.add(sol.getName());
			}
		}
		// A one-element array lets the listener, created inside the constructor call, reach the
		// dialog once it is assigned.
		final GseaDlg[] dlg = new GseaDlg[1];
		dlg[0] = new GseaDlg(inFrame, GseaOp.SIGNAL_TO_NOISE_RP, 0, inFrame.getOrganism(), data.getOrganisms(), null,
				setsSols, e -> {
					if (e.getActionCommand().equals("OK")) {
						if (dlg[0].validateInput()) {
							dlg[0].dispose();
							runGsea(inFrame, dlg[0], study);
						}
					} else {
						dlg[0].dispose();
					}
				}, DEFAULT_PERMS, DEFAULT_POWER, study != null && study.areCondSubsetsDefined(), study == null,
				study == null ? new String[0] : study.getConditionTitles(), study != null);
		// Each file combo is refilled with the paths remembered for its field, capped at
		// MAX_FILE_LIST_LENGTH.
		for (String field : FILE_FIELDS) {
			dlg[0].addValsToCombo(inFrame.getPrefs().getPropVals(field), field, Constants.MAX_FILE_LIST_LENGTH);
		}
		dlg[0].pack();
		dlg[0].setLocationRelativeTo(inFrame);
		dlg[0].setVisible(true);
		return dlg[0];
	}

	/**
	 * Runs GSEA with the dialog's choices: the WikiPathways and KEGG collections are read from the
	 * organism's geneSets folder.
	 */
	static void runGsea(MainFrame inFrame, GseaDlg inDlg, PreprocGEData inStudy) {
		MainData data = inFrame.getData();
		boolean fromFile = inDlg.ranksFromFile(), fromGE = inDlg.isRanksFromGE();
		// Ranks from a file take precedence over ranks from expression, which take precedence over
		// the dialog's ranking selection; with both flags set the type is FILE_RP.
		int rpType = fromFile ? GseaOp.FILE_RP : fromGE ? GseaOp.GE_RP : inDlg.getRpSetSelection();
		// Without a study the organism comes from the dialog, with one from the data; it is joined
		// into the folder path by its string form.
		OrganismInfo org = inStudy == null ? inDlg.getOrganism() : data.getOrgInfo();
		String setsDir = ConstStrs.location + ConstStrs.orgFilesLoc + org + "/geneSets/";
		// WikiPathways wins over KEGG when both are ticked; with neither, the dialog's own
		// gene-sets file is used.
		String setsFile = inDlg.isWikiSelected() ? setsDir + "WikiPathways.gmt"
				: inDlg.isKeggSelected() ? setsDir + "KEGG.gmt" : inDlg.getGeneSetsFilePath();
		GeneSetsContainer sets = null;
		// There is no break, so when several solutions share the selected name the one stored last
		// is used.
		for (Solution sol : data.getSolutions()) {
			if (sol instanceof GeneSetsContainer && sol.getName().equals(inDlg.getSelGeneGroupsSol())) {
				sets = (GeneSetsContainer) sol;
			}
		}
		// Entries follow FILE_FIELDS: ranks file, phenotype file (only when ranks come from
		// neither a file nor expression), and gene-sets file (only when no stored solution was
		// picked); unused entries stay null and are not remembered.
		String[] paths = { fromFile ? inDlg.getRanksFile() : null,
				!fromFile && !fromGE && inDlg.useFile4Phen() ? inDlg.getPhenotypeFileName() : null,
				sets == null ? inDlg.getGeneSetsFilePath() : null };
		for (int i = 0; i < paths.length; i++) {
			if (paths[i] != null) {
				inFrame.getPrefs().addPropVal(FILE_FIELDS[i], paths[i], Constants.MAX_FILE_LIST_LENGTH);
			}
		}
		// The base and test conditions are passed only when ranks come from expression.
		GseaOp op = new GseaOp(rpType, inDlg.getPower(), inDlg.getPermNumber(), setsFile, sets, paths[0], paths[1],
				inStudy, data, false, null, fromGE ? inDlg.getBaseCondSel() : null,
				fromGE ? inDlg.getTestCondSel() : null);
		inFrame.runOp(op, sol -> view((GseaSol) sol));
	}

	/**
	 * @return a table of the gene sets with their scores, sortable by any column.
	 */
	static Component view(GseaSol inSol) {
		// The column order must match the field order of each row below.
		String[] titles = { "Gene set", "Genes", "ES", "NES", "Nominal p-value", "FDR q-value", "Description" };
		Object[][] rows = new Object[inSol.getItems().size()][];
		for (int i = 0; i < rows.length; i++) {
			GseaItem item = inSol.getItems().get(i);
			rows[i] = new Object[] { inSol.getSetName(item), item.getSize(), item.getES(), item.getNES(),
					item.getPVal(), item.getFDR(), item.getUrl() };
		}
		return new SortableTablePanel(titles, rows, null, -1, true);
	}
}
