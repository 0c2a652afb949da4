package amadeus.genesData.sequence;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Stand-in for the motif finder's list of an organism's promoters, addressed by promoter index.
 * A promoter's name is the gene id its sequence is given under, which is also its Entrez id; the
 * symbol and the chromosome come from the rest of the sequence's header line when it has them.
 */
public class GenesSeqData {
	private final ArrayList<String> m_names = new ArrayList<String>();
	private final ArrayList<String> m_symbols = new ArrayList<String>();
	private final ArrayList<Integer> m_chroms = new ArrayList<Integer>();
	private final ArrayList<String> m_chromNames = new ArrayList<String>();
	private final Hashtable<String, Integer> m_nameToIdx = new Hashtable<String, Integer>();

	/**
	 * @param inDesc the header line after the name: the symbol, then the chromosome; either may be missing.
	 */
	public void addGene(String inName, String inDesc) {
		String[] toks = inDesc.trim().split("\\s+");
		m_nameToIdx.put(inName, m_names.size());
		m_names.add(inName);
		m_symbols.add(toks[0]);
		int chrom = -1;
		if (toks.length > 1) {
			chrom = m_chromNames.indexOf(toks[1]);
			if (chrom < 0) {
				chrom = m_chromNames.size();
				m_chromNames.add(toks[1]);
			}
		}
		m_chroms.add(chrom);
	}

	public int size() {
		return m_names.size();
	}

	public String getGeneName(int inIdx) {
		return m_names.get(inIdx);
	}

	public String getGeneLlid(int inIdx) {
		return m_names.get(inIdx);
	}

	public String getGeneSymbol(int inIdx) {
		return m_symbols.get(inIdx);
	}

	/**
	 * @return the chromosome's index, -1 when not known.
	 */
	public int getGeneChromosome(int inIdx) {
		return m_chroms.get(inIdx);
	}

	/**
	 * @return the chromosome's name, "" when not known.
	 */
	public String getChromName(int inChrom) {
		return inChrom < 0 ? "" : m_chromNames.get(inChrom);
	}

	/**
	 * @return the name followed by the symbol, when there is one.
	 */
	public String getGeneFullName(String inName) {
		String symbol = m_symbols.get(m_nameToIdx.get(inName));
		return symbol.isEmpty() ? inName : inName + " " + symbol;
	}
}
