package expander.gui;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.stat.MultipleTestingCorrection;

import expander.ds.EnrichmentSol;
import expander.ds.MainData;
import expander.ds.NetworkClustSol;
import expander.ds.OrganismInfo;
import expander.ds.PreprocGEData;
import expander.ds.Solution;
import expander.gui.dialog.EnrichmentAnalDlg;
import expander.gui.display.EnrichmentView;
import expander.gui.display.KEGGEnrichmentView;
import expander.gui.display.MiRnaAnalView;
import expander.operations.EnrichmentAnalOp;
import expander.operations.FuncAnalOp;
import expander.operations.GeneSetsOp;
import expander.operations.LocationAnalOp;
import expander.operations.MiRNAAnalOp;
import expander.operations.PathwayAnalOp;
import expander.util.ConstStrs;
import expander.util.Constants;

/**
 * The enrichment jobs on gene groups: each opens the enrichment dialog, then runs its operation
 * on the chosen groups and shows the enrichment view.
 */
public class EnrichmentJobs {

	static void install(MainFrame inFrame) {
		inFrame.addMenuItem("Enrichment", "Custom enrichment...", e -> openCustomEnrichment(inFrame));
		inFrame.addMenuItem("Enrichment", "GO enrichment...",
				e -> openDialog(inFrame, "GO Enrichment Analysis", false, dlg -> runGOEnrichment(inFrame, dlg)));
		inFrame.addMenuItem("Enrichment", "Location enrichment...",
				e -> openDialog(inFrame, "Location Enrichment Analysis", dlg -> runLocationEnrichment(inFrame, dlg)));
		inFrame.addMenuItem("Enrichment", "miRNA target enrichment...", e -> openDialog(inFrame,
				"miRNA Target Enrichment Analysis", dlg -> runMiRNAEnrichment(inFrame, dlg)));
		inFrame.addMenuItem("Enrichment", "KEGG pathway enrichment...", e -> openDialog(inFrame,
				"KEGG Pathway Enrichment Analysis", dlg -> runPathwayEnrichment(inFrame, dlg, Constants.KEGG_ANAL_SOL)));
		inFrame.addMenuItem("Enrichment", "WikiPathways enrichment...", e -> openDialog(inFrame,
				"WikiPathways Enrichment Analysis", dlg -> runPathwayEnrichment(inFrame, dlg, Constants.WIKI_ANAL_SOL)));
	}

	/**
	 * @return the names of the stored gene groups solutions.
	 */
	static Object[] geneSetSolNames(MainData inData) {
		ArrayList<String> res = new ArrayList<String>();
		for (Solution sol : inData.getSolutions()) {
			if (sol instanceof GeneSetsContainer && !res.contains(sol.getName())) {
				res.add(sol.getName());
			}
		}
		return res.toArray();
	}

	static AbstractList<String> netClustSolNames(MainData inData) {
		ArrayList<String> res = new ArrayList<String>();
		for (Solution sol : inData.getSolutions()) {
			if (sol instanceof NetworkClustSol) {
				res.add(sol.getName());
			}
		}
		return res;
	}

	/**
	 * @return the solution of that name stored last.
	 */
	static Solution findSolution(MainData inData, String inName) {
		List<Solution> sols = inData.getSolutions();
		for (int i = sols.size() - 1; i >= 0; i--) {
			if (sols.get(i).getName().equals(inName)) {
				return sols.get(i);
			}
		}
		return null;
	}

	/**
	 * Opens the enrichment dialog with its background and p-value rows. On OK, when the input is
	 * valid, inOnOK runs with the dialog.
	 */
	public static EnrichmentAnalDlg openDialog(MainFrame inFrame, String inTitle,
			java.util.function.Consumer<EnrichmentAnalDlg> inOnOK) {
		return openDialog(inFrame, inTitle, true, inOnOK);
	}

	/**
	 * @param inCorrection whether the p-value row offers a multiple tests correction.
	 */
	static EnrichmentAnalDlg openDialog(MainFrame inFrame, String inTitle, boolean inCorrection,
			java.util.function.Consumer<EnrichmentAnalDlg> inOnOK) {
		MainData data = inFrame.getData();
		final EnrichmentAnalDlg[] dlg = new EnrichmentAnalDlg[1];
		dlg[0] = new EnrichmentAnalDlg(inFrame, inTitle, geneSetSolNames(data), netClustSolNames(data),
				!data.getStudies().isEmpty(), false, e -> {
					if (e.getActionCommand().equals("OK")) {
						if (dlg[0].validateInput()) {
							dlg[0].dispose();
							inOnOK.accept(dlg[0]);
						}
					} else {
						dlg[0].dispose();
					}
				}) {
			{
				central.add(createBgSetControls(GeneSetsOp.BG_ALL_GENES, null));
				central.add(inCorrection ? createThreshPValuePanel(Constants.PVAL_DEFAULT_THRESH, Constants.NO_CORRECTION)
						: createThreshPValuePanel(Constants.PVAL_DEFAULT_THRESH));
			}
		};
		dlg[0].pack();
		dlg[0].setLocationRelativeTo(inFrame);
		dlg[0].setVisible(true);
		return dlg[0];
	}

	/**
	 * Fills the gene groups operation's common fields from the enrichment dialog.
	 */
	public static void fillInput(MainFrame inFrame, GeneSetsOp inOp, EnrichmentAnalDlg inDlg) {
		MainData data = inFrame.getData();
		inFrame.getOrganism();
		IOStorage input = inOp.getInput();
		Solution sets = findSolution(data, inDlg.getSelGeneSetsSol());
		input.setParamVal(GeneSetsOp.GENE_SETS_SOLUTION, sets);
		String studyID = sets == null ? null : sets.getStudyID();
		if (ConstStrs.NO_STUDY_ASSOC.equals(studyID) && !data.getStudies().isEmpty()) {
			java.util.List<PreprocGEData> studies = data.getStudies();
			studyID = studies.get(studies.size() - 1).getName();
		}
		if (data.getStudy(studyID) != null) {
			input.setParamVal(GeneSetsOp.STUDY_NAME, studyID);
		}
		input.setParamVal(GeneSetsOp.BG_SET_SELECTION_INPUT, inDlg.getBgSetSelection());
		input.setParamVal(GeneSetsOp.BG_SET_FILE_LOC_INPUT, inDlg.getBgFileName());
		input.setParamVal(GeneSetsOp.THRESH_PVAL_INPUT, inDlg.getThreshPVal());
		input.setParamVal(GeneSetsOp.INCLUDE_BACK_NODES_INPUT, inDlg.getIncludeBackNodes());
		if (inDlg.getMultTestsCorrection() >= 0) {
			input.setParamVal(GeneSetsOp.MULT_TESTS_CORRECTION_INPUT,
					MultipleTestingCorrection.values()[inDlg.getMultTestsCorrection()]);
			input.setParamVal(GeneSetsOp.MULT_TESTS_CORRECTION_GROUPS, inDlg.getMultTestsCorrectionPerClust());
		}
	}

	static void openCustomEnrichment(MainFrame inFrame) {
		openDialog(inFrame, "Custom Enrichment Analysis", dlg -> {
			String catFile = inFrame.chooseFile("Categories file (.gmt, or gene id and category a line)", null);
			if (catFile != null) {
				runCustomEnrichment(inFrame, dlg, catFile);
			}
		});
	}

	/**
	 * Runs the custom enrichment of the dialog's gene groups against the categories file.
	 */
	public static void runCustomEnrichment(MainFrame inFrame, EnrichmentAnalDlg inDlg, String inCatFile) {
		EnrichmentAnalOp op = new EnrichmentAnalOp(inFrame.getData());
		fillInput(inFrame, op, inDlg);
		op.getInput().setParamVal(EnrichmentAnalOp.CATEGORIES_FILE_PATH_INPUT, inCatFile);
		op.getInput().setParamVal(EnrichmentAnalOp.MIN_SET_CAT_OVERLAP, Constants.MIN_OVERLAP);
		inFrame.runOp(op, sol -> new EnrichmentView(inFrame, (EnrichmentSol) sol, inFrame.getData().getOrgInfo(),
				true, true));
	}

	/**
	 * Runs the GO enrichment of the dialog's gene groups on every annotation sub-type of the
	 * organism's GO folder, with no limit on the class size beyond the operation's own.
	 */
	public static void runGOEnrichment(MainFrame inFrame, EnrichmentAnalDlg inDlg) {
		FuncAnalOp op = new FuncAnalOp(inFrame.getData());
		fillInput(inFrame, op, inDlg);
		if (inFrame.getData().getOrgInfo() == null) {
			return;
		}
		op.getInput().setParamVal(FuncAnalOp.FILES_LOC_INPUT, ConstStrs.location + ConstStrs.orgFilesLoc
				+ inFrame.getData().getOrgInfo().getName() + "/GO");
		op.getInput().setParamVal(FuncAnalOp.MAX_CLASS_SIZE_INPUT, 100000);
		op.getInput().setParamVal(FuncAnalOp.ANNOT_SUB_TYPES_INPUT, new Boolean[] { true, true, true });
		inFrame.runOp(op, sol -> new EnrichmentView(inFrame, (EnrichmentSol) sol, inFrame.getData().getOrgInfo(),
				true, true));
	}

	/**
	 * Runs the location enrichment of the dialog's gene groups in chromosomes, arms and bands.
	 */
	public static void runLocationEnrichment(MainFrame inFrame, EnrichmentAnalDlg inDlg) {
		LocationAnalOp op = new LocationAnalOp(inFrame.getData());
		fillInput(inFrame, op, inDlg);
		if (inFrame.getData().getOrgInfo() == null) {
			return;
		}
		op.getInput().setParamVal(LocationAnalOp.LOC_TYPES_INPUT, new Boolean[] { true, true, true });
		inFrame.runOp(op, sol -> new EnrichmentView(inFrame, (EnrichmentSol) sol, inFrame.getData().getOrgInfo(),
				true, true));
	}

	/**
	 * Runs the miRNA target enrichment of the dialog's gene groups; the bootstraps, the context
	 * scores and the direction stay at the operation's defaults.
	 */
	public static void runMiRNAEnrichment(MainFrame inFrame, EnrichmentAnalDlg inDlg) {
		MiRNAAnalOp op = new MiRNAAnalOp(inFrame.getData());
		fillInput(inFrame, op, inDlg);
		op.getInput().setParamVal(MiRNAAnalOp.MIN_OVERLAP_INPUT, Constants.MIN_OVERLAP);
		inFrame.runOp(op, sol -> new MiRnaAnalView(inFrame, (EnrichmentSol) sol, inFrame.getData().getOrgInfo(),
				true, true));
	}

	/**
	 * Runs the KEGG (KEGG_ANAL_SOL) or WikiPathways (WIKI_ANAL_SOL) enrichment of the dialog's gene
	 * groups on the organism's pathway file, and asks for a pathway file when the organism's folder
	 * has none.
	 */
	public static void runPathwayEnrichment(MainFrame inFrame, EnrichmentAnalDlg inDlg, int inAnalType) {
		OrganismInfo org = inFrame.getOrganism();
		if (org == null) {
			return;
		}
		String path = ConstStrs.location + ConstStrs.orgFilesLoc + org.getName() + File.separator
				+ (inAnalType == Constants.KEGG_ANAL_SOL ? ConstStrs.KEGG : ConstStrs.WIKIPATHWAYS) + File.separator
				+ "gene_map.tab";
		if (!new File(path).exists()) {
			path = inFrame.chooseFile("Pathway file (a gene id, a tab and its map ids a line)", null);
		}
		if (path != null) {
			runPathwayEnrichment(inFrame, inDlg, inAnalType, path);
		}
	}

	/**
	 * Runs the pathway enrichment of the dialog's gene groups on the pathway file; the minimal
	 * overlap stays at the operation's default.
	 */
	public static void runPathwayEnrichment(MainFrame inFrame, EnrichmentAnalDlg inDlg, int inAnalType,
			String inPathwayFile) {
		PathwayAnalOp op = new PathwayAnalOp(inFrame.getData(), inAnalType);
		fillInput(inFrame, op, inDlg);
		op.getInput().setParamVal(PathwayAnalOp.PATHWAY_FILE_PATH_INPUT, inPathwayFile);
		OrganismInfo org = inFrame.getData().getOrgInfo();
		inFrame.runOp(op, sol -> inAnalType == Constants.KEGG_ANAL_SOL
				? new KEGGEnrichmentView(inFrame, (EnrichmentSol) sol, org, true, true)
				: new EnrichmentView(inFrame, (EnrichmentSol) sol, org, true, true));
	}
}
