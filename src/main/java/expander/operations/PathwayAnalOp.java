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
	private int minOverlap = 2;//number of target genes the pathway most contain in order to be considered as candidate
	private int mtcPerClust = 0;//1- correct p-values for each group seperately, 0 - on all groups

	
	public PathwayAnalOp(MainData inStore, int inAnalType) {
		super(inStore, true);
		
		analType = inAnalType;
	}//c'tor
	
	
	protected String getSolName() {
		SerialNumberGenerator sng = store.getSerialNumberGenerator(new StringBuilder().append(geneSets.getName()).append("Pathway Enrich.").toString());
		return new StringBuilder().append(geneSets.getName()).append(" ").append("Pathway Enrich.").append(sng.getNextNumber()).toString();
	}//getSolName
	

	
	@Override
	protected void defineInputConstraints() {
		super.defineInputConstraints();
		
		input.setIntegerParam(MIN_OVERLAP_INPUT, 1, 1000, false);
		input.setGeneralParam("Multiple testing correction", true);
		input.setStringParam(PATHWAY_FILE_PATH_INPUT, 1, 1000, true);
		input.setStringParam(CONVERSION_FILE_PATH_INPUT, 1, 1000, false);
		
		input.setIntegerParam("Correction group", 0, 1, true);//0 - all groups, 1 - per group
	}//defineInputConstraints


	@Override
	protected boolean extractInput() {
		if ( ! super.extractInput() )
			return false;

		pathwayFilePath = input.getStrVal(PATHWAY_FILE_PATH_INPUT);
		File file = new File(pathwayFilePath);
		if ( ! file.exists() ) {
			errMsg = new StringBuilder().append("Please make sure you have downloaded the specific organism data in to your 'organisms' directory.\n\nDetails: cannot find path ").append(pathwayFilePath).toString();
			return false;
		}//if
		
		try {
			mtc = (MultipleTestingCorrection)input.getVal("Multiple testing correction");
		} catch(ClassCastException cce) {
			errMsg = new StringBuilder().append("Unexpected input in field Multiple testing correction - ").append(cce).toString();
			return false;
		}
	
		if ( input.containsField(MIN_OVERLAP_INPUT) )
			minOverlap = input.getIntVal(MIN_OVERLAP_INPUT);
		
		if ( input.containsField("Correction group") )
			mtcPerClust = input.getIntVal("Correction group");
		
		if ( input.containsField(CONVERSION_FILE_PATH_INPUT) ) {
			idMapFilePath = input.getStrVal(CONVERSION_FILE_PATH_INPUT);
			file = new File(idMapFilePath);
			if ( ! file.exists() ) {
				errMsg = new StringBuilder().append("Please make sure you have downloaded the specific organism data in to your 'organisms' directory.\n\nDetails: cannot find path ").append(idMapFilePath).toString();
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
			
			if ( idMapFilePath != null ) {			
				idConvertor = new Hashtable<String, String>();			
				invIdConvertor = new Hashtable<String, String>();
				
				MapFileReader reader = new MapFileReader();
				reader.readMapFile(idMapFilePath, idConvertor, null);
				
				//build the inverse id mapping
				Set<String> keys = idConvertor.keySet();
				for(String key : keys)
					invIdConvertor.put(idConvertor.get(key), key);
			}//if
			
			String mapNamesFilePath = "";
			if (		  analType == 33	 )
				mapNamesFilePath = new StringBuilder().append("./map_title.tab").toString();
			else {
				String WikiDirPath = new StringBuilder().append("./organisms").append(File.separator).append(org.getName()).append(File.separator).append("wikipathways").append(File.separator).toString();
				mapNamesFilePath = new StringBuilder().append(WikiDirPath).append("map_title.tab").toString();
			}//else
			
			PathwaysDB pathwayDB = new PathwaysDB();
			
			String orgName;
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
			bgHashSet.addAll(bgSet);
			AbstractList<EnrichmentResult> resList = anal.computeEnrichments(listedSets, bgHashSet, pathwayDB, threshPVal, minOverlap, mtc, mtcPerClust);
			
			if ( resList == null ) {
				errMsg = new StringBuilder().append(getName()).append(" operation failed").toString();
				return false;
			}//if
			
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
	
	
	private HashMap<String, String> getNames2MapIDs(PathwaysDB inId2Map) {
		HashMap<String, String> res = new HashMap<String, String>();
		
		Map<String, Pathway> id2Map = inId2Map.get_id2map();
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
		if ( analType == 41 )
			dbName = "WIKI";
		
		ArrayList<String> res = super.getInfo();
		
		res.add(0, new StringBuilder().append("Pathway database: ").append(dbName).toString());
		res.add(new StringBuilder().append("Minimal required number of target genes in group:  ").append(Integer.toString(minOverlap)).toString());
		res.add(new StringBuilder().append("Multiple testing correction: ").append(mtc.toString()).toString());
			
		if ( mtc != null && mtc != MultipleTestingCorrection.NO_CORRECTION ) {
			if ( mtc == MultipleTestingCorrection.BONFERRONI_CORRECTION )
				res.add("Corrected p-values: Bonferroni adjusted p-values");
			else
				res.add("Corrected p-values: FDR adjusted p-values (q-values)");
					
			res.add("Theshold filtering by corrected p-values");
		
			if ( mtcPerClust == 1 )
				res.add("Correction per group");
			else
				res.add("Correction on all groups");
		}//if
		
		return res;
	}//getInfo
	
	
}
