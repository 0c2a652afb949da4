package expander.gui.display;

import cytoRestExamples.CyRestServices;
import cytoRestExamples.ds.Network;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.gui.display.TabbedDisplayPanel;
import edu.tau.compbio.gui.display.expTable.ColorRange;
import edu.tau.compbio.gui.display.expTable.GradientColorRange;
import edu.tau.compbio.gui.display.expTable.MDVColorLookUpTable;
import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.SimpleInteractorSet;

import expander.ds.ProbeCluster;
import expander.util.FloatRange;

import java.awt.Color;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Used to initiate and receives jobs for colorizing and networks in cytoscape
 * view.
 */
public class CytoscapeViewManager
{

    private CyRestServices cyService = null;

    private String errMsg;

    private boolean canRun = true;

    public CytoscapeViewManager()
    {
	try {
	    cyService = new CyRestServices();
	    cyService.createExpanderVisualStyleInCytoscape();
	} catch (Exception e) {
	    errMsg = "No running Cytoscape identified";
	    e.printStackTrace();
	    JOptionPane.showMessageDialog(null, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
	    canRun = false;
	}
    }

    public String getErrMsg()
    {
	return errMsg;
    }

    public boolean viewInteractionsInCytoscape(TabbedDisplayPanel inSource, String geCondTitle, String enrchSolName)
    {
	// -- 1. constructing network --

	if (!(inSource instanceof SingleGroupPanel) && !(inSource instanceof SingleSetPanel)) {
	    errMsg = "Unidentified network or grouping solution";
	    return false;
	}

	// source name, interaction map and interactors
	SimpleInteractorSet interactors = null;
	AbstractList<String> backNodeIDs = null;
	if (inSource instanceof SingleGroupPanel) {
	    interactors = ((SingleGroupPanel) inSource).getInteractors();
	    // Back nodes are read only from group panels, so set panels never take the back-node
	    // coloring.
	    GeneSet backNodes = ((SingleGroupPanel) inSource).getAdditionalGenes();
	    if (backNodes != null) {
		backNodeIDs = backNodes.getGeneIds();
	    }
	} else {
	    interactors = ((SingleSetPanel) inSource).getInteractors();
	}

	InteractionMap interactions = interactors.getInteractionMap();

	Network net = new Network(interactors.getName(), interactions, interactors);

	int netID = -1;
	// -- 2. creating network and netvisual style in Cytoscape --
	try {
	    cyService.createExpanderVisualStyleInCytoscape();
	    // identifier of the network created in Cytoscape
	    netID = cyService.viewInetractionMapInCy(net);
	} catch (Exception exep) {
	    String httpErrMsg = exep.getMessage();
	    // errMsg is replaced only for a refused connection, so other failures leave the previous
	    // message in place.
	    if (httpErrMsg != null && httpErrMsg.contains("refused")) errMsg = "Connection refused - please make sure that Cytoscape is running, and try again";
	    exep.printStackTrace();
	    return false; // disconnection
	}

	// -- 3. coloring net nodes --
	return (geCondTitle != null) ? colorNetByGE(inSource, netID, geCondTitle) // GE
		: (enrchSolName != null) ? colorNetByEnrch(inSource, netID, enrchSolName) : // enrichment
			(backNodeIDs != null) ? colorNetBackNodes(inSource, netID, backNodeIDs) : // back nodes
				true; // no coloring
    }

    // coloring interactions according to enrichment sets which the interactor is
    // associated with.
    private boolean colorNetByEnrch(TabbedDisplayPanel inSource, int inNetID, String enrchSolName)
    {
	AbstractList<String> geneIDs = null;
	ArrayList<SingleEnrichmentView> views = null;
	if (inSource instanceof SingleGroupPanel) {
	    views = ((SingleGroupPanel) inSource).getEnrichmentViews();

	    geneIDs = ((SingleGroupPanel) inSource).getClust().getGeneIds();
	} else {
	    views = ((SingleSetPanel) inSource).getEnrichmentViews();
	    geneIDs = ((SingleSetPanel) inSource).getInteractors().getGeneIds();
	}

	SingleEnrichmentView selView = null;
	// enrchSolName must match the name of one of the source's enrichment views.
	for (SingleEnrichmentView view : views) {
	    if (view.getName().equals(enrchSolName)) {
		selView = view;
		break;
	    }
	}

	// filling range and values parameters for colorizing nodes
	HashMap<String, String> fillGene2Annotation = new HashMap<String, String>();
	HashMap<String, String> fillAnnotation2Color = new HashMap<String, String>();

	// finding best enrichment ann for interactors
	Hashtable<String, SingleEnrichmentView.EnrichmentInfo> enrchInfo = selView.getInfoHash();
	// colors for set names
	Hashtable<String, Color> colTable = selView.getColTable();

	for (String geneId : geneIDs) {
	    // finding best fitted enrich cluster color
	    String label = getGeneClass(geneId, enrchInfo);
	    // Genes contained in no enrichment set are left out of the gene-to-label map.
	    if (label == null) continue;
	    // value in hash is of type Color, making sure it's already present
	    // with appropriate color in hash
	    Color col = colTable.get(label);

	    if (fillAnnotation2Color.get(label) == null) {
		// getting the color in an appropriate format
		String hexCol = "#" + Integer.toHexString(col.getRGB()).substring(2);
		fillAnnotation2Color.put(label, hexCol);
	    }

	    fillGene2Annotation.put(geneId, label);
	}

	try {
	    // REST based color update
	    cyService.colorNodes(inNetID, "Enrch", fillGene2Annotation, fillAnnotation2Color, null, null, null);
	    return true;
	} catch (Exception e2) {
	    e2.printStackTrace();
	}

	return false;
    }

    // coloring interactions in 2 colors - front and back ones
    private boolean colorNetBackNodes(TabbedDisplayPanel inSource, int inNetID, AbstractList<String> backNodes)
    {
	AbstractList<String> geneIDs = null;
	ArrayList<SingleEnrichmentView> views = null;
	if (inSource instanceof SingleGroupPanel) {
	    geneIDs = ((SingleGroupPanel) inSource).getClust().getGeneIds();
	} else {
	    geneIDs = ((SingleSetPanel) inSource).getInteractors().getGeneIds();
	}
	if (backNodes != null) {
	    geneIDs.addAll(backNodes);
	}
	String backNodeLabel = "Back node";
	String frontNodeLabel = "Front node";
	Color frontNodeColor = new Color(0, 180, 180);
	Color backNodeColor = new Color(200, 0, 200);
	// filling range and values parameters for colorizing nodes
	HashMap<String, String> fillGene2Annotation = new HashMap<String, String>();
	HashMap<String, String> fillAnnotation2Color = new HashMap<String, String>();

	for (String geneId : geneIDs) {
	    String label = frontNodeLabel;
	    Color col = frontNodeColor;// default labeling for front node
	    // A gene listed as a back node gets the back label even if it is also in the front set.
	    // Duplicate ids just rewrite the same entry.
	    if (backNodes.contains(geneId)) {
		label = backNodeLabel;
		col = backNodeColor;
	    }
	    if (fillAnnotation2Color.get(label) == null) {
		// getting the color in an appropriate format
		String hexCol = "#" + Integer.toHexString(col.getRGB()).substring(2);
		fillAnnotation2Color.put(label, hexCol);
	    }

	    fillGene2Annotation.put(geneId, label);
	}

	try {
	    // REST based color update
	    cyService.colorNodes(inNetID, "Basic", fillGene2Annotation, fillAnnotation2Color, null, null, null);
	    return true;
	} catch (Exception e2) {
	    e2.printStackTrace();
	}

	return false;
    }

    private boolean colorNetByGE(TabbedDisplayPanel inSource, int inNetID, String geCondTitle)
    {
	ProbeCluster clust = null;
	if (inSource instanceof SingleGroupPanel) {
	    clust = ((SingleGroupPanel) inSource).getClust();
	}
	// color range for values
	ColorRange cRange = null;
	// Only group panels supply a color range, so set panels continue with cRange null.
	if (clust != null) {
	    SingleGroupPanel view = (SingleGroupPanel) inSource;
	    MDVColorLookUpTable colTable = view.getMatrixViewer().getColorLookupTable();
	    cRange = colTable.getColorByType(SimpleMatrixDataViewer.DefaultColorType.EXPRESSION.getIndex());
	}
	// filling range and values parameters for colorizing nodes
	HashMap<String, String> fillGene2Annotation = null;
	HashMap<String, String> fillAnnotation2Color = null;

	// If there is no gradient range, both maps stay null and colorNodes is still called with them.
	if ((cRange) != null && (cRange instanceof GradientColorRange)) {
	    int noOfColors = 7;

	    GradientColorRange gcRange = (GradientColorRange) cRange;

	    float rangeFrom = gcRange.getFrom();
	    float rangeTo = gcRange.getTo();

	    float range = rangeTo - rangeFrom;

	    // width of each color category
	    float quota = range / (noOfColors);

	    // category label to color
	    fillAnnotation2Color = new HashMap<String, String>();

	    HashMap<FloatRange, String> valToLabelMap = new HashMap<FloatRange, String>();

	    // iterating upon gradient colors to break range to noOfColors
	    // categories
	    for (float val = (rangeFrom + (quota / 2)); val < rangeTo; val += quota) {
		String label = ((Float) val).toString();
		// constructing maps range per color

		FloatRange nextRange = new FloatRange(val - quota / 2, val + quota / 2);
		// category represented by a value and the range it stands for
		valToLabelMap.put(nextRange, label);
		// color for category
		Color color = cRange.getColor(val);
		// getting the color in an appropriate format
		String hexCol = "#" + Integer.toHexString(color.getRGB()).substring(2);
		fillAnnotation2Color.put(label, hexCol);
	    }

	    fillGene2Annotation = new HashMap<String, String>();
	    // cluster, condition and title of condition in cluster must be
	    // available
	    if ((geCondTitle != null) && (clust != null)) {
		int condInd = clust.getConditionIndex(geCondTitle);
		// retrieving nodes values for condition and their color
		// category
		for (int i = 0; i < clust.sizeProbes(); i++) {
		    String geneId = clust.getGeneId(i);
		    float val = clust.getFloatValue(i, condInd);
		    Set<FloatRange> ranges = valToLabelMap.keySet();
		    // iterating ranges, passing to label of range to which val
		    // belongs
		    for (FloatRange r : ranges) {
			// A value outside the gradient range matches no bin, so its gene stays unlabeled.
			// Otherwise the first matching range in HashMap order wins.
			if (r.inRange(val)) {
			    fillGene2Annotation.put(geneId, valToLabelMap.get(r));
			    break;
			}
		    }
		}
	    }
	}

	try {
	    // REST based color update
	    cyService.colorNodes(inNetID, geCondTitle, fillGene2Annotation, fillAnnotation2Color, null, null, null);
	    return true;
	} catch (Exception e2) {
	    e2.printStackTrace();
	}
	return false;
    }

    // selecting the enrichment set with lowest pvalue which contains the gene
    private String getGeneClass(String inGeneId, Hashtable<String, SingleEnrichmentView.EnrichmentInfo> inEnrchInfo)
    {
	String res = null;
	// Starting at 1 means only sets with a p-value below 1 can be chosen. When p-values are equal,
	// the set met first in Hashtable order is kept.
	double score = 1;

	Set<String> keys = inEnrchInfo.keySet();
	for (String key : keys) {
	    SingleEnrichmentView.EnrichmentInfo info = inEnrchInfo.get(key);
	    String[][] genes = info.getGeneList();
	    boolean inOverlap = false;
	    for (int i = 0; i < genes.length; i++) {
		// Only the first column of each gene-list row is compared with the gene id.
		String id_i = genes[i][0];
		if (id_i.equals(inGeneId)) {
		    inOverlap = true;
		    break;
		}
	    }

	    if (inOverlap) {
		double pVal = info.getRawPVal();
		if (pVal < score) {
		    res = key;
		    score = pVal;
		}
	    }
	}

	return res;
    }

    public boolean getCanRun()
    {
	return canRun;
    }
}
