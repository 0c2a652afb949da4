package expander.gui;

import javax.swing.JOptionPane;

import expander.operations.OrgDataDownloadOp;

/**
 * Downloading an organism's data: asks for the organism and runs the download operation, which
 * unpacks the data into ./organisms.
 */
public class OrgDataJobs {

	static void install(MainFrame inFrame) {
		inFrame.addMenuItem("File", "Download organism data...", e -> openDownload(inFrame));
	}

	static void openDownload(MainFrame inFrame) {
		Object[] orgs = inFrame.getData().getOrganisms().toArray();
		Object sel = JOptionPane.showInputDialog(inFrame, "Organism:", "Download organism data",
				JOptionPane.QUESTION_MESSAGE, null, orgs, orgs[0]);
		if (sel != null) {
			OrgDataDownloadOp op = new OrgDataDownloadOp(inFrame.getData());
			op.getInput().setParamVal(OrgDataDownloadOp.ORG_NAME_INPUT, sel.toString());
			inFrame.runOp(op, null);
		}
	}
}
