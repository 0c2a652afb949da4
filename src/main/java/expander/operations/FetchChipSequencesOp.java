/*
 * Selects ChIP-Seq peaks by one of three filters and builds, for each kept peak, a target interval
 * plus two background intervals of equal width on either side. The intervals are grouped into one
 * TreeMap per chromosome, keyed by start position. Each chromosome's map is then passed to a
 * 2bit-to-FASTA converter, which writes to the sequence, target and background files named at
 * construction. doYourThing reads the ChIP-Seq solution from the store, optionally sorts its peak
 * list in place, fills and sorts the maps, then converts chromosomes in index order.
 */
package expander.operations;

import edu.tau.compbio.chipseq.chipSeqUtils;
import edu.tau.compbio.chipseq.convertTwoBitToFa;
import edu.tau.compbio.ds.ChipSeqPeakData;
import edu.tau.compbio.io.IOMgr;

import expander.ds.ChipSeqData;
import expander.ds.FetchChipSeqSol;
import expander.ds.MainData;
import expander.util.ConstStrs;
import expander.util.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class FetchChipSequencesOp extends ExpanderOp {
	/**
	 * Applies only when isByPeakWidth is set; wider peaks are trimmed around their midpoint to
	 * this width.
	 */
	private final static int MAX_SEQ_WIDTH = 1000;
	private int seqLength;
	private int bpJump;
	private boolean useMask;
	private String desFolder;
	private boolean useMinScore;
	private double minScore;
	private int topNumOfPeaks;
	private String seqFile;
	private String targetFile;
	private String bgFile;
	private double maxQval;
	private boolean useMaxQval;
	private String chosenFileName;
	private boolean isByPeakWidth;
	
	
	public FetchChipSequencesOp(MainData inStore, String inChosenFileName, String seqFile, String targetFile, String bgFile, 
			int seqLength, int  bpJump, double minScore, int topNumOfPeaks, boolean useMask, boolean useMinScore, 
			double maxQval, boolean useMaxQval, boolean inUseSeparateThread,boolean isByPeakWidth) {

		super(inStore,inUseSeparateThread);
		this.bpJump = bpJump;
		this.seqLength = seqLength;
		this.useMask = useMask;
		this.isByPeakWidth=isByPeakWidth;
		this.seqFile=seqFile;
		this.targetFile=targetFile;
		this.bgFile=bgFile;
		this.topNumOfPeaks = topNumOfPeaks;
		this.minScore = minScore;
		this.useMinScore = useMinScore;
		this.maxQval = maxQval;
		this.useMaxQval = useMaxQval;
		this.chosenFileName = inChosenFileName;
	}
	
	
	public void deleteIfExists(File file) {
		if (file.exists()) {
			file.delete();
		}
	}
	
	public boolean doYourThing() {
		ChipSeqData chipSeq = (ChipSeqData)store.getSolution(ConstStrs.NO_STUDY_ASSOC, Constants.CHIP_SEQ_SOL);
		
        try {
        	int numOfChrs;
        	
			numOfChrs = chipSeqUtils.numOfChromosomesByTaxon(store.getOrgInfo().getOrgID());
			chipSeq.getOrgName();
			String refGenome = chipSeq.getRefGenome();
			String bitFolder = "";
			if (!useMask)
				bitFolder = refGenome + "/2bit/";
			else 
				bitFolder = refGenome + "/2bitMask/";
			setMemTrace(memTrace);
			
			List<TreeMap<Integer, List<Object[]>>> seqListMap = new ArrayList<TreeMap<Integer, List<Object[]>>>();
			
			for(int i=0;i<numOfChrs;i++)
				seqListMap.add(i, new TreeMap<Integer, List<Object[]>>());
			

			int peakNum = 1;
			
			
			if (chipSeq.isAddScore()) {
				if (!chipSeq.isGff()) {
					// Sorts by score, highest first, so that the top-N cutoff below keeps the
					// highest-scoring peaks.
					Collections.sort(chipSeq.getChipSeqPeaks().getChipList() , new Comparator<ChipSeqPeakData>() {
						public int compare(ChipSeqPeakData first, ChipSeqPeakData second) {
							if(first.getScore() == second.getScore() ) 
								return 0;
							else if(first.getScore() < second.getScore())
								return 1;
							else
								return -1;
						}
					});
				}
				else {
					// For GFF input the order is reversed, lowest score first.
					Collections.sort(chipSeq.getChipSeqPeaks().getChipList() , new Comparator<ChipSeqPeakData>() {
						public int compare(ChipSeqPeakData first, ChipSeqPeakData second) {
							if(first.getScore() == second.getScore() ) 
								return 0;
							else if(first.getScore() > second.getScore())
								return 1;
							else
								return -1;
						}
					});
				}
			}
			
			Iterator<ChipSeqPeakData> itrPeak =	chipSeq.getChipSeqPeaks().getChipList().iterator();
			
			// insert all data into a 2d tree. each chromosome is represented by a single entry
			while (itrPeak.hasNext()) {
				ChipSeqPeakData peak = itrPeak.next();
				
				// The filters are exclusive: min score wins over max q-value, and topNumOfPeaks is
				// used only when neither is on. Because peakNum counts only kept peaks, the break
				// fires after exactly topNumOfPeaks peaks.
				if (useMinScore) {
					if (peak.getScore() < minScore)
						continue;
				}
				else if (useMaxQval) {
					if (peak.getScore() > maxQval)
						continue;
				}
				else {
					if (peakNum > topNumOfPeaks)
						break;
				}
				
				// Chromosome numbers are 1-based and must lie in 1..numOfChrs to index the list
				// built above.
				TreeMap<Integer, List<Object[]>> tree = seqListMap.get(peak.getChrNum() - 1);

				int startPos = peak.getChrStart();
				int stopPos = peak.getChrEnd();
				
				// Example: start 1000, end 1400 gives middle 1200. With seqLength 500 the target
				// becomes 950..1450; by peak width it stays 1000..1400 (width 401); a width of
				// 1501 is cut to 1000, giving 700..1700.
				int middle = (startPos + stopPos) / 2;
				
				int peakWidth = seqLength;
				
				if(isByPeakWidth)
					peakWidth=stopPos-startPos + 1;
				
				if(!isByPeakWidth) {
					startPos = middle - peakWidth/2;
					stopPos = middle + peakWidth/2;
				} else if(peakWidth>MAX_SEQ_WIDTH) {
					// restric peak length to MAX_SEQ_WIDTH
					peakWidth=MAX_SEQ_WIDTH;
					startPos = middle - peakWidth/2;
					stopPos = middle + peakWidth/2;
				}
				
				// The first background ends at middle - bpJump and the second starts at middle +
				// bpJump, each peakWidth long. Example: middle 5000, bpJump 2000, width 500 gives
				// 2500..3000 and 7000..7500.
				int firstBGstartPos = middle - bpJump - peakWidth;
				int secondBGstartPos = middle + bpJump;
				
				if(!tree.containsKey(startPos)) 
					tree.put(startPos, new ArrayList<Object[]>() );
				
				if(!tree.containsKey(firstBGstartPos)) 
					tree.put(firstBGstartPos, new ArrayList<Object[]>() );
				
				if(!tree.containsKey(secondBGstartPos)) 
					tree.put(secondBGstartPos, new ArrayList<Object[]>() );
				
				// Each entry holds {end, label}. The label prefix is 0 for target, 1 and 2 for the
				// backgrounds, followed by the peak number. The post-increment on the last add
				// gives all three labels the same number.
				tree.get(startPos).add(new Object[]{stopPos,"0_"+Integer.toString(peakNum)});
			
				tree.get(firstBGstartPos).add(new Object[]{firstBGstartPos+peakWidth,"1_"+Integer.toString(peakNum)});
				tree.get(secondBGstartPos).add(new Object[]{secondBGstartPos+peakWidth,"2_"+Integer.toString(peakNum++)});
				
			}
			
			// sort all the sequences for each chromosome
			for(int i=0;i<seqListMap.size();i++) {
				TreeMap<Integer, List<Object[]>> tree = seqListMap.get(i);
				if(!tree.isEmpty()) {
					
					// Keys are already ascending, so sorting each key's entries by end leaves
					// intervals ordered by start, then end.
					for(int key:tree.keySet())
						 Collections.sort(tree.get(key), new Comparator<Object[]> () {
						public int compare(Object[] o1, Object[] o2) {
							return ((Integer)o1[0]).compareTo((Integer)o2[0]);
						}
					});
				}
			}
			
			// Opening with append false truncates any existing output files.
			BufferedWriter dout = new BufferedWriter(new FileWriter(seqFile, false));
			BufferedWriter tout = new BufferedWriter(new FileWriter(targetFile, false));
			BufferedWriter bout = new BufferedWriter(new FileWriter(bgFile, false));
			
			convertTwoBitToFa bitToFa = new convertTwoBitToFa();
			
			List<String> chrNames = chipSeq.getChrNames();
			
			try {
				for(int i=0;i<seqListMap.size();i++) {
					 TreeMap<Integer, List<Object[]>> tree = seqListMap.get(i);
					 if(!tree.isEmpty()) {
						 // Names come from chrNames at the same index, so that list must follow
						 // chromosome number minus one.
						 String chr = "chr"+chrNames.get(i);
						 bitToFa.convert(bitFolder+chr+".2bit", tree, dout, tout, bout);
					}
				}
			} finally {
				// Closes all three writers even when conversion throws.
				dout.close(); bout.close(); tout.close();
			}
			
		} catch (IOException e1) {
			e1.printStackTrace();
			errMsg = "Failed to fetch sequences: " + e1.getMessage();
			return false;
		}
        
        IOMgr input = new IOMgr();
        ArrayList<String> res = new ArrayList<String>();
        
        
		// The solution carries only the chosen file name and an empty info list; the fetched
		// sequences exist only in the written files.
		sol = new FetchChipSeqSol(0, chosenFileName,
				res, input);
		((FetchChipSeqSol)sol).setOpInfo(res);
        return true;
	}

	@Override
	public String getName() {
		return "Fetch ChIP-Seq sequences";
	}

}
