package expander.gui.amadeus.output;

import amadeus.genesData.sequence.GenesSeqData;
import amadeus.hitlist.Hit;
import amadeus.io.AmadeusInputHandler;
import amadeus.io.DbgLevel;
import amadeus.io.LogFileManager;
import amadeus.motif.Motif;
import amadeus.score.AdvScoreSugg;
import amadeus.score.CwmEnrichmentScore;
import amadeus.score.ModuleMultExprScoreFuncEnum;
import amadeus.score.MultExprScoreFuncEnum;
import amadeus.score.ScoreSugg;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * This class holds functions for exporting the current Amadeus output for external use.
 */
public class ExportFuncs
{
	/**
	 * Exports the hitsets for the given motifs into a tab-delimited text file. For each motif hitset (discovered in some organism) one line
	 * is written per gene, holding the source gene identifier (as given in the original input genes file), the motif index, the gene LLid,
	 * gene-symbol, chromosome name, target/bg indication, and the locations of the hits in that gene.
	 * 
	 * @param scores AdvScoreSugg array for the different motifs as generated for the given organism.
	 * @param motifs the actual motifs
	 * @param motifToHits Hashtable mapping a string representation of a motif to the ArrayList of its hits
	 * @param orgIdx the organism discovery index for which to export the given motifs scores and targets.
	 * @param amadeusInput the current main source of Amadeus input parameters.
	 * @param modulesMode true if we are currently in modules mode (data is different in this case)
	 * @param tarFilename the name of the file into which to write the hitset information.
	 */
	public static void exportTargetsToFile(AdvScoreSugg[] scores, Motif[] motifs, Hashtable<String, ArrayList<Integer>> motifToHits,
										   int orgIdx, AmadeusInputHandler amadeusInput, boolean modulesMode, String tarFilename)
	{
		// A null score array or file name only logs at level 0 and returns, so no file is written.
		if (scores == null)
		{
			LogFileManager.getLogFile().write("ExportFuncs", "exportTargetsToFile", "Error getting motif scores (null)",
	    			   			              new DbgLevel(0));
			return;
		}
		
		if (tarFilename == null)
		{
			LogFileManager.getLogFile().write("ExportFuncs", "exportTargetsToFile", "No filename specified",
	    			   			              new DbgLevel(0));
			return;
		}
		
		File tarFile = new File(tarFilename);
		// This is only logged; writing still goes ahead, and any failure to open the file is
		// reported by the IOException handler below.
		if (tarFile.exists() && !tarFile.canWrite())
		{
			LogFileManager.getLogFile().write("ExportFuncs", "exportTargetsToFile", 
											  "Cannot write to file "+tarFile.getAbsolutePath(),
	    			   			              new DbgLevel(0));
		}
		
		try (BufferedWriter output = new BufferedWriter(new FileWriter(tarFile)))
		{
			// For MULT_EXPR input the Target/Bg column comes from the CWM cluster gene set rather
			// than from each hit's target flag.
			boolean tarFromCwmCluster = amadeusInput.getDataType().equals(AmadeusInputHandler.DataType.MULT_EXPR);
			GenesSeqData genesData = amadeusInput.getOrgPromNames(orgIdx); 
			
			for (int i=0; i<scores.length; i++)
			{
				if (scores[i] != null && scores[i].getScoreSugg(orgIdx) != null)
				{
					ScoreSugg sugg = scores[i].getScoreSugg(orgIdx);
					Set<Integer> cwmClusterHitList = null;
					
					if (tarFromCwmCluster)
					{
						CwmEnrichmentScore.Info cwmInfo=null;
						// Modules mode looks up the CWM info with a different score-function enum,
						// using its ordinal as the function id.
						if (modulesMode)
							cwmInfo = (CwmEnrichmentScore.Info)sugg.getScoreInfoByFuncId(ModuleMultExprScoreFuncEnum.Cwm_Enrichment.ordinal());
						else
							cwmInfo = (CwmEnrichmentScore.Info)sugg.getScoreInfoByFuncId(MultExprScoreFuncEnum.Cwm_Enrichment.ordinal());
						// With no CWM info the list stays null, and the column falls back to the
						// hit's own target flag.
						cwmClusterHitList = cwmInfo!=null ? cwmInfo.getClusterHitListGenes() : null;
					}
					
					String cons = motifs[i].getConsensus();
					// Hits are found by consensus string, and motifs[i] must line up with
					// scores[i]. A motif with no entry writes nothing.
					ArrayList<Integer> hitList = motifToHits.get(cons);
					
					if (hitList != null)
					{
						Iterator hitsIter = hitList.iterator();
						// One output line per gene relies on a gene's hits being consecutive in
						// the list. -1 means no gene line is open yet.
						int prevGeneIdx = -1;
						while(hitsIter.hasNext())
						{
							int hit = (Integer)hitsIter.next();
							int currGeneIdx = Hit.getPromoterIdx(hit);
							
							if (currGeneIdx != prevGeneIdx)
							{
								// End the previous gene's line (CRLF) before starting the next
								// one.
								if (prevGeneIdx != -1)
								{
									output.write("\r\n");
									output.flush();
								}
								
								prevGeneIdx = currGeneIdx;
								String geneName = genesData.getGeneName(currGeneIdx);
								String geneLlid = genesData.getGeneLlid(currGeneIdx);
								// Empty fields become "-" so the tab-separated columns always stay
								// aligned.
								if (geneLlid==null || geneLlid.length()==0)
									geneLlid="-";
								String geneSymbol = genesData.getGeneSymbol(currGeneIdx);
								if (geneSymbol==null || geneSymbol.length()==0)
									geneSymbol="-";
								String geneChrom = genesData.getChromName(genesData.getGeneChromosome(currGeneIdx));
								if (geneChrom==null || geneChrom.length()==0)
									geneChrom = "-";
								String bgTarFlag;
								
								if (cwmClusterHitList==null)
									bgTarFlag = Hit.getTarFlag(hit)==1 ? "Target" : "Bg";
								else
									bgTarFlag = cwmClusterHitList.contains(Integer.valueOf(currGeneIdx)) ? "Cluster" : "Bg";
								
								// The motif index is written 1-based.
								Object[] strs = {geneName,Integer.toString(i+1), geneLlid,
												 geneSymbol,geneChrom, bgTarFlag};
								output.write(String.format("%s\t%s\t%s\t%s\t%s\t%s",strs));
							}
							
							// Locations are shifted by the input start position. With fromPos
							// -1000 and a hit location of 250, "-750" is written.
							String loc = Integer.toString(amadeusInput.getFromPos()+Hit.getLocation(hit));
							// Strand 0 is written as "+", any other value as "-".
							String strand = Hit.getStrand(hit)==0 ? "+" : "-";
							Object[] strs = {loc,strand};
							output.write(String.format("\t%s(%s)",strs));
						}
						
						// Close the last gene's line. This is skipped when the hit list is empty.
						if (prevGeneIdx != -1)
						{
							output.write("\r\n");
							output.flush();
						}
					}
				}
			}
			
			output.close();
		}
		catch(IOException ex)
		{
			LogFileManager.getLogFile().write("ExportFuncs", "exportTargetsToFile", 
											  "Error writing motifs target-sets to file "+tarFile.getAbsolutePath()+": "+
											  ex.getMessage(),
	    			   			              new DbgLevel(0));
		}
	}
	
}
