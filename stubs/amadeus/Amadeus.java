package amadeus;

import amadeus.genesData.sequence.GenesSeqData;
import amadeus.hitlist.HitList;
import amadeus.ds.IntIterator;
import amadeus.hitlist.Hit;
import amadeus.io.AmadeusInputHandler;
import amadeus.io.IOManager;
import amadeus.kmersTable.KmersTable;
import amadeus.motif.KnownMotifsDB;
import amadeus.motif.Motif;
import amadeus.motif.Pwm;
import amadeus.phase.PhaseInputOutput;
import amadeus.score.AdvScoreMgr;
import amadeus.score.AdvScoreSugg;
import amadeus.score.MotifScoreFunctionMgr;
import amadeus.score.ScoreFunction;
import amadeus.score.ScoreInfo;
import amadeus.score.ScoreMgr;
import amadeus.score.ScoreSugg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the motif finder, an outside program that cannot be had here. It finds the motifs
 * over-represented in the target promoters against the background:
 * <ol>
 * <li>it reads the parameters and the promoters, background and target sets (AmadeusInputHandler);</li>
 * <li>in each organism, it counts for every k-mer of length motifLen the promoters holding it (KmersTable);</li>
 * <li>the k-mers of the first organism, by their hypergeometric p-value in the targets, seed the motifs: a
 * seed that is not part of a motif taken, nor overlaps one's k-mer shifted by a base, is put on the strand
 * where the targets hold it more, and gains the k-mers one base apart that lower its p-value (at most
 * maxMotifKmers); its PWM counts the bases of its target hits;</li>
 * <li>it scores each motif in every organism by the functions of MotifScoreFunctionMgr, the active ones
 * (scores) making its p-value, and keeps as many motifs as the last maxSuggs number says, of p-value at
 * most maxPval;</li>
 * <li>it finds the known motifs (transfacFile) like each one, and with nBootstrapSets random target sets it
 * ranks each motif's p-value among their best ones;</li>
 * <li>it reports the motifs through the IOManager: displayMotifLogos, then displayMotifStandardScores.</li>
 * </ol>
 */
public class Amadeus {
	/** The title of the final motifs' report. */
	public static final String FINAL_TITLE = "Motifs";

	private final AmadeusInputHandler m_input = new AmadeusInputHandler();
	private PhaseInputOutput m_lastOutput;
	private int m_k, m_minTarCover;

	public AmadeusInputHandler getInputHandler() {
		return m_input;
	}

	public int getNumOrganisms() {
		return m_input.getOrganismsNum();
	}

	public PhaseInputOutput getLastOutput() {
		return m_lastOutput;
	}

	public void activate(IOManager inIO) throws IOException {
		m_input.read(inIO);
		if (m_input.getDataType() != AmadeusInputHandler.DataType.TARGET_SET) {
			throw new IllegalArgumentException("Only target sets are analysed");
		}
		m_k = Integer.parseInt(inIO.getParam("motifLen"));
		m_minTarCover = Integer.parseInt(inIO.getParam("minTargetCoverage"));
		int maxKmers = Integer.parseInt(inIO.getParam("maxMotifKmers"));
		double maxPval = Double.parseDouble(inIO.getParam("maxPval"));
		String[] maxSuggs = inIO.getParam("maxSuggs").split(",");
		int maxMotifs = Integer.parseInt(maxSuggs[maxSuggs.length - 1].trim());
		int nOrgs = getNumOrganisms();
		KmersTable[] tables = new KmersTable[nOrgs];
		KmersTable.LocationDistData[] locData = new KmersTable.LocationDistData[nOrgs];
		for (int org = 0; org < nOrgs; org++) {
			tables[org] = readTable(org, "BOTH".equals(inIO.getParam("strand")),
					Integer.parseInt(inIO.getParam("nGcBins")), Integer.parseInt(inIO.getParam("nLenBins")));
			locData[org] = tables[org].getLocationDistData();
			inIO.log(m_input.getOrgNames()[org] + ": " + tables[org].numPromoters() + " promoters, "
					+ tables[org].numTargets() + " of them targets");
		}
		MotifScoreFunctionMgr funcMgr = new MotifScoreFunctionMgr();
		int nFuncs = funcMgr.getNumOfScores();
		boolean[] active = new boolean[nFuncs], set = null;
		for (String id : inIO.getParam("scores").split(",")) {
			active[Integer.parseInt(id.trim())] = true;
		}
		AdvScoreMgr scoreMgr = null;

		KmersTable table = tables[0];
		List<Integer> seeds = new ArrayList<Integer>();
		HashMap<Integer, Double> seedPvals = new HashMap<Integer, Double>();
		for (int key : table.keys()) {
			int[] cover = table.getCoverage(key);
			if (targets(table, cover) >= m_minTarCover) {
				seedPvals.put(key, pval(table, cover));
				seeds.add(key);
			}
		}
		seeds.sort((a, b) -> Double.compare(seedPvals.get(a), seedPvals.get(b)));
		ArrayList<Motif> motifs = new ArrayList<Motif>();
		ArrayList<AdvScoreSugg> scores = new ArrayList<AdvScoreSugg>();
		ArrayList<double[]> enrichFactors = new ArrayList<double[]>();
		for (int seed : seeds) {
			if (motifs.size() == maxMotifs || seedPvals.get(seed) > maxPval) {
				break;
			}
			if (redundant(seed, motifs)) {
				continue;
			}
			Set<Integer> codes = grow(table, orient(table, seed), maxKmers);
			ScoreSugg[] suggs = new ScoreSugg[nOrgs];
			double[] ef = new double[nOrgs];
			for (int org = 0; org < nOrgs; org++) {
				HitList hits = tables[org].findHits(codes);
				if (hits.getBgHits() == 0) {
					continue;
				}
				ScoreInfo[] infos = new ScoreInfo[nFuncs];
				for (int f = 0; f < nFuncs; f++) {
					infos[f] = funcMgr.getScoreFunc(f).score(tables[org], hits);
				}
				if (set == null) {
					set = new boolean[nFuncs];
					ScoreMgr[] mgrs = new ScoreMgr[nOrgs];
					for (int f = 0; f < nFuncs; f++) {
						set[f] = infos[f] != null;
						active[f] &= set[f];
					}
					Arrays.fill(mgrs, new ScoreMgr(funcMgr, set, active));
					scoreMgr = new AdvScoreMgr(mgrs);
				}
				suggs[org] = sugg(hits, infos, set, active);
				ef[org] = (hits.getTargetCoverage() / (double) tables[org].numTargets())
						/ (hits.getBgCoverage() / (double) tables[org].numPromoters());
			}
			AdvScoreSugg score = new AdvScoreSugg(suggs, scoreMgr);
			if (score.getPval() <= maxPval) {
				motifs.add(motif(table, codes, suggs[0].getHitList()));
				scores.add(score);
				enrichFactors.add(ef);
				inIO.log("Found " + motifs.get(motifs.size() - 1).getConsensus() + ", p-value " + score.getPval());
			}
		}

		Integer[] order = new Integer[motifs.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		Arrays.sort(order, (a, b) -> Double.compare(scores.get(a).getPval(), scores.get(b).getPval()));
		PhaseInputOutput out = new PhaseInputOutput();
		out.m_motifs = new Motif[order.length];
		out.m_scores = new AdvScoreSugg[order.length];
		out.m_enrichFactor = new double[order.length][];
		out.m_knownSimilarMotifs = new KnownMotifsDB.SimilarKnownMotif[order.length][];
		for (int i = 0; i < order.length; i++) {
			out.m_motifs[i] = motifs.get(order[i]);
			out.m_scores[i] = scores.get(order[i]);
			out.m_enrichFactor[i] = enrichFactors.get(order[i]);
		}
		try {
			KnownMotifsDB db = new KnownMotifsDB(inIO.getParam("transfacFile"));
			for (int i = 0; i < order.length; i++) {
				out.m_knownSimilarMotifs[i] = db.findSimilar(out.m_motifs[i].getPwm());
			}
		} catch (IOException e) {
			inIO.printError("Cannot read the known motifs: " + e.getMessage());
		}
		m_lastOutput = out;
		int nBootstraps = Integer.parseInt(inIO.getParam("nBootstrapSets"));
		inIO.displayMotifLogos(FINAL_TITLE, out, locData, null, funcMgr, true, nBootstraps > 0, true);
		if (nBootstraps > 0) {
			bootstrap(inIO, table, nBootstraps, out.m_scores);
		}
	}

	private KmersTable readTable(int inOrg, boolean inBothStrands, int inNGcBins, int inNLenBins) {
		GenesSeqData genes = m_input.getOrgPromNames(inOrg);
		byte[][] seqs = new byte[genes.size()][];
		boolean[] tar = new boolean[seqs.length];
		int[] shifts = new int[seqs.length];
		for (int p = 0; p < seqs.length; p++) {
			seqs[p] = (byte[]) m_input.getOrgPromSeq(inOrg).get(genes.getGeneName(p));
			tar[p] = m_input.getOrgTarSet(inOrg).contains(genes.getGeneName(p));
			shifts[p] = m_input.getAlignBySide() == 1 ? 0 : m_input.getMaxSeqLength() - seqs[p].length;
		}
		return new KmersTable(seqs, tar, shifts, m_k, inBothStrands, m_input.getNlocBins(), m_input.getBinSize(),
				inNGcBins, inNLenBins);
	}

	private static int targets(KmersTable inTable, int[] inCover) {
		int res = 0;
		for (int p : inCover) {
			res += inTable.isTarget(p) ? 1 : 0;
		}
		return res;
	}

	/**
	 * @return the hypergeometric p-value of the targets among the promoters holding a k-mer.
	 */
	private static double pval(KmersTable inTable, int[] inCover) {
		return ScoreFunction.hyperUpperTail(inTable.numPromoters(), inCover.length, inTable.numTargets(),
				targets(inTable, inCover));
	}

	/**
	 * @return whether the k-mer (either strand) is one of a motif's, or one of theirs shifted by a base.
	 */
	private boolean redundant(int inKey, List<Motif> inMotifs) {
		String[] seed = { KmersTable.decode(inKey, m_k), KmersTable.decode(KmersTable.revComp(inKey, m_k), m_k) };
		for (Motif motif : inMotifs) {
			for (java.util.Iterator iter = motif.iterator(); iter.hasNext();) {
				String kmer = (String) iter.next();
				for (String s : seed) {
					if (s.equals(kmer) || s.substring(1).equals(kmer.substring(0, m_k - 1))
							|| kmer.substring(1).equals(s.substring(0, m_k - 1))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * @return the k-mer's code on the strand where the targets hold it more.
	 */
	private int orient(KmersTable inTable, int inKey) {
		int plus = 0;
		for (IntIterator iter = inTable.findHits(Collections.singleton(inKey)).iterator(); iter.hasNext();) {
			int hit = iter.next();
			plus += Hit.getTarFlag(hit) == 0 ? 0 : Hit.getStrand(hit) == 0 ? 1 : -1;
		}
		return plus >= 0 ? inKey : KmersTable.revComp(inKey, m_k);
	}

	/**
	 * @return the seed's code with those of the k-mers one base apart that lower the p-value, tried
	 * from the best one.
	 */
	private Set<Integer> grow(KmersTable inTable, int inSeed, int inMaxKmers) {
		Set<Integer> res = new HashSet<Integer>(Collections.singleton(inSeed));
		List<Integer> kin = new ArrayList<Integer>();
		for (int i = 0; i < m_k; i++) {
			for (int b = 1; b < 4; b++) {
				kin.add(inSeed ^ (b << (2 * i)));
			}
		}
		kin.sort((a, b) -> Double.compare(pval(inTable, inTable.getCoverage(inTable.key(a))),
				pval(inTable, inTable.getCoverage(inTable.key(b)))));
		int[] cover = inTable.getCoverage(inTable.key(inSeed));
		double best = pval(inTable, cover);
		for (int code : kin) {
			int[] union = union(cover, inTable.getCoverage(inTable.key(code)));
			double p = pval(inTable, union);
			if (res.size() < inMaxKmers && p < best) {
				res.add(code);
				cover = union;
				best = p;
			}
		}
		return res;
	}

	private static int[] union(int[] inA, int[] inB) {
		int[] res = new int[inA.length + inB.length];
		int n = 0;
		for (int i = 0, j = 0; i < inA.length || j < inB.length;) {
			int next = j == inB.length || i < inA.length && inA[i] <= inB[j] ? inA[i] : inB[j];
			i += i < inA.length && inA[i] == next ? 1 : 0;
			j += j < inB.length && inB[j] == next ? 1 : 0;
			res[n++] = next;
		}
		return Arrays.copyOf(res, n);
	}

	/**
	 * @return the motif of the k-mers; its PWM holds the base frequencies of the target hits.
	 */
	private Motif motif(KmersTable inTable, Set<Integer> inCodes, HitList inHits) {
		double[][] counts = new double[m_k][4];
		int n = 0;
		for (IntIterator iter = inHits.iterator(); iter.hasNext();) {
			int hit = iter.next();
			if (Hit.getTarFlag(hit) == 1) {
				String site = inTable.getSite(hit);
				for (int i = 0; i < m_k; i++) {
					counts[i][KmersTable.encode(site.substring(i, i + 1))]++;
				}
				n++;
			}
		}
		StringBuilder consensus = new StringBuilder();
		for (double[] row : counts) {
			int top = 0;
			for (int b = 0; b < 4; b++) {
				row[b] /= n;
				top = row[b] > row[top] ? b : top;
			}
			consensus.append("ACGT".charAt(top));
		}
		List<String> kmers = new ArrayList<String>();
		for (int code : inCodes) {
			kmers.add(KmersTable.decode(code, m_k));
		}
		Collections.sort(kmers);
		return new Motif(consensus.toString(), new Pwm(counts), kmers);
	}

	/**
	 * @return the scores of the set functions, the p-value being the best active one's times their number.
	 */
	private static ScoreSugg sugg(HitList inHits, ScoreInfo[] inInfos, boolean[] inSet, boolean[] inActive) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		double best = 1;
		int nActive = 0;
		for (int f = 0; f < inInfos.length; f++) {
			if (inSet[f]) {
				ids.add(f);
			}
			if (inActive[f]) {
				best = Math.min(best, inInfos[f].getPvalue());
				nActive++;
			}
		}
		int[] funcIds = new int[ids.size()];
		ScoreInfo[] infos = new ScoreInfo[ids.size()];
		for (int i = 0; i < funcIds.length; i++) {
			funcIds[i] = ids.get(i);
			infos[i] = inInfos[funcIds[i]];
		}
		return new ScoreSugg(inHits, funcIds, infos, Math.min(1, best * nActive));
	}

	/**
	 * Ranks each motif's p-value among the best k-mer p-values of random target sets of the same
	 * size: rank 1 when none is as good; the fixed p-value is the rank over the number of sets plus one.
	 */
	private void bootstrap(IOManager inIO, KmersTable inTable, int inNSets, AdvScoreSugg[] inScores) {
		List<Integer> promoters = new ArrayList<Integer>();
		for (int p = 0; p < inTable.numPromoters(); p++) {
			promoters.add(p);
		}
		Random random = new Random(0);
		double[] best = new double[inNSets];
		for (int b = 0; b < inNSets; b++) {
			Collections.shuffle(promoters, random);
			Set<Integer> tars = new HashSet<Integer>(promoters.subList(0, inTable.numTargets()));
			best[b] = 1;
			for (int key : inTable.keys()) {
				int[] cover = inTable.getCoverage(key);
				int hit = 0;
				for (int p : cover) {
					hit += tars.contains(p) ? 1 : 0;
				}
				if (hit >= m_minTarCover) {
					best[b] = Math.min(best[b], ScoreFunction.hyperUpperTail(inTable.numPromoters(), cover.length,
							tars.size(), hit));
				}
			}
		}
		int[] ranks = new int[inScores.length];
		double[] pVals = new double[inScores.length];
		for (int i = 0; i < ranks.length; i++) {
			ranks[i] = 1;
			for (double p : best) {
				ranks[i] += p <= inScores[i].getPval() ? 1 : 0;
			}
			pVals[i] = ranks[i] / (inNSets + 1.0);
		}
		inIO.displayMotifStandardScores(ranks, pVals);
	}
}
