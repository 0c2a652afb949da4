package expander.gui;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JDialog;

import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.io.PrimaSeqFileReader;

import expander.ds.MainData;
import expander.ds.OrganismInfo;
import expander.ds.PromoterAnalSol;
import expander.events.DlgListener;
import expander.gui.dialog.PromoterAnalDlg;
import expander.gui.display.PromoterAnalysisView;
import expander.operations.GeneSetsOp;
import expander.operations.PromoterAnalOp;
import expander.util.Constants;

/**
 * The promoter (TF) enrichment job: opens the promoter analysis dialog, runs the analysis on the
 * chosen gene groups and shows its view, whose binding-site dialogs it keeps track of.
 */
public class PromoterJobs implements DlgListener {
	private final MainFrame frame;
	private final ArrayList<JDialog> openDlgs = new ArrayList<JDialog>();

	PromoterJobs(MainFrame inFrame) {
		frame = inFrame;
	}

	static void install(MainFrame inFrame) {
		PromoterJobs jobs = new PromoterJobs(inFrame);
		inFrame.addMenuItem("Enrichment", "Promoter analysis...", e -> jobs.openDialog());
	}

	/**
	 * Opens the dialog for the organism worked with; on OK, when the input is valid, runs it.
	 */
	public PromoterAnalDlg openDialog() {
		OrganismInfo org = frame.getOrganism();
		if (org == null) {
			return null;
		}
		MainData data = frame.getData();
		final PromoterAnalDlg[] dlg = new PromoterAnalDlg[1];
		dlg[0] = new PromoterAnalDlg(frame, e -> {
			if (e.getActionCommand().equals("OK")) {
				if (dlg[0].validateInput()) {
					dlg[0].dispose();
					run(dlg[0], org);
				}
			} else {
				dlg[0].dispose();
			}
		}, EnrichmentJobs.geneSetSolNames(data), EnrichmentJobs.netClustSolNames(data), null, null, null,
				Constants.PVAL_DEFAULT_THRESH, Constants.NO_CORRECTION, GeneSetsOp.BG_ALL_GENES, null, null, null,
				org.getPromAnalRangeStartMin(), org.getPromAnalRangeEndMax(), true, false, null, org,
				!data.getStudies().isEmpty(), false);
		dlg[0].pack();
		dlg[0].setLocationRelativeTo(frame);
		dlg[0].setVisible(true);
		return dlg[0];
	}

	/**
	 * Runs the analysis of the dialog's values, saves its results in the dialog's file when one is
	 * given, and shows its view, with the promoter sequences of the dialog's file.
	 */
	public void run(PromoterAnalDlg inDlg, OrganismInfo inOrg) {
		PromoterAnalOp op = new PromoterAnalOp(frame.getData());
		EnrichmentJobs.fillInput(frame, op, inDlg);
		IOStorage input = op.getInput();
		String seqFile = inDlg.getSeqFilePath();
		input.setParamVal(PromoterAnalOp.FP_FILE_INPUT, inDlg.getFPFileName());
		input.setParamVal(PromoterAnalOp.PWM_FILE_INPUT, inDlg.getPwmFileName());
		input.setParamVal(PromoterAnalOp.SEQ_FILE_INPUT, seqFile);
		input.setParamVal(PromoterAnalOp.HITS_FROM_INPUT, inDlg.getHitsFrom());
		input.setParamVal(PromoterAnalOp.HITS_TO_INPUT, inDlg.getHitsTo());
		input.setParamVal(PromoterAnalOp.IGNORE_CODING_INPUT, inDlg.getIgnoreCodingRegions());
		String resFile = inDlg.getResFileName();
		frame.runOp(op, sol -> {
			if (resFile != null && !((PromoterAnalSol) sol).exportToFile(resFile)) {
				frame.showError("Failed saving the results as " + resFile);
			}
			PrimaSeqFileReader seqs = null;
			try {
				seqs = seqFile == null ? null : new PrimaSeqFileReader(seqFile, inOrg.getPromAnalRangeEndMax());
			} catch (IOException e) {
				e.printStackTrace();
			}
			PromoterAnalysisView view = new PromoterAnalysisView(frame, (PromoterAnalSol) sol, inOrg, seqs, true, true);
			view.setDlgListener(this);
			return view;
		});
	}

	public void dlgOpened(JDialog inDlg) {
		openDlgs.add(inDlg);
	}

	public void dlgClosed(JDialog inDlg) {
		openDlgs.remove(inDlg);
	}

	public JDialog getTopStackDlg() {
		return openDlgs.isEmpty() ? null : openDlgs.get(openDlgs.size() - 1);
	}
}
