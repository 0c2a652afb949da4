package expander.gui;

import edu.tau.compbio.io.IOStorage;

import expander.ds.EnrichmentSol;
import expander.ds.MainData;
import expander.gui.dialog.EnrichmentAnalDlg;
import expander.gui.display.MotifAnalView;
import expander.operations.AmadeusOp;
import expander.operations.GeneSetsOp;
import expander.util.ConstStrs;
import expander.util.Constants;

/**
 * Motif discovery on gene groups: a dialog picks the groups, the background and the p-value
 * threshold; the motif finder then looks for motifs of the default length in the organism's
 * promoters, over the range of its defaults, compares them with the organism's known motifs, and
 * the motif view shows them.
 */
public class MotifJobs {
	/** The organism's promoter sequences, in its promoters folder, and its known motifs. */
	public static final String PROMOTERS_FILE = "promoters.fa", KNOWN_MOTIFS_FILE = "transfac.dat";
	/** The range searched, relative to the genes' start, which the promoter sequences cover. */
	public static final int FROM_POS = -1000, TO_POS = 200;

	static void install(MainFrame inFrame) {
		inFrame.addMenuItem("Enrichment", "Motif discovery...", e -> openDialog(inFrame));
	}

	/**
	 * Opens the dialog of the gene groups, background and p-value threshold; on OK, when the input
	 * is valid, runs the motif discovery.
	 */
	public static EnrichmentAnalDlg openDialog(MainFrame inFrame) {
		MainData data = inFrame.getData();
		final EnrichmentAnalDlg[] dlg = new EnrichmentAnalDlg[1];
		dlg[0] = new EnrichmentAnalDlg(inFrame, "Motif Discovery", EnrichmentJobs.geneSetSolNames(data),
				EnrichmentJobs.netClustSolNames(data), !data.getStudies().isEmpty(), false, e -> {
					if (!e.getActionCommand().equals("OK")) {
						dlg[0].dispose();
					} else if (dlg[0].validateInput()) {
						dlg[0].dispose();
						runMotifDiscovery(inFrame, dlg[0]);
					}
				}) {
			{
				central.add(createBgSetControls(GeneSetsOp.BG_ALL_GENES, null));
				central.add(createThreshPValuePanel(Constants.PVAL_DEFAULT_THRESH));
			}
		};
		dlg[0].pack();
		dlg[0].setLocationRelativeTo(inFrame);
		dlg[0].setVisible(true);
		return dlg[0];
	}

	/**
	 * Runs the motif finder on the dialog's gene groups and shows the motif view.
	 */
	public static void runMotifDiscovery(MainFrame inFrame, EnrichmentAnalDlg inDlg) {
		AmadeusOp op = new AmadeusOp(inFrame.getData(), false);
		EnrichmentJobs.fillInput(inFrame, op, inDlg);
		String orgDir = ConstStrs.location + ConstStrs.orgFilesLoc + inFrame.getOrganism().getName() + "/";
		IOStorage input = op.getInput();
		input.setParamVal(AmadeusOp.SEQS_FILE_INPUT, orgDir + ConstStrs.promsDirName + PROMOTERS_FILE);
		input.setParamVal(AmadeusOp.MOTIFS_FILE_INPUT, orgDir + KNOWN_MOTIFS_FILE);
		input.setParamVal(AmadeusOp.START_POS_INPUT, FROM_POS);
		input.setParamVal(AmadeusOp.END_POS_INPUT, TO_POS);
		input.setParamVal(AmadeusOp.SEQ_TYPE_INPUT, AmadeusOp.PROMOTERS);
		input.setParamVal(AmadeusOp.MOTIF_LENGTH_INPUT, Constants.AMADEUS_MOTIF_LENGTH);
		inFrame.runOp(op, sol -> new MotifAnalView(inFrame, (EnrichmentSol) sol, inFrame.getData().getOrgInfo(),
				true, true));
	}
}
