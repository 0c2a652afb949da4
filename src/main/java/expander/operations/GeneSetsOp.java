/*
 * Provides the shared input handling for operations that test a gene-sets solution against a
 * background gene set. defineInputConstraints declares the fields. extractInput must run before
 * doYourThing or getInfo, because it fills the protected fields geneSets, study, includeBackNodes,
 * threshPVal and bgSet. It takes the background from the organism's gene file, a user file, the
 * union of all sets, or a study's raw or filtered genes. doYourThing can then swap a network
 * clustering solution for copies that include back nodes, which also grows bgSet; createGenesSpec
 * builds display rows per gene.
 */
package expander.operations;

import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.ProbeList;
import edu.tau.compbio.ds.SimpleGeneSet;
import edu.tau.compbio.ds.SimpleGeneSetsContainer;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.genedb.GeneDBEntry;

import expander.ds.FilteredGeneSetsContainer;
import expander.ds.MainData;
import expander.ds.NetworkClustSol;
import expander.ds.PreprocGEData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public abstract class GeneSetsOp extends ExpanderOp
	{
	public static final String STUDY_NAME = "study name";
	public static final String BG_SET_SELECTION_INPUT = "Background set selection";
	public static final String BG_SET_FILE_LOC_INPUT = "Background set file"; 
	public static final String TG_SET_FILE_LOC_INPUT = "Target set file"; 
	public static final String GENE_SETS_SOLUTION = "Analyzed gene groups";
	public static final String THRESH_PVAL_INPUT = "Threshold p-value"; 
	public static final String INCLUDE_BACK_NODES_INPUT = "Include back nodes";
	
	// Background set selection enum:
	public static final int BG_ALL_GENES = 3; 
	public static final int BG_FROM_FILE = 0;
	public static final int BG_FROM_STUDY_RAW = 1;
	public static final int BG_FROM_STUDY_FILTERED = 2; 
	
	// Multiple test correction enum:
	public static final String MULT_TESTS_CORRECTION_INPUT = "Multiple testing correction";
	public static final String MULT_TESTS_CORRECTION_GROUPS = "Correction group"; 
	public static final String MULT_TESTS_CORRECTION_PER_GROUP = "Correction per group";
	public static final String MULT_TESTS_CORRECTION_ALL_GROUPS = "Correction on all groups";
	
	 
	/**
	 * Sets under analysis; doYourThing may replace this with a new container that holds back
	 * nodes.
	 */
	protected GeneSetsContainer geneSets;
	/**
	 * Background gene ids filled by extractInput; addBackNodesToSets may add to it afterwards.
	 */
	protected Set<String> bgSet;
	protected float threshPVal;
	/**
	 * Null when no study name was given or the store has no study by that name.
	 */
	protected PreprocGEData study;
	protected boolean includeBackNodes = false;
	
	public GeneSetsOp(MainData inStore, boolean inUseSeparateThread)
		{		
		super(inStore, inUseSeparateThread);
		}
	
	
	/**
	 * Builds one row per gene: the id, then the symbol (null when the gene universe lacks the id),
	 * then, only when a study name is given, its probe ids joined by " , ", e.g. "p1 , p2" (null
	 * when the study has no probes of the gene). Null input gives null.
	 */
	protected String[][] createGenesSpec(Object[] inGeneLists)
	{
		if (inGeneLists == null)
			return null;
		
		
		// A third column for probes exists only when a study name is set, so rows are two wide
		// without one.
		int numOfEntries = 3;
		if (!input.containsField(STUDY_NAME))
			numOfEntries = 2;
		String res[][] = new String[inGeneLists.length][];
		for (int i = 0; i < res.length; i++)
		{
			res[i] = new String[numOfEntries];
			res[i][0] = inGeneLists[i].toString();
			GeneData gene_i = store.getGeneUniv().get(res[i][0]);
			if (gene_i != null)
				res[i][1] = gene_i.getSymbol();				
			
			if (numOfEntries != 2) // has study
			{
				String[] geneProbes_i = getGeneProbes(res[i][0]);
				if (geneProbes_i == null || geneProbes_i.length == 0) {
					continue;
				}
				String allProbesStr =  geneProbes_i[0];
				for (int j= 1; j < geneProbes_i.length; j++)
					allProbesStr += " , " + geneProbes_i[j];
				res[i][2] = allProbesStr;
			}
		}
		
		
		return res;
	}
	
	/**
	 * Looks the study up from the input again on every call rather than using the study field;
	 * returns null when no study name is set.
	 */
	private String[] getGeneProbes(String inGeneID)
	{
	
		if (!input.containsField(STUDY_NAME))
			return null;
		
		String studyName = input.getStrVal(STUDY_NAME);
		PreprocGEData study = store.getStudy(studyName);
		
		ProbeList probes = study.getStudyProbes().getGeneProbes(inGeneID);
		return probes.getIdStrings();
		
		
	}

	
protected void defineInputConstraints()
{
	input.setStringParam(STUDY_NAME, 
			0, 1000, false);
	input.setFloatParam(THRESH_PVAL_INPUT, 
			0, 1, true);
	
	// The range 0..BG_ALL_GENES admits all four background selection codes.
	input.setIntegerParam(BG_SET_SELECTION_INPUT, 0, BG_ALL_GENES, true);
	input.setStringParam(BG_SET_FILE_LOC_INPUT, 
			0, 1000, false);
	input.setStringParam(TG_SET_FILE_LOC_INPUT, 
			0, 1000, false);
	
	input.setGeneralParam(GENE_SETS_SOLUTION, true);
		input.setBooleanParam(INCLUDE_BACK_NODES_INPUT, false);
		
	}

/**
 * Returns false on bad or missing input, usually with errMsg set; true means every field used by
 * doYourThing and getInfo is filled and bgSet is non-empty.
 */
protected boolean extractInput()
{
		
		if (!input.isInputReady())
			return false;
		
		try
			{
			// A value of the wrong type is caught so it is reported the same way as a missing one.
			geneSets = (GeneSetsContainer)input.getVal(GENE_SETS_SOLUTION);
			}
		catch (ClassCastException cce)
			{
			geneSets = null;			
			}
		
		if (geneSets == null)
			{
			errMsg = "Could not find Gene Sets in storage";
			return false;
			}
		
		if (geneSets.countSets() == 0)
			{
			errMsg = "Solution \"" + geneSets.getName() + "\" contains no gene sets";
			return false;	
			}
		
				
		String studyID = input.getStrVal(STUDY_NAME);
		if (studyID != null)
			// gene sets taken from a non filtered study 
			study = store.getStudy(studyID);
		
		if (input.containsField(INCLUDE_BACK_NODES_INPUT))
			// only for NetworkClustSol
			includeBackNodes = input.getBoolVal(INCLUDE_BACK_NODES_INPUT);
		
		threshPVal = input.getFloatVal(THRESH_PVAL_INPUT);

		
		int bgSetSelection = input.getIntVal(BG_SET_SELECTION_INPUT);
		String bgSetFileLoc = null;
		// The path is relative to the working directory, e.g. organism "X" gives
		// "./organisms/X/allGenes.txt"; the user file field is then ignored.
		if (bgSetSelection == BG_ALL_GENES)
			{
			bgSetSelection = BG_FROM_FILE;
			
			// set file loc to all genes of the organism 		
			String orgName = store.getOrgInfo().getName();
			bgSetFileLoc = "./organisms/" + orgName + "/allGenes.txt";
			}
		
		if (bgSetSelection == BG_FROM_FILE)
			{
			if (bgSetFileLoc == null)
				{
				if (!input.containsField(BG_SET_FILE_LOC_INPUT))
					return false;
				bgSetFileLoc = input.getStrVal(BG_SET_FILE_LOC_INPUT);
				}
			bgSet = readBgSetFromFile(bgSetFileLoc);
			if (bgSet == null)
				{ 
				errMsg = "Failed reading background set from file " + bgSetFileLoc;
				return false;
				}
			}
		else // bgSetSelection != BG_FROM_FILE
			{
			bgSet = new HashSet<String>();
			if (bgSetSelection == BG_FROM_STUDY_RAW)
				{
				if (studyID == null)
					{
					// gene groups were imported from a db file -> the background are all 
					// genes in all groups (union).
					
					int numOfSets = geneSets.countSets();
					// Duplicates across sets collapse in the HashSet, so a gene in several groups
					// counts once.
					for (int i = 0; i < numOfSets; i++)
						{
						GeneSet set_i = geneSets.getSet(i);
						AbstractList<String> set_iGenes = set_i.getGeneIds();
						int size = set_i.size();

						for (int j = 0; j < size; j++)
							bgSet.add(set_iGenes.get(j));
						}
					}
				else // studyID != null
					{
					// A name was given but the store returned no study for it.
					if (study == null)
						{
						errMsg = "Invalid input value in field " + STUDY_NAME;
						return false;
						}
					bgSet.addAll(study.getNonFilteredGeneIds());
					}
				
				}
			else // bgSetSelection == BG_FROM_STUDY_FILTERED
				{
				// A filtered background needs a study, so imported groups alone cannot use this
				// choice.
				if (studyID == null)
					{
					errMsg = "Invalid input value in field " + BG_SET_SELECTION_INPUT;
					return false;
					}
				
				if (study == null)
					{
					errMsg = "Invalid input value in field " + STUDY_NAME;
					return false;
					}
				
				bgSet.addAll(study.getGeneIds());
				}
			}

		// Checked for every route, e.g. a file whose first line is empty or a study with no genes.
		if (bgSet.size() == 0)
			{
			errMsg = "Background set is empty.";
			return false;	
			}		

		
		return true;
		}

/**
 * Reads the background choice from input again rather than from bgSet, so BG_FROM_STUDY_RAW falls
 * through to the "raw data" default; needs geneSets set by extractInput.
 */
public ArrayList<String> getInfo()
	{
	ArrayList<String> res = new ArrayList<String>();
	res.add("Analyzed gene groups: " + geneSets.getName());
	if (geneSets instanceof FilteredGeneSetsContainer)
		res.add("Selected Gene Groups: " + Arrays.toString(((FilteredGeneSetsContainer)geneSets).getSetNames()));
	
	if (geneSets instanceof NetworkClustSol)
		res.add("Include back nodes: " + includeBackNodes);
	
	int bgSetSel = input.getIntVal(BG_SET_SELECTION_INPUT);
	
	String bgSetStr = "raw data";
	if (bgSetSel == BG_FROM_FILE)
		bgSetStr = "from file: " + input.getStrVal(BG_SET_FILE_LOC_INPUT);
	if (bgSetSel == BG_ALL_GENES)
		bgSetStr = "all genes";
	else if (bgSetSel == BG_FROM_STUDY_FILTERED)
		bgSetStr = "filtered data";
	
	res.add("Background set selection: " + bgSetStr);
	
	res.add("Threshold p-value: " + input.getFloatVal(THRESH_PVAL_INPUT).toString());
	

	return res;
	}

/**
 * Keeps the first whitespace-separated token of each line, so "g1 extra" gives "g1"; any exception
 * yields null, which extractInput reports as a failed read.
 */
private HashSet<String> readBgSetFromFile(String inFileName)
	{
	HashSet<String> bgSetList = new HashSet<String>();
	try
		{
		StringTokenizer strTok;
		String geneID;		
		FileReader read;

		read = new FileReader(inFileName);
		BufferedReader bfr = new BufferedReader(read);
		String line;
		// Reading stops at the first empty line, so ids after a blank line are never read.
		while ( ( (line = bfr.readLine()) != null) && 
				 (!line.equals("")))
			{
			strTok = new StringTokenizer(line);
			
			// Lines of only whitespace give no token and are skipped.
			if (!strTok.hasMoreTokens())
				continue;
			
			geneID = strTok.nextToken(); // first token of every line 			

			if (bgSetList.contains(geneID))
				continue;
			
			bgSetList.add(geneID);
			
			}
		bfr.close();
		}
	catch (Exception e)
		{
		e.printStackTrace();
		return null;
		}
		
	return bgSetList;
	}

public float getThreshPVal() {
	return threshPVal;
}


/**
 * Returns a new container with the same name; sets without back nodes are added as the same
 * object, others are copied. E.g. set A with g1, g2 and back node b1 becomes A with g1, g2, b1,
 * and a non-null inBgSet gains b1 in place.
 */
public static GeneSetsContainer addBackNodesToSets(NetworkClustSol inSets, GeneDB inGeneDB, Set<String> inBgSet)
{
	SimpleGeneSetsContainer res = new SimpleGeneSetsContainer(inSets.getName());
	int numOfSets = inSets.countSets();
	for (int i = 0; i < numOfSets; i++)
	{
		GeneSet set_i = inSets.getSet(i);
		List<String> backNodes = inSets.getBackNodes(set_i.getName());
		if (backNodes == null || backNodes.isEmpty())
		{
			res.addSet(set_i);
			continue;
		}
		SimpleGeneSet simpleSet_i = new SimpleGeneSet(set_i.getName());
		AbstractList<String> ids = set_i.getGeneIds();
		for (String id : ids)
			simpleSet_i.addGene(id, set_i.getGeneSymbol(id));
		/// add back nodes:
		for (String id: backNodes)
		{
			String symbol_i = null;
			GeneDBEntry entry = inGeneDB.getEntry(id);
			// Back nodes take their symbol from the gene DB entry name, or null when the DB has no
			// entry.
			if (entry != null)
				symbol_i = entry.getName();
			simpleSet_i.addGene(id, symbol_i);
			if (inBgSet != null && !inBgSet.contains(id))
				inBgSet.add(id);
		}
		
		res.addSet(simpleSet_i);
		
	}
	
	return res;
}


/**
 * Acts only when back nodes were requested and the solution is a network clustering; otherwise
 * leaves geneSets unchanged, and returns true either way.
 */
public boolean doYourThing() {
	
	if (includeBackNodes && geneSets instanceof NetworkClustSol)
	{
		geneSets = addBackNodesToSets((NetworkClustSol) geneSets, store.getGeneDB(), bgSet);
		return true;
	}
		
	
	return true;
}






	}
