package expander.gui;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.ProbeData;
import edu.tau.compbio.ds.SimpleGeneSet;
import edu.tau.compbio.genedb.GeneDBEntry;
import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.SimpleInteractorSet;
import edu.tau.compbio.io.IOStorage;

import expander.ds.EnrichmentSol;
import expander.ds.MainData;
import expander.ds.NetworkClustSol;
import expander.ds.PreprocGEData;
import expander.ds.Preferences;
import expander.ds.ProbeCluster;
import expander.ds.Solution;
import expander.gui.dialog.ConditionsSelDlg;
import expander.gui.display.CytoscapeViewManager;
import expander.gui.display.EnrichmentView;
import expander.gui.display.GroupView;
import expander.gui.display.SingleEnrichmentView;
import expander.gui.display.SingleSetPanel;
import expander.operations.DegasOp;
import expander.operations.StudyOp;
import expander.util.ConstStrs;

/**
 * The network jobs: loading the network (a SIF file), and finding the modules of the network that
 * are dysregulated in the cases against the controls (DEGAS), shown in a group view of the modules.
 */
public class NetworkJobs {
	static final String BACK_NODES_CHOICE = "Front and back nodes";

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
		return DiffExpJobs.selectConds(inFrame, study, DegasOp.CASES, cases -> DiffExpJobs.selectConds(inFrame, study,
				DegasOp.CONTROLS,
				controls -> runDegas(inFrame, study, cases, controls)));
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
		inFrame.runOp(op, sol -> createView(inFrame, (NetworkClustSol) sol));
	}

	/**
	 * @return the group view of the modules, each with a button that shows it in the network
	 * viewer.
	 */
	public static GroupView createView(MainFrame inFrame, NetworkClustSol inSol) {
		MainData data = inFrame.getData();
		Preferences prefs = inFrame.getPrefs();
		PreprocGEData study = data.getStudy(inSol.getStudyID());
		GroupView res = new GroupView(inFrame, inSol.getName(), inSol.getOpInfo());
		for (int i = 0; i < inSol.countSets(); i++) {
			GeneSet module = inSol.getSet(i);
			ArrayList<String> probeIds = new ArrayList<String>(), nodes = new ArrayList<String>(module.getGeneIds());
			for (String gene : module.getGeneIds()) {
				for (Object probe : study.getGeneProbes(gene)) {
					probeIds.add(((ProbeData) probe).getID());
				}
			}
			SimpleGeneSet backNodes = null;
			if (inSol.getBackNodes(module.getName()) != null) {
				backNodes = new SimpleGeneSet(module.getName() + " back nodes");
				for (String id : inSol.getBackNodes(module.getName())) {
					GeneDBEntry entry = inSol.getGeneDB() == null ? null : inSol.getGeneDB().getEntry(id);
					backNodes.addGene(id, entry == null ? null : entry.getName());
					nodes.add(id);
				}
			}
			ProbeCluster clust = GroupView.createCluster(module.getName(), study, probeIds, prefs);
			float[] range = GroupView.getMatrixRange(clust, prefs);
			SingleSetPanel panel = new SingleSetPanel(module.getName(), clust, backNodes, new SimpleInteractorSet(
					inSol.getName() + " " + module.getName(), data.getInteractionsMap(), nodes), range[0], range[1],
					GroupView.getColorScheme(prefs));
			JButton viewButton = new JButton("View in Cytoscape");
			viewButton.addActionListener(e -> openViewer(inFrame, inSol, panel));
			panel.add(viewButton, BorderLayout.SOUTH);
			res.addGroup(module.getName() + " (" + clust.sizeProbes() + ")", panel);
		}
		return res;
	}

	/**
	 * Asks how to colour the module's nodes: front and back nodes, by the values in a condition, or
	 * by an enrichment of the modules; then shows the module in the network viewer.
	 */
	static void openViewer(MainFrame inFrame, NetworkClustSol inSol, SingleSetPanel inPanel) {
		ArrayList<String> choices = new ArrayList<String>(List.of(BACK_NODES_CHOICE));
		choices.addAll(List.of(inPanel.getClust().getConditionTitles()));
		for (SingleEnrichmentView view : findEnrichmentViews(inFrame, inSol, inPanel)) {
			choices.add(view.getName());
		}
		Object choice = JOptionPane.showInputDialog(inFrame, "Color the nodes by:", "View in Cytoscape",
				JOptionPane.QUESTION_MESSAGE, null, choices.toArray(), BACK_NODES_CHOICE);
		if (choice != null) {
			viewInCytoscape(inFrame, inSol, inPanel, choice.toString());
		}
	}

	/**
	 * @return the views of the module in the enrichments of the modules that are open, which are
	 * also kept as the panel's.
	 */
	static ArrayList<SingleEnrichmentView> findEnrichmentViews(MainFrame inFrame, NetworkClustSol inSol,
			SingleSetPanel inPanel) {
		inPanel.getEnrichmentViews().clear();
		int setInd = inSol.getSetInd(inPanel.getClust().getName());
		for (Solution sol : inFrame.getData().getSolutions()) {
			if (sol instanceof EnrichmentSol && inFrame.getView(sol) instanceof EnrichmentView
					&& inSol.getName().equals(((EnrichmentSol) sol).getBaseSets().getName())) {
				SingleEnrichmentView view = ((EnrichmentView) inFrame.getView(sol)).createSingleSetPanel(setInd, 100);
				if (view != null) {
					inPanel.getEnrichmentViews().add(view);
				}
			}
		}
		return inPanel.getEnrichmentViews();
	}

	/**
	 * Shows the module in the network viewer with its nodes coloured by the choice: a condition
	 * title, the name of an enrichment, or front and back nodes.
	 */
	public static void viewInCytoscape(MainFrame inFrame, NetworkClustSol inSol, SingleSetPanel inPanel,
			String inChoice) {
		String cond = List.of(inPanel.getClust().getConditionTitles()).contains(inChoice) ? inChoice : null;
		String enrichment = null;
		for (SingleEnrichmentView view : findEnrichmentViews(inFrame, inSol, inPanel)) {
			enrichment = view.getName().equals(inChoice) ? inChoice : enrichment;
		}
		CytoscapeViewManager viewer = new CytoscapeViewManager();
		if (viewer.getCanRun() && !viewer.viewInteractionsInCytoscape(inPanel, cond, enrichment)) {
			inFrame.showError(viewer.getErrMsg() == null ? "The network viewer failed" : viewer.getErrMsg());
		}
	}
}
