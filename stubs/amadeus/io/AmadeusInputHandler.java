package amadeus.io;

import amadeus.genesData.expression.GenesExpressionData;
import amadeus.genesData.expression.GenesMultExpressionData;
import amadeus.genesData.sequence.GenesSeqData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the motif finder's input: per organism its promoters (prFiles, FASTA with the gene
 * id first on the header line), its background set (bgFiles) and target set (tsFiles). A set file
 * is either a list of gene ids, one a line, or FASTA sequences; sequences given there join the
 * promoters. The analysed promoters are those of the background and target sets that have a
 * sequence, in the order the sequences are given. Each sequence is aligned by its end at toPos
 * (alignBySide 0) or by its start at fromPos (1) and cut to the analysed range, and at most
 * maxSeqLen long.
 */
public class AmadeusInputHandler {
	/** The kinds of data the finder analyses; the params' dataType is the index. */
	public enum DataType {
		TARGET_SET, EXPR_OR_CHIP, MULT_EXPR, PBM_DATA
	}

	private DataType m_dataType = DataType.TARGET_SET;
	private String[] m_orgNames = new String[0];
	private GenesSeqData[] m_proms;
	private HashSet<String>[] m_tarSets;
	private Hashtable<String, byte[]>[] m_promSeqs;
	private int m_fromPos, m_toPos, m_alignBySide, m_maxSeqLen, m_nBins, m_seqType;

	/**
	 * Reads the parameters and the files they name.
	 */
	public void read(IOManager inParams) throws IOException {
		m_dataType = DataType.values()[Integer.parseInt(inParams.getParam("dataType"))];
		m_seqType = Integer.parseInt(inParams.getParam("seqType"));
		m_fromPos = Integer.parseInt(inParams.getParam("fromPos"));
		m_toPos = Integer.parseInt(inParams.getParam("toPos"));
		m_alignBySide = Integer.parseInt(inParams.getParam("alignBySide"));
		m_maxSeqLen = Math.min(Integer.parseInt(inParams.getParam("maxSeqLen")), m_toPos - m_fromPos + 1);
		m_nBins = Integer.parseInt(inParams.getParam("nBins"));
		m_orgNames = inParams.getParam("organisms").split(",");
		int nOrgs = m_orgNames.length;
		m_proms = new GenesSeqData[nOrgs];
		m_tarSets = new HashSet[nOrgs];
		m_promSeqs = new Hashtable[nOrgs];
		for (int org = 0; org < nOrgs; org++) {
			LinkedHashMap<String, String[]> seqs = new LinkedHashMap<String, String[]>();
			readFasta(fileOf(inParams, "prFiles", org), seqs);
			Set<String> bgSet = readSet(fileOf(inParams, "bgFiles", org), seqs);
			m_tarSets[org] = new HashSet<String>(readSet(fileOf(inParams, "tsFiles", org), seqs));
			m_tarSets[org].retainAll(seqs.keySet());
			m_proms[org] = new GenesSeqData();
			m_promSeqs[org] = new Hashtable<String, byte[]>();
			for (Map.Entry<String, String[]> e : seqs.entrySet()) {
				if (bgSet.contains(e.getKey()) || m_tarSets[org].contains(e.getKey())) {
					m_proms[org].addGene(e.getKey(), e.getValue()[0]);
					m_promSeqs[org].put(e.getKey(), cut(e.getValue()[1]));
				}
			}
		}
	}

	private static String fileOf(IOManager inParams, String inKey, int inOrg) {
		String[] files = inParams.getParam(inKey).split(",");
		return files[Math.min(inOrg, files.length - 1)].trim();
	}

	private byte[] cut(String inSeq) {
		int len = Math.min(inSeq.length(), m_maxSeqLen);
		int from = m_alignBySide == 1 ? 0 : inSeq.length() - len;
		return inSeq.substring(from, from + len).toUpperCase().getBytes();
	}

	/**
	 * Adds each sequence of a FASTA file under the first word of its header, with the rest of the
	 * header.
	 * @return the names read.
	 */
	private static Set<String> readFasta(String inPath, Map<String, String[]> ioSeqs) throws IOException {
		Set<String> res = new HashSet<String>();
		BufferedReader in = new BufferedReader(new FileReader(inPath));
		String line, name = null, desc = null;
		StringBuilder seq = new StringBuilder();
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.startsWith(">")) {
				if (name != null) {
					ioSeqs.put(name, new String[] { desc, seq.toString() });
				}
				String[] head = line.substring(1).trim().split("\\s+", 2);
				name = head[0];
				desc = head.length > 1 ? head[1] : "";
				seq.setLength(0);
				res.add(name);
			} else {
				seq.append(line);
			}
		}
		if (name != null) {
			ioSeqs.put(name, new String[] { desc, seq.toString() });
		}
		in.close();
		return res;
	}

	/**
	 * Reads a set file: FASTA sequences, which join ioSeqs, or gene ids, the first word of each line.
	 */
	private static Set<String> readSet(String inPath, Map<String, String[]> ioSeqs) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(inPath));
		Set<String> res = new HashSet<String>();
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.startsWith(">")) {
				in.close();
				return readFasta(inPath, ioSeqs);
			}
			if (!line.isEmpty()) {
				res.add(line.split("\\s+")[0]);
			}
		}
		in.close();
		return res;
	}

	public DataType getDataType() {
		return m_dataType;
	}

	public int getOrganismsNum() {
		return m_orgNames.length;
	}

	public String[] getOrgNames() {
		return m_orgNames;
	}

	public GenesSeqData getOrgPromNames(int inOrg) {
		return m_proms[inOrg];
	}

	/**
	 * @return the names of the target promoters.
	 */
	public Set<String> getOrgTarSet(int inOrg) {
		return m_tarSets[inOrg];
	}

	/**
	 * @return each promoter's analysed sequence by its name.
	 */
	public Hashtable getOrgPromSeq(int inOrg) {
		return m_promSeqs[inOrg];
	}

	public int getFromPos() {
		return m_fromPos;
	}

	public int getToPos() {
		return m_toPos;
	}

	public int getAlignBySide() {
		return m_alignBySide;
	}

	/**
	 * @return the length of the analysed range, or maxSeqLen when that is shorter.
	 */
	public int getMaxSeqLength() {
		return m_maxSeqLen;
	}

	public int getNlocBins() {
		return m_nBins;
	}

	/**
	 * @return the length of a location bin: the analysed range split into nBins.
	 */
	public double getBinSize() {
		return m_maxSeqLen / (double) m_nBins;
	}

	/**
	 * @return what position 0 is: the transcription start of promoters, the stop codon of 3' UTRs.
	 */
	public String getAlignFieldName() {
		return m_seqType == 0 ? "TSS" : "stop codon";
	}

	/**
	 * Target-set runs read no expression data.
	 * @return null
	 */
	public GenesMultExpressionData getGenesMulExpData(int inOrg) {
		return null;
	}

	/**
	 * Target-set runs read no expression data.
	 * @return null
	 */
	public GenesExpressionData getGenesExpData(int inOrg) {
		return null;
	}
}
