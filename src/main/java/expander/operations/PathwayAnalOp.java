/*
 * Runs a pathway enrichment test over each gene set against a background set. extractInput checks
 * that the pathway file and the optional ID conversion file exist, and reads the correction
 * method, minimal overlap and per-group correction flag. doYourThing relies on the base class's
 * doYourThing having prepared geneSets, bgSet and threshPVal. It loads an optional ID map with its
 * inverse and reads the pathway database. It then computes enrichments and wraps them in a
 * PathwayEnrichmentSol, together with a pathway-title-to-ID map and the inverse ID map. getInfo
 * describes these settings for the solution.
 */
package expander.operations;

import edu.tau.compbio.io.MapFileReader;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.pathway.Pathway;
import edu.tau.compbio.pathway.PathwaysDB;
import edu.tau.compbio.pathway.SimpleEnrichmentAnalysis;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.CollectionUtil;

import expander.ds.GeneSetsData;
import expander.ds.MainData;
import expander.ds.OrganismInfo;
import expander.ds.PathwayEnrichmentSol;
import expander.util.Constants;
import expander.util.SerialNumberGenerator;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class PathwayAnalOp extends GeneSetsOp {

	//input parameters names
	public static final String MIN_OVERLAP_INPUT = "Minimal required number of target genes in group";
	public static final String PATHWAY_FILE_PATH_INPUT = "Pathway file";
	public static final String CONVERSION_FILE_PATH_INPUT = "ID conversion file";

	private int analType;
	private String pathwayFilePath;//given path to pathways file
	private String idMapFilePath;//given path to ID conversion file
	private MultipleTestingCorrection mtc;//the multiple testing correction method
	/**
	 * Keeps the default of 2 when the input omits this optional field.
	 */
	private int minOverlap = 2;//number of target genes the pathway most contain in order to be considered as candidate
	/**
	 * Keeps the default of 0 (correct over all groups together) when the input omits the field.
	 */
	private int mtcPerClust = 0;//1- correct p-values for each group seperately, 0 - on all groups

	
	public PathwayAnalOp(MainData inStore, int inAnalType) {
		super(inStore, true);
		
		analType = inAnalType;
	}//c'tor
	
	
	protected String getSolName() {
		// The generator is keyed by the set name joined with "Pathway Enrich." with no space,
		// while the returned name has a space.
		SerialNumberGenerator sng = store.getSerialNumberGenerator(geneSets.getName() + "Pathway Enrich.");
		return geneSets.getName() + " Pathway Enrich." + sng.getNextNumber();
	}//getSolName
	

	
	@Override
	protected void defineInputConstraints() {
		super.defineInputConstraints();
		
		input.setIntegerParam(MIN_OVERLAP_INPUT, 1, 1000, false);
		input.setGeneralParam(MULT_TESTS_CORRECTION_INPUT, true);
		input.setStringParam(PATHWAY_FILE_PATH_INPUT, 1, 1000, true);
		input.setStringParam(CONVERSION_FILE_PATH_INPUT, 1, 1000, false);
		
		input.setIntegerParam(MULT_TESTS_CORRECTION_GROUPS, 0, 1, true);//0 - all groups, 1 - per group
	}//defineInputConstraints


	@Override
	protected boolean extractInput() {
		if ( ! super.extractInput() )
			return false;

		pathwayFilePath = input.getStrVal(PATHWAY_FILE_PATH_INPUT);
		File file = new File(pathwayFilePath);
		// The pathway file is checked before any other field is read, so a missing file fails
		// without touching the remaining inputs.
		if ( ! file.exists() ) {
			errMsg = "Please make sure you have downloaded the specific organism data in to your 'organisms' directory.\n\nDetails: cannot find path " + pathwayFilePath;
			return false;
		}//if
		
		try {
			// The value is an untyped general parameter, so a wrong type is caught here and
			// reported instead of failing later.
			mtc = (MultipleTestingCorrection)input.getVal(MULT_TESTS_CORRECTION_INPUT);
		} catch(ClassCastException cce) {
			errMsg = "Unexpected input in field Multiple testing correction - " + cce;
			return false;
		}
	
		if ( input.containsField(MIN_OVERLAP_INPUT) )
			minOverlap = input.getIntVal(MIN_OVERLAP_INPUT);
		
		if ( input.containsField(MULT_TESTS_CORRECTION_GROUPS) )
			mtcPerClust = input.getIntVal(MULT_TESTS_CORRECTION_GROUPS);
		
		// When the conversion field is absent, idMapFilePath stays null and doYourThing runs
		// without ID conversion.
		if ( input.containsField(CONVERSION_FILE_PATH_INPUT) ) {
			idMapFilePath = input.getStrVal(CONVERSION_FILE_PATH_INPUT);
			file = new File(idMapFilePath);
			if ( ! file.exists() ) {
				errMsg = "Please make sure you have downloaded the specific organism data in to your 'organisms' directory.\n\nDetails: cannot find path " + idMapFilePath;
				return false;
			}//if
		}//if
		
				
		return true;
	}//extractInput
	
	
	public boolean doYourThing() {
		if ( ! super.doYourThing() )
			return false;
		
		try{
			Hashtable<String, String> idConvertor = null;
			Hashtable<String, String> invIdConvertor = null;
			OrganismInfo org = store.getOrgInfo();
			
			// Both convertors stay null without a conversion file, so pathways are read with the
			// raw IDs and the solution gets a null inverse map.
			if ( idMapFilePath != null ) {			
				idConvertor = new Hashtable<String, String>();			
				invIdConvertor = new Hashtable<String, String>();
				
				MapFileReader reader = new MapFileReader();
				reader.readMapFile(idMapFilePath, idConvertor, null);
				
				//build the inverse id mapping
				Set<String> keys = idConvertor.keySet();
				// If several keys map to the same value, only one of them survives in the inverse
				// map, depending on Hashtable iteration order.
				for(String key : keys)
					invIdConvertor.put(idConvertor.get(key), key);
			}//if
			
			String mapNamesFilePath = "";
			// KEGG uses a title file in the working directory; any other analysis type reads it
			// from the organism's wikipathways folder.
			if ( analType == Constants.KEGG_ANAL_SOL )
				mapNamesFilePath = "./map_title.tab";
			else {
				String WikiDirPath = "./organisms" + File.separator + org.getName() + File.separator + "wikipathways" + File.separator;
				mapNamesFilePath = WikiDirPath + "map_title.tab";
			}//else
			
			PathwaysDB pathwayDB = new PathwaysDB();
			
			String orgName;
			// The organism name comes from the study when one is set; otherwise geneSets must be a
			// GeneSetsData or the cast throws, which the catch below reports.
			if ( study != null )
				orgName = study.getOrgName();
			else
				orgName = ((GeneSetsData)geneSets).getOrgName();
			pathwayDB.readKEGGFormat(orgName, mapNamesFilePath, pathwayFilePath, idConvertor);
			
			SimpleEnrichmentAnalysis anal = new SimpleEnrichmentAnalysis();

			int numOfSets = geneSets.countSets();
			ArrayList<Collection<String>> listedSets = new ArrayList<Collection<String>>();
			for(int i=0; i<numOfSets; ++i)
				listedSets.add(geneSets.getSet(i).getGeneIds());
			
			HashSet<String> bgHashSet = new HashSet<String>();
			// The background collection is copied into a HashSet because computeEnrichments takes
			// that type.
			bgHashSet.addAll(bgSet);
			AbstractList<EnrichmentResult> resList = anal.computeEnrichments(listedSets, bgHashSet, pathwayDB, threshPVal, minOverlap, mtc, mtcPerClust);
			
			// A null result has no message of its own, so a generic failure naming the operation
			// is reported.
			if ( resList == null ) {
				errMsg = getName() + " operation failed";
				return false;
			}//if
			
			// The names are the union of categories across all groups' results.
			String[] pathwayNames = extractPathwayNames(resList);
			ArrayList<String> info = getInfo();
			
			HashMap<String, String> pathwayName2ID = getNames2MapIDs(pathwayDB);
			sol = new PathwayEnrichmentSol(getSolName(), info, input, analType, pathwayNames, resList, geneSets);
			((PathwayEnrichmentSol)sol).setPathwayName2ID(pathwayName2ID);
			((PathwayEnrichmentSol)sol).setIdConvertor(invIdConvertor);

			return true;
		}catch(Exception e) {
			e.printStackTrace();
			errMsg = e.getMessage();
			return false;
		}//catch
	}//doYourThing
	
	
	private String[] extractPathwayNames(AbstractList<EnrichmentResult> inEnrichments) {
		int size = inEnrichments.size();
		AbstractList[] allCatLists = new AbstractList[size];
		
		for(int i=0; i<size; ++i) {
			EnrichmentResult nextRes = inEnrichments.get(i);
			allCatLists[i] = nextRes.getCategories();
		}//for
		
		Collection catsUnion = CollectionUtil.getUnion(allCatLists);
		return CollectionUtil.buildStringArray(catsUnion);
	}//extractPathwayNames
	
	
	private HashMap<String, String> getNames2MapIDs(PathwaysDB inPathwayDB) {
		HashMap<String, String> res = new HashMap<String, String>();
		
		// Titles become keys, so if two pathways share a title, the ID read last overwrites the
		// earlier one.
		Map<String, Pathway> id2Map = inPathwayDB.get_id2map();
		Set<String> ids = id2Map.keySet();
		
		for(String id : ids) {
			String pName = id2Map.get(id).getTitle();
			res.put(pName, id);
		}//for
	
		return res;
	}//getNames2MapIDs
	
	
	
	@Override
	public String getName() {
		return "Pathway Enrich.";
	}//getName

	
	public ArrayList<String> getInfo(){
		String dbName = "KEGG";
		if ( analType == Constants.WIKI_ANAL_SOL )
			dbName = "WIKI";
		
		ArrayList<String> res = super.getInfo();
		
		// Inserted at index 0 so the database line comes before the base class's lines; any type
		// other than WIKI is reported as KEGG.
		res.add(0, "Pathway database: " + dbName);
		res.add("Minimal required number of target genes in group:  " + minOverlap);
		res.add("Multiple testing correction: " + mtc.toString());
			
		// The correction details are added only when a correction is applied, and any method other
		// than Bonferroni is described as FDR.
		if ( mtc != null && mtc != MultipleTestingCorrection.NO_CORRECTION ) {
			if ( mtc == MultipleTestingCorrection.BONFERRONI_CORRECTION )
				res.add("Corrected p-values: Bonferroni adjusted p-values");
			else
				res.add("Corrected p-values: FDR adjusted p-values (q-values)");
					
			res.add("Theshold filtering by corrected p-values");
		
			if ( mtcPerClust == Constants.CORRECTION_PER_GROUP )
				res.add(MULT_TESTS_CORRECTION_PER_GROUP);
			else
				res.add(MULT_TESTS_CORRECTION_ALL_GROUPS);
		}//if
		
		return res;
	}//getInfo
	
	
}
