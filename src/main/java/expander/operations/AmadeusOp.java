/*
 * Runs Amadeus motif enrichment on Expander gene sets. extractInput must run first: it checks the
 * motif database, sequence file and analysis range, and stores absolute paths in fields.
 * doYourThing then copies those fields into the params template and writes params.txt plus the
 * gene-set and background files into the Amadeus folder. It runs Amadeus once per gene set (once
 * in ChIP-Seq mode) through AmadeusParamFileExpander, and readGeneList turns each organism's final
 * phase output into one EnrichmentResult. The collected results and the union of motif names
 * become an EnrichmentSol. The params array and the files in the fixed folder are overwritten in
 * place on every run.
 */
package expander.operations;

import amadeus.Amadeus;
import amadeus.ds.IntIterator;
import amadeus.genesData.expression.GenesMultExpressionData;
import amadeus.genesData.sequence.GenesSeqData;
import amadeus.gui.input.SimpleInputData;
import amadeus.gui.output.OutputPanel;
import amadeus.hitlist.Hit;
import amadeus.hitlist.HitList;
import amadeus.io.AmadeusInputHandler;
import amadeus.io.AmadeusParamFile;
import amadeus.io.IOManager;
import amadeus.io.LogFileManager;
import amadeus.kmersTable.KmersTable;
import amadeus.motif.Motif;
import amadeus.phase.PhaseInputOutput;
import amadeus.score.AdvScoreSugg;
import amadeus.score.CwmEnrichmentScore;
import amadeus.score.ModuleMultExprScoreFuncEnum;
import amadeus.score.MultExprScoreFuncEnum;
import amadeus.score.ScoreFunctionMgr;
import amadeus.score.ScoreSugg;

import edu.tau.compbio.algorithm.PromoterAnalAlgo;
import edu.tau.compbio.ds.MotifEnrichmentResults;
import edu.tau.compbio.io.ArrayFileWriter;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.util.CollectionUtil;
import edu.tau.compbio.util.GeneSetsWriter;

import expander.ds.EnrichmentSol;
import expander.ds.MainData;
import expander.gui.amadeus.output.TabbedOutputPanel;
import expander.util.Constants;
import expander.util.SerialNumberGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

// Amadeus operation - runs the Amadeus motif analysis (as its command line does) on the gene sets.
public class AmadeusOp extends GeneSetsOp{

    /**
     * Keys shared by defineInputConstraints, which registers them, and extractInput, which reads
     * them back, so both must use the same strings; the ChIP-Seq target and background keys are
     * literals in extractInput instead.
     */
    public static final String  MOTIFS_FILE_INPUT = "Known motifs DB",
                                SEQS_FILE_INPUT = "Sequences file",
                                START_POS_INPUT = "From position",
                                END_POS_INPUT = "To position",
                                SEQ_TYPE_INPUT = "Sequence type",
                                MOTIF_LENGTH_INPUT = "Motif length";
    // Hardcoded files in installation folder
    private static final String GENE_SETS_FILE_NAME = "GeneSets.txt";
    /**
     * Written into AMADEUS_JAR_LOC before each run; in non-ChIP-Seq mode the tsFiles and bgFiles
     * params point at these two files.
     */
    private static final String BG_SET_FILE_NAME = "BgSet.txt";
    /**
     * Only added to tempFileNames at the start of doYourThing, so deleteTmpFiles can clean it up
     * on cancellation.
     */
    private static final String RES_FILE_NAME = "MotifAnalRes.txt";
    /**
     * Relative path, resolved against the process working directory; params.txt, GeneSets.txt and
     * BgSet.txt are all written here.
     */
    private static final String AMADEUS_JAR_LOC = "./AmadeusPBM_v1.0/";
    /**
     * Values of SEQ_TYPE_INPUT; doYourThing copies them into "seqType=", and getInfo uses them to
     * index SEQS_TYPE.
     */
    public static final int PROMOTERS = 0, TP_UTRS = 1;
        
    // MotifHit represents a motif hit in a specific gene.
    public class MotifHit{
        /**
         * readGeneList maps Amadeus strand bit 0 to PLUS_STRAND and any other value to
         * MINUS_STRAND.
         */
        public static final int MINUS_STRAND = -1, PLUS_STRAND = 1;
        /**
         * Absolute position: the input handler's fromPos plus the hit location that Amadeus
         * reports.
         */
        int pos;    // hit position
        int strand; // MINUS / PLUS (from the constants above)
        String geneID;  // LLID of the hit gene
        
        public MotifHit(String inGeneID, int inStrand, int inPos){
            pos = inPos;
            strand = inStrand;
            geneID = inGeneID;
        }
    }
    
    /**
     * Indexed by seqsType, which the constraint limits to 0 or 1.
     */
    public static final String[] SEQS_TYPE = {"Promoters", "3' UTRs"};
    
    /**
     * Filled by extractInput and written into params by doYourThing.
     */
    private int fromPos, toPos, seqsType, motifLength;
    private ArrayList<HashSet<MotifHit>> hits;
    /**
     * Absolute paths with every "./" and ".\" occurrence removed.
     */
    private String motifsFilePath, seqsFilePath;
    /**
     * Template for params.txt, one key=value line per entry. doYourThing overwrites selected
     * entries in place by key prefix, so later runs on the same instance start from the previous
     * run's values, and entries with no matching key keep these defaults. "analyzeModules=0" is
     * why readGeneList is called with modulesMode false.
     */
    private String[] params = {"analyzeModules=0",
                               "dataType=0",
                               "seqType=0",
                               "fromRegion=4",
                               "fromPos=-1000",
                               "toRegion=4",
                               "toPos=200",
                               "alignBySide=0",
                               "maxSeqLen=1201",
                               "strand=BOTH",
                               "minEffLen=1",
                               "motifLen=10",
                               "minTargetCoverage=1",
                               "maxMotifKmers=60",
                               "minOverlapRatio=0.05",
                               "seqRedChunkLen=100",
                               "maskFrom=13",
                               "maskTo=14",
                               "nBootstrapSets=0",
                               "runMode=0",
                               "scores=0",
                               "enrichmentScorePolicy=0",
                               "enrichmentType=0",
                               "nLenBins=3",
                               "nGcBins=3",
                               "setType=1",                             
                               "locScorePolicy=2",
                               "nBins=10",
                               "scoresWeights=1",
                               "moduleEnrichmentScorePolicy=1",
                               "moduleEnrichmentSide=0",
                               "moduleMaxDistance=1201",
                               "moduleMaxSize=2",
                               "moduleChildMaxBgCover=0.25",
                               "moduleChildMinTarCover=0.01",
                               "moduleChildMaxPval=1.0E-11",
                               "moduleMaxSuggs=20",
                               "phases=0,1,3,4,5",
                               "maxErrors=1",
                               "transfacFile=data/TFs/transfac.dat",
                               "maxEntropy=1.0",
                               "maxPval=1.0E-11",
                               "pwmMinTarCoverage=0.01",
                               "pwmMaxBgCoverage=0.25",
                               "mismatchMaxBgCoverage=0.25",
                               "mergeMaxIterSuggs=1800",
                               "mergeInnerRedDistTh=0.13",
                               "mergeRedDistOffset=2",
                               "mergeRedDistTh=0.15",
                               "mergeMaxBgCoverage=0.25",
                               "mismatchPolicy=ACCURATE_GREEDY",
                               "pwmModel=0",
                               "maxSuggs=3600,1200,300,5,5",
                               "organisms=Human",
                               "prFiles=masked_promoters.all.txt",
                               "bgFiles=BG.txt",
                               "tsFiles=geneSets.txt"};
    Amadeus manager;
    private String tgFilePath;
    /**
     * Set once by the constructor. When true, the user's target and background files are passed to
     * Amadeus; otherwise gene sets and the background set are written from the store.
     */
    private boolean isChipSeqAnalysis;
    /**
     * Filled only in ChIP-Seq mode, like tgFilePath.
     */
    private String bgFilePath;
    
    /**
     * Creates a new instance of class AmadeusOp
     * @param inStore Reference to the main data structure.
     * @param inIsChipSeqAnalysis True if the target and background sets are given as files (ChIP-Seq analysis).
     */
    public AmadeusOp(MainData inStore, boolean inIsChipSeqAnalysis){
        super(inStore, true);
        isChipSeqAnalysis = inIsChipSeqAnalysis;
        // Runs once per operation instance, before any Amadeus objects are created in doYourThing.
        SimpleInputData.init();
        // create log file
        LogFileManager.createLogFile(true);
    }
    
    
    /**
     * Registers this operation's fields on top of the inherited ones: paths of 1 to 1000
     * characters, positions within ±100000, sequence type 0 to 1 (PROMOTERS or TP_UTRS) and motif
     * length 6 to 12.
     */
    protected void defineInputConstraints(){
        super.defineInputConstraints();
        input.setStringParam(MOTIFS_FILE_INPUT, 1, 1000, true);
        input.setIntegerParam(START_POS_INPUT, -100000, 100000, true);
        input.setIntegerParam(END_POS_INPUT, -100000, 100000, true);
        input.setStringParam(SEQS_FILE_INPUT, 1, 1000, true);
        input.setIntegerParam(SEQ_TYPE_INPUT, 0, 1, true);
        input.setIntegerParam(MOTIF_LENGTH_INPUT, 6, 12, true);
    }
    
    /**
     * Reads the relevant input fields from the parsed arguments data structure, and fills
     * in the corresponding class attributes.
     *
     * @return True if the extraction succeeded, false otherwise.
     */
    protected boolean extractInput(){
        File mf, sf;
        
        // Inherited fields are validated first; on failure the base errMsg is kept and no field
        // here is set.
        if (!super.extractInput()){
            return false;
        }
        motifsFilePath = input.getStrVal(MOTIFS_FILE_INPUT);
        mf = new File(motifsFilePath);
        // Checks run in order (motif file, range, sequence file, ChIP-Seq files), and the first
        // failure sets errMsg and stops.
        if (!mf.exists()){
            errMsg = "File was not found in the specified path.";
            errMsg += motifsFilePath;
            return false;
        }
        // get the full absolute path of the file and remove the ./ and .\ occurrences from the path
        motifsFilePath = mf.getAbsoluteFile().getAbsolutePath();
        // Example: working directory /opt/app and input "./db/transfac.dat" give
        // "/opt/app/./db/transfac.dat", and the replacement yields "/opt/app/db/transfac.dat".
        motifsFilePath = motifsFilePath.replace(".\\", "");
        motifsFilePath = motifsFilePath.replace("./", "");
        
        fromPos = input.getIntVal(START_POS_INPUT);
        toPos = input.getIntVal(END_POS_INPUT);
        // Equal bounds are rejected as well: -1000 to 200 passes, while 200 to 200 fails.
        if (fromPos >= toPos){
            errMsg = "illegal analysis range: " + fromPos + " - " + toPos;
            return false;
        }
        
        seqsFilePath = input.getStrVal(SEQS_FILE_INPUT);
        sf = new File(seqsFilePath);
        if (!new File(seqsFilePath).exists()){
            errMsg = "Cannot find path " + seqsFilePath;
            return false;
        }
        // get the full absolute path of the file and remove the ./ and .\ occurrences from the path
        seqsFilePath = sf.getAbsoluteFile().getAbsolutePath();  
        // Same normalisation as for the motif file, so Amadeus gets a path that does not depend on
        // its own working directory.
        seqsFilePath = seqsFilePath.replace(".\\", "");
        seqsFilePath = seqsFilePath.replace("./", "");
        
        // Target and background file keys are read only in ChIP-Seq mode; otherwise tgFilePath and
        // bgFilePath stay unset and doYourThing uses the fixed files instead.
        if (isChipSeqAnalysis){
            tgFilePath = input.getStrVal("Target set file");
            sf = new File(tgFilePath);
            if (!new File(tgFilePath).exists()){
                errMsg = "Cannot find path " + tgFilePath;
                return false;
            }
            tgFilePath = sf.getAbsoluteFile().getAbsolutePath();  
            tgFilePath = tgFilePath.replace(".\\", "");
            tgFilePath = tgFilePath.replace("./", "");
            
            bgFilePath = input.getStrVal("Background set file");
            sf = new File(bgFilePath);
            if (!new File(bgFilePath).exists()){
                errMsg = "Cannot find path " + bgFilePath;
                return false;
            }
            bgFilePath = sf.getAbsoluteFile().getAbsolutePath();  
            bgFilePath = bgFilePath.replace(".\\", "");
            bgFilePath = bgFilePath.replace("./", "");
        }
        
        // No extra checks here; the ranges come from defineInputConstraints, and getInfo relies on
        // seqsType being 0 or 1.
        seqsType = input.getIntVal(SEQ_TYPE_INPUT);
        motifLength = input.getIntVal(MOTIF_LENGTH_INPUT);
        
        return true;
    }
    
    /**
     * Also part of the serial counter key and of the solution name in getSolName.
     */
    public String getName(){
        return "Amadeus motif Enrich.";
    }
    
    protected String getSolName(){
        // The counter key is the gene-set name plus the operation name with no space, so each gene
        // set numbers its Amadeus results separately. For set "Clust" with counter value 3 the
        // name is "Clust Amadeus motif Enrich.3", with no space before the number.
        SerialNumberGenerator sng = store.getSerialNumberGenerator(geneSets.getName() + "Amadeus motif Enrich.");
        return geneSets.getName() + " " + "Amadeus motif Enrich." + sng.getNextNumber();
    }
    
    /**
     * Does motif analysis similar to Amadeus command line.
     * @return True if the motif analysis finished succesfully, false otherwise.
     */
    public boolean doYourThing(){
        // Runs the base operation's preparation first; its failure ends the run before any file is
        // written.
        if (!super.doYourThing()){
            return false;
        }
        new PromoterAnalAlgo("./");
        
        // get the cancellation flag that may be changed through the alg.
        cancelled = getCancelledFlag();
        
        outStreamListeners.size();
        
        // copy over the programme-time parameters
        for (int i = 0; i < params.length; i++){
            // Each entry is matched by its key prefix. The first chain sets analysis values, e.g.
            // fromPos -500 turns "fromPos=-1000" into "fromPos=-500". No key starts with both a
            // first-chain and a second-chain prefix, so the two chains never touch the same entry.
            if (params[i].startsWith("fromPos="))
                params[i] = "fromPos=" + fromPos;
            else if (params[i].startsWith("toPos="))
                params[i] = "toPos=" + toPos;
            else if (params[i].startsWith("seqType="))
                params[i] = "seqType=" + seqsType;
            else if (params[i].startsWith("motifLen="))
                params[i] = "motifLen=" + motifLength;
            else if (params[i].startsWith("transfacFile="))
                params[i] = "transfacFile=" + motifsFilePath;
                
            // In ChIP-Seq mode the user's target and background files are used; otherwise the
            // fixed files in AMADEUS_JAR_LOC that are written below. threshPVal sets both maxPval
            // and moduleChildMaxPval.
            if (params[i].startsWith("organisms="))
                params[i] = "organisms=" + store.getOrgInfo().getName();
            else if (params[i].startsWith("prFiles="))
                params[i] = "prFiles=" + seqsFilePath;
            else if (params[i].startsWith("bgFiles=") && !isChipSeqAnalysis)
                params[i] = "bgFiles=" + AMADEUS_JAR_LOC + BG_SET_FILE_NAME;
            else if (params[i].startsWith("bgFiles=") && isChipSeqAnalysis)
                params[i] = "bgFiles=" + bgFilePath;
            else if (params[i].startsWith("tsFiles=") && !isChipSeqAnalysis)
                params[i] = "tsFiles=" + AMADEUS_JAR_LOC + GENE_SETS_FILE_NAME;
            else if (params[i].startsWith("tsFiles=") && isChipSeqAnalysis)
                params[i] = "tsFiles=" + tgFilePath;
            else if (params[i].startsWith("maxPval="))
                params[i] = "maxPval=" + threshPVal;
            else if (params[i].startsWith("moduleChildMaxPval="))
                params[i] = "moduleChildMaxPval=" + threshPVal;
        }
       
        ArrayFileWriter writer = new ArrayFileWriter();
        
        // Written once before the loop; each iteration reads it again through a new
        // AmadeusParamFileExpander.
        if (!writer.write((AMADEUS_JAR_LOC + "/" + "params.txt"), params)){
            errMsg = "Failed writing parameters into file";
            return false;
        }
        // In ChIP-Seq mode a failed write does not stop the run, because bgFiles points at
        // bgFilePath; writeBgSet is still called and may set errMsg.
        if (!writeBgSet(AMADEUS_JAR_LOC + BG_SET_FILE_NAME) && !isChipSeqAnalysis){
            errMsg = "Failed writing background set into file";
            return false;
        }
        // Iterate the gene-sets, calling Amadeus on each.
        GeneSetsWriter sWriter = new GeneSetsWriter();
        // ChIP-Seq mode needs only one Amadeus run, because the target file already holds the full
        // input.
        int numOfSets = geneSets.countSets();
        if (isChipSeqAnalysis){
            // only one input required for the Amadeus algorithm
            numOfSets = 1;
        }
        // Collects one EnrichmentResult per organism per set; e.g. 3 sets and 1 organism give 3
        // results.
        ArrayList<EnrichmentResult> resList = new ArrayList<EnrichmentResult>();
        String outFileName = RES_FILE_NAME;
        tempFileNames.add(outFileName);
        for (int i = 0; i < numOfSets; i++){
            // Each set i is written over the same GeneSets.txt that tsFiles points at, so the runs
            // must stay sequential. The set is selected by its index as a string.
            if (!isChipSeqAnalysis && !sWriter.writeSet(AMADEUS_JAR_LOC + GENE_SETS_FILE_NAME, geneSets, Integer.toString(i), false)){
                errMsg = "Failed writing gene groups into file";
                return false;
            }
            try{
                // A new param reader, Amadeus manager and tabbed panel are built for every set, so
                // only resList carries over between sets.
                IOManager ioManager = new AmadeusParamFileExpander(AMADEUS_JAR_LOC + "/" + "params.txt");
                ioManager.setSilent(true);
                // This local variable, not the manager field, drives the run.
                Amadeus manager = ((AmadeusParamFileExpander)ioManager).getM_manager();
                // The results are read from getLastOutput after activate returns, once for each
                // organism.
                manager.activate(ioManager);
                for(int orgIdx = 0; orgIdx < manager.getNumOrganisms(); orgIdx++){
                    // modulesMode is false to match "analyzeModules=0" in params. The run's tabbed
                    // panel is attached to the result so the motifs can be shown later.
                    if (!readGeneList(manager.getLastOutput(), orgIdx, manager.getInputHandler(), false, resList, ((AmadeusParamFileExpander)ioManager).getM_tabbedOutputPanel())){    
                        errMsg = "Failed reading output file";
                        return false;
                    }
                }
            }catch (Exception e){
                // Any exception stops the whole operation and discards the results already
                // gathered from earlier sets.
                e.printStackTrace();
                errMsg = "Failed running Amadeus " + e.getMessage();
                return false;
            }
            // Cancellation is checked only between sets; a running Amadeus call finishes first.
            if (cancelled.getValue()){
                errMsg = "Operation cancelled";
                super.deleteTmpFiles();
                return false;
            }
        }
        // Distinct motif names across all results become the solution's categories.
        String[] motifs = extractMotifNames(resList);
        ArrayList<String> info = getInfo();
        // The solution is built only after every set has run without error.
        sol = new EnrichmentSol(getSolName(), info, input, Constants.AMADEUS_SOL, motifs, resList, geneSets);
        return true;
    } 
    
    /**
     * Reads the Amadeus output of one organism and updates the result list.
     * @param phaseOutput The output of the last Amadeus phase.
     * @param orgIdx Index of the organism.
     * @param amadeusInput The Amadeus input handler.
     * @param modulesMode True if this is a modules analysis.
     * @param resList The result list that should be updated with the new results.
     * @param outMotifPanel The panel displaying the found motifs.
     * @return True if the output was read succesfully.
     */
    private boolean readGeneList(PhaseInputOutput phaseOutput,int orgIdx, AmadeusInputHandler amadeusInput, boolean modulesMode, ArrayList<EnrichmentResult> resList, JPanel outMotifPanel){
        // m_scores, m_motifs and m_enrichFactor are parallel arrays indexed by motif i; the orgIdx
        // column chooses the organism.
        AdvScoreSugg[] scores = phaseOutput.m_scores;
        Motif[] motifs = phaseOutput.m_motifs;
        ArrayList<HashSet<MotifHit>> hits = new ArrayList<HashSet<MotifHit>>();
        MotifEnrichmentResults newRes = new MotifEnrichmentResults();
        // With multi-expression data, targets come from the CWM cluster gene set, not from the
        // per-hit target flag.
        boolean tarFromCwmCluster = amadeusInput.getDataType().equals(AmadeusInputHandler.DataType.MULT_EXPR);
        
        GenesSeqData genesData = amadeusInput.getOrgPromNames(orgIdx);
        
        for(int i = 0; i < scores.length; i++)
        { 
            // Motifs without a suggestion for this organism add no enrichment entry at all.
            if (scores[i] == null || scores[i].getScoreSugg(orgIdx) == null){
            	continue;
            }
            ScoreSugg sugg = scores[i].getScoreSugg(orgIdx);
            
        	float pval = (float)sugg.getPval();
        	float binPval = (float)sugg.getScoreInfoByScoreId(1).getPvalue();
        	String seq = motifs[i].getConsensus();
        	float enrchFactor = (float)phaseOutput.m_enrichFactor[i][orgIdx];
        	// PWM rows are motif positions; columns 0 to 3 are copied into the A, C, G and T
        	// arrays, so a 10-long motif gives four arrays of 10.
        	double[][] mat = motifs[i].getPwm().getMatrix();
        	float[] aFreqs = new float[mat.length];
        	float[] cFreqs = new float[mat.length];
        	float[] gFreqs = new float[mat.length];
        	float[] tFreqs = new float[mat.length];
        	for (int j=0;j<mat.length;j++) 
        	{
        		aFreqs[j] = (float)mat[j][0];
        		cFreqs[j] = (float)mat[j][1];
        		gFreqs[j] = (float)mat[j][2];
        		tFreqs[j] = (float)mat[j][3];
        	}
        	
        	Set<Integer> cwmClusterHitList = null;
        	// The modules and single-motif score enums give different ordinals for the CWM score.
        	// If no CWM info exists, cwmClusterHitList stays null and the hit target flag is used
        	// instead.
        	if (tarFromCwmCluster) { // need to initialize set of genes which are targets of Cwm-Enrichment score
        		CwmEnrichmentScore.Info cwmInfo = null;
        		if (modulesMode) { // this is modules analysis
        			cwmInfo = (CwmEnrichmentScore.Info)sugg.getScoreInfoByFuncId(ModuleMultExprScoreFuncEnum.Cwm_Enrichment.ordinal());
        		}
        		else {
        			cwmInfo = (CwmEnrichmentScore.Info)sugg.getScoreInfoByFuncId(MultExprScoreFuncEnum.Cwm_Enrichment.ordinal());
        		}
        		cwmClusterHitList = (cwmInfo != null ? cwmInfo.getClusterHitListGenes() : null);
        	}
        	
        	HitList hitList = sugg.getHitList();
        	ArrayList<Integer> hitsList = new ArrayList<Integer>();
        	HashSet<MotifHit> mHits = new HashSet<MotifHit>();
        	// With no hit list, mHits stays empty and nothing is added to hits, but the enrichment
        	// is still recorded with an empty gene set.
        	if (hitList != null) {
        		IntIterator hitsIter = hitList.iterator();
        		int prevGeneIdx = -1;
        		while (hitsIter.hasNext()) {
        			int hit = hitsIter.next();
        			// Every raw hit goes into hitsList, background and repeats included, while
        			// mHits keeps only target genes.
        			hitsList.add(hit);
        			int currGeneIdx = Hit.getPromoterIdx(hit);
        			
        			// consecutive hits may belong to the same promoter; only the first one is used
        			if (currGeneIdx != prevGeneIdx) {
        				// Hits on promoters 5, 5, 7, 5 in that order produce entries for 5, 7 and
        				// 5, because only a change from the previous index counts.
        				prevGeneIdx = currGeneIdx;
        				
        				genesData.getGeneName(currGeneIdx);
        				String geneLlid = genesData.getGeneLlid(currGeneIdx);
        				// Missing names become "-", so a gene without an LLID joins geneIds as
        				// "-".
        				if (geneLlid == null || geneLlid.length() == 0) {
        					geneLlid = "-";
        				}
        				String geneSymbol = genesData.getGeneSymbol(currGeneIdx);
        				if (geneSymbol == null || geneSymbol.length() == 0) {
        					geneSymbol = "-";
        				}
        				String geneChrom = genesData.getChromName(genesData.getGeneChromosome(currGeneIdx));   					
        				if (geneChrom == null || geneChrom.length() == 0) {
        					geneChrom = "-";
        				}
        				String bgTarFlag;
        				if (cwmClusterHitList == null) {
        					// Without CWM data, target flag 1 marks a target gene; with CWM data,
        					// a gene counts only if it is in the cluster hit set.
        					bgTarFlag = (Hit.getTarFlag(hit) == 1 ? "Target" : "Bg");
        				}
        				else {
        					bgTarFlag = (cwmClusterHitList.contains(currGeneIdx) ? "Cluster" : "Bg");
        				}
        				// prevGeneIdx is already updated, so later adjacent hits of the same
        				// background gene are skipped as well.
        				if (bgTarFlag.equals("Bg")) {
        					// only target genes are collected
        					continue;
        				}   					
        				int motif = i;
        				int strand = 1;
        				if (Hit.getStrand(hit) != 0) {
        					strand = -1; // 0 is the plus strand, and 1 is the minus.
        				}
        				// Example: handler fromPos -1000 and hit location 250 give position -750;
        				// the value is built as a string and parsed back to an int.
        				String hitPos = "" + (amadeusInput.getFromPos() + Hit.getLocation(hit));
        				MotifHit nextHit = new MotifHit(geneLlid, strand, Integer.parseInt(hitPos));
        				mHits.add(nextHit);
        			}    				
        		}
        		hits.add(mHits);
        	}
        	// MotifHit does not override equals or hashCode, so mHits keeps every object; gene IDs
        	// are deduplicated here.
        	HashSet<String> geneIds = new HashSet<String>();
        	for (MotifHit hit:mHits) {
        		geneIds.add(hit.geneID);
        	}
        	newRes.addEnrichment(seq, aFreqs, cFreqs, gFreqs, tFreqs,  pval, binPval, enrchFactor,geneIds);
        	newRes.addMotifToHits(seq, hitsList);
        	
        }    	
        // The tabbed panel of this Amadeus run goes with the result so the result can show its
        // motif tab.
        newRes.setOutMotifPanel(outMotifPanel);
        resList.add(newRes);
        
        return true;
    }
    
    /**
     * Find and returns a list of motifs in the given result list.
     *
     * @param resList The list of amadeus results.
     * @return A list of unique motifs found in the input results.
     */    
    private String[] extractMotifNames(ArrayList<EnrichmentResult> resList){
        // Categories of all results are merged, so a motif found in several sets or organisms
        // appears once. The array order follows HashSet iteration, not the order of the results.
        Set<String> tmpRes = new HashSet<String>();
        Iterator<EnrichmentResult> iter = resList.iterator();
        String[] res;
        
        // do a union over all result sets
        while (iter.hasNext()){
            EnrichmentResult enr = iter.next();
            AbstractList<String> cats = enr.getCategories();
            tmpRes = CollectionUtil.getUnion(cats, tmpRes);
        }
        // convert to array so that the result will be usable by others
        res = new String[tmpRes.size()];
        Iterator<String> iter1 = tmpRes.iterator();
        int i = 0;
        String next;
        
        while (iter1.hasNext()){
            next = iter1.next();
            res[i++] = next;
        }
        return res;
    }	
    
    /**
     * Adds this operation's settings to the base info lines; the SEQS_TYPE lookup depends on
     * seqsType being 0 or 1.
     */
    public ArrayList getInfo(){
        ArrayList<String> res = super.getInfo();
        res.add("Known motifs DB: " + motifsFilePath);
        res.add("Motif length: " + motifLength);
        res.add("Sequences file: " + seqsFilePath);
        res.add("Sequence type: " + SEQS_TYPE[seqsType]);
        res.add("From position: " + fromPos);
        res.add("To position: " + toPos);
        return res;
    }
    
    /**
     * IO manager that routes Amadeus logging, score display and motif logos to Expander panels.
     * Its constructor creates its own Amadeus manager and tabbed panel, which doYourThing reads
     * through the getters. Each display method returns at once when m_isSilent is true.
     */
    public class AmadeusParamFileExpander extends AmadeusParamFile{
        private boolean m_isSilent = false;
        private OutputPanel m_outputPanel;
        private TabbedOutputPanel m_tabbedOutputPanel;
        private Amadeus m_manager;
        
        public AmadeusParamFileExpander(String paramsFileName) throws FileNotFoundException{
            super(paramsFileName);
            m_manager = new Amadeus();
            // The panel is built with a null first argument and bound to this manager's input
            // handler, which addMotifsTab later uses for organism names.
            m_tabbedOutputPanel = new TabbedOutputPanel(null, m_manager.getInputHandler());
            m_outputPanel = m_tabbedOutputPanel.getOutputPanel();
        }
        /**
         * @return the m_manager
         */
        public Amadeus getM_manager() {
            return m_manager;
        }
        
        /**
         * Posts to the Swing event thread with invokeLater, so a call from the Amadeus thread does
         * not wait for the panel; the message is copied into a final local for the anonymous
         * Runnable.
         */
        public void log(String message){
            if(m_isSilent) {return;}
            final String msg = message;
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    m_outputPanel.log(msg + "\n");
                }
            });
        }
        public TabbedOutputPanel  getM_tabbedOutputPanel(){
            return m_tabbedOutputPanel;
        }
        
        /**
         * On the event thread the panel is updated directly; otherwise invokeAndWait blocks the
         * caller until it is done. Update exceptions go to printError and are not passed on;
         * interruption and invocation errors are only printed.
         */
        public void displayMotifStandardScores(final int[] ranks, final double[] pVals){
            if(m_isSilent) {return;}
            if(javax.swing.SwingUtilities.isEventDispatchThread()){
                try{
                    m_tabbedOutputPanel.setMotifsStandardScores(ranks, pVals);
                }catch(Exception ex){
                    printError("Caught Exception: " + ex.getLocalizedMessage());
                    ex.printStackTrace();
                }
            }
            else{
                try {
                    SwingUtilities.invokeAndWait(new Runnable(){
                        public void run() {
                            try{
                                m_tabbedOutputPanel.setMotifsStandardScores(ranks, pVals);
                            }catch(Exception ex){
                                printError("Caught Exception: " + ex.getLocalizedMessage());
                                ex.printStackTrace();
                            }
                        }//run
                    });//InvokeAndWait
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        
        
        /**
         * Only final motifs get a tab; intermediate phases return without touching the panel.
         */
        public void displayMotifLogos(String title, PhaseInputOutput phaseOutput, KmersTable.LocationDistData[] locationDistData, GenesMultExpressionData[] expData, ScoreFunctionMgr scoreFuncMgr, boolean displayAllScores, boolean displayStandardScores, boolean areFinalMotifs){
            if(m_isSilent) {return;}
            if(!areFinalMotifs) {
                return;
            }
            else{
                try{
                    m_tabbedOutputPanel.addMotifsTab(title, phaseOutput, m_manager.getInputHandler().getOrgNames(), locationDistData, expData, scoreFuncMgr, displayAllScores, displayStandardScores, areFinalMotifs);
                }catch(Exception ex){
                    printError("Caught Exception: " + ex.getLocalizedMessage());
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Write the background set into file.
     * @param inFileName the file to which to write the background set.
     * @return true IFF succeeded writing the file.
     */
    protected boolean writeBgSet(String inFileName){
        // Writes one entry per line using toString, overwriting the file. An empty background set
        // gives an empty file and returns true; any exception sets errMsg and returns false.
        try{
            File res = new File(inFileName);
            
            FileWriter out = new FileWriter(res);
            
            bgSet.size();
            for(Iterator iter = bgSet.iterator(); iter.hasNext(); ){
                out.write(iter.next().toString() + "\n");
            }
            out.flush();
            out.close();
        }catch(Exception e){
            e.printStackTrace();
            errMsg = "Failed writing background set " + e.getMessage();
            return false;
        }
        return true;
    }
}
