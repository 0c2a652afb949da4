/*
 * Builds the probe table and gene table of a differential-expression cluster panel, filling
 * statistic columns from maps keyed by probe ID. The constructor stores the maps and the analysis
 * type before calling init, so they are set before init runs. Each table picks its header set by
 * whether fold changes exist and by the analysis type, then fills every row in header order. A
 * null map leaves its column out, and the setters can replace the maps later.
 */
package expander.gui.display;

import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.ds.ProbeData;
import edu.tau.compbio.ds.ProbeList;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.util.StringOps;

import expander.ds.ProbeCluster;
import expander.util.Constants;

import java.util.Arrays;
import java.util.Map;

/**
 * A panel which visualize the basic information about 
 * a single differential expression signature cluster.
 * 
 * It is composed of the following four parts:
 * 
 * An expression matrix view
 * A probe list table view 
 * A gene list table view
 * A text bottom pane. (which may be left empty).
 * 
 * This class creates the 3 views ans implements the 
 * different events
 */
public class SingleDiffExpGroupPanel extends SingleGroupPanel 
{	
	
	/**
	 * Fill order in createProbeListTable: ID, symbol, gene ID, fold change, p-value, t-score.
	 */
	public static final String[] COL_HEADERS_PROBES_WITH_FC = 
		new String[] {"Probe ID", "Gene Symbol", "Gene ID", "Fold change", "p-value", "t-score"};
	
	public static final String[] COL_HEADERS_PROBES_NO_FC = 
		new String[] {"Probe ID", "Gene Symbol", "Gene ID", "p-value", "t-score"};
	
	public static final String[] COL_HEADERS_GENES_WITH_FC = 
		new String[] {"Gene ID", "Gene Symbol", "Fold change", "p-value" };
	
	public static final String[] COL_HEADERS_GENES_NO_FC = 
		new String[] {"Gene ID", "Gene Symbol", "p-value" };


	/**
	 * Used as-is for the edgeR and DESeq analysis types, replacing any header chosen earlier.
	 */
	public static final String[] COL_HEADERS_EDGE_R = 
		new String[] {"Probe ID", "Gene Symbol", "Gene ID", "Fold change", "q-value"};
	


	
	
	/**
	 * Keyed by probe ID, since each row looks these up with the cell in column 0; a null map drops
	 * its column.
	 */
	private Map<String,Float> idToFoldChange;
	private Map<String,Float> idToTscores;
	private Map<String,Double> idToPVal;
	/**
	 * Compared with the solution-type constants in Constants to pick column headers.
	 */
	private int analType;
	
	
	
	/**
	 * 
	 * @param inClust
	 * @param inPatMin
	 * @param inPatMax
	 * @param inTopMatrixValue
	 * @param inSplitPat
	 * @param inShowProbesSim
	 * @param inShowCondsSim
	 * @param inBottomMatrixValue
	 * @param inOrgDBURL Can be null/empty
	 * @param inMatrixColorScheme
	 */
	public SingleDiffExpGroupPanel
	(String inTitle, ProbeCluster inClust, 
			float inPatMin, float inPatMax,
			float inTopMatrixValue, 
			boolean inSplitPat,
			boolean inShowProbesSim, 
			boolean inShowCondsSim,
			float inBottomMatrixValue, 
			String inOrgDBURL,
			int inMatrixColorScheme,
			Map<String,Double> inIdToPVal,
			Map<String,Float> inIdToFoldChange,
			Map<String,Float> inIdToTscores,
			int inAnalType
			) 
	{
		super(inClust, null, inSplitPat, inShowProbesSim, 
				inShowCondsSim, inMatrixColorScheme);
		
		analType = inAnalType;
		idToPVal = inIdToPVal;
		idToFoldChange = inIdToFoldChange;
		idToTscores = inIdToTscores;
		
		init(inTitle,inOrgDBURL,inPatMin,inPatMax,inBottomMatrixValue,inTopMatrixValue);
	}


	
	protected SortableTablePanel createProbeListTable(String inOrgDBURL)
	{
		ProbeList probes = clust.getProbeList();
		int clustSize = probes.size();
		int size = clustSize;
		
		String[] tableColHeaders = COL_HEADERS_PROBES_WITH_FC;
		if (idToFoldChange == null) 
			tableColHeaders = COL_HEADERS_PROBES_NO_FC;
		// SAM drops the last header and renames the new last one, e.g. the fold-change set becomes
		// "Probe ID, Gene Symbol, Gene ID, Fold change, q-value"; copyOfRange leaves the shared
		// constant unchanged.
		if (analType == Constants.SAM_SOL)
		{
			tableColHeaders = Arrays.copyOfRange(tableColHeaders, 0, tableColHeaders.length-1); //TODO removetscores
			tableColHeaders[tableColHeaders.length-1] = "q-value";
		}
		// Rank-sum keeps the column count but renames the last two, p-value to "corrected p-value"
		// and t-score to "U score".
		if (analType == Constants.RANKSUM_SOL)
		{
			// copy so the shared header constants stay unchanged
			tableColHeaders = tableColHeaders.clone();
			tableColHeaders[tableColHeaders.length-2] = "corrected p-value";
			tableColHeaders[tableColHeaders.length-1] = "U score";
			
		}
		//TODO make it a better reuse//
		if (analType == Constants.EDGE_R_DIFF_SOL || analType == Constants.DESEQ_R_DIFF_SOL)
		{
			tableColHeaders = COL_HEADERS_EDGE_R;
		}
		
		
		// The column count follows the chosen headers, so the fill steps below must produce that
		// many cells.
		Object[][] data = new Object[size][tableColHeaders.length];
		for (int i = 0 ; i < clustSize; i ++)
		{
			ProbeData probe_i = probes.get(i);
			int col = 0;
			
			data[i][col ++] = probe_i.getID();
			data[i][col ++] = probe_i.getGeneSymbol();
			GeneData geneInfo = probe_i.getGeneInfo();
			if (geneInfo != null)
				data[i][col] =  geneInfo.getID();
			// col advances even when gene info is missing, leaving a null cell so later columns
			// stay aligned.
			col++;
			if (idToFoldChange != null)
				data[i][col ++] = new Double(StringOps.doubleToStr(idToFoldChange.get(data[i][0]),3));
			
			if (idToPVal != null)
				data[i][col ++] = new Double(StringOps.doubleToStr(idToPVal.get(data[i][0]),3));
			
			if (idToTscores != null) //TODO remove
				data[i][col] = new Double(StringOps.doubleToStr(idToTscores.get(data[i][0]),3));
			
		}

		
		SortableTablePanel res = new SortableTablePanel(tableColHeaders,data, 
				inOrgDBURL,2, true);
		
		res.addRowSelectionListener(this);
		return res;
		
	}



	protected SortableTablePanel createGeneListTable(String inOrgDBURL) 
	{
		
		ProbeList probes = clust.getProbeList();
		// One row per probe, using the same probe-ID-keyed maps as the probe table.
		String[] tableColHeaders = COL_HEADERS_GENES_WITH_FC;
		if (idToFoldChange == null) 
			tableColHeaders = COL_HEADERS_GENES_NO_FC;
		
		if (analType == Constants.SAM_SOL)
		{
			// copy so the shared header constants stay unchanged
			tableColHeaders = tableColHeaders.clone();
			// SAM only renames the last column to q-value here; the column count stays the same.
			tableColHeaders[tableColHeaders.length-1] = "q-value";
		}
		
		
		int clustSize = probes.size();
		int size = clustSize;
		
	
		Object[][] data = new Object[size][tableColHeaders.length];
		for (int i = 0 ; i < clustSize; i ++)
		{
			ProbeData probe_i = probes.get(i);
			int col = 0;
			
			data[i][col ++] = probe_i.getID();
			data[i][col ++] = probe_i.getGeneSymbol();
			if (idToFoldChange != null) 
				data[i][col ++] = new Double(StringOps.doubleToStr(idToFoldChange.get(data[i][0]),3));
			
			if (idToPVal != null) 
				data[i][col] = new Double(StringOps.doubleToStr(idToPVal.get(data[i][0]),3));
			
		}
		
		SortableTablePanel res = new SortableTablePanel(tableColHeaders,data, 
				inOrgDBURL,0, true);
		
		res.addRowSelectionListener(this);

		return res;
		
	}
	
	/**
	 * Replaces the fold-change map; it affects tables built afterwards, and a null map removes the
	 * fold-change column.
	 */
	public void setIdToFoldChange(Map<String, Float> idToFoldChange) {
		this.idToFoldChange = idToFoldChange;
	}
	
	
	/**
	 * Replaces the p-value map; a null map leaves the p-value cells empty.
	 */
	public void setIdToPVal(Map<String, Double> idToPVal) {
		this.idToPVal = idToPVal;
	}



}
