package edu.tau.compbio.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Hashtable;

import edu.tau.compbio.ds.Sequence;

/**
 * Reads promoter sequences from a FASTA file: each header line holds the gene id and then its
 * symbol, and the bases follow on one or more lines. Every sequence ends at the same position
 * relative to the transcription start, so a shorter one covers less upstream. Lower-case bases
 * mark coding regions.
 */
public class PrimaSeqFileReader {
	private final int seqEnd;
	private final Hashtable<String, String> seqs = new Hashtable<String, String>();
	private final Hashtable<String, String> symbols = new Hashtable<String, String>();

	/**
	 * @param inSeqEnd the position of the last base of each sequence.
	 */
	public PrimaSeqFileReader(String inPath, int inSeqEnd) throws IOException {
		seqEnd = inSeqEnd;
		BufferedReader reader = new BufferedReader(new FileReader(inPath));
		try {
			String line, id = null;
			StringBuilder seq = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith(">")) {
					if (id != null) {
						seqs.put(id, seq.toString());
					}
					String[] head = line.substring(1).trim().split("\\s+");
					id = head[0];
					if (head.length > 1) {
						symbols.put(id, head[1]);
					}
					seq.setLength(0);
				} else {
					seq.append(line);
				}
			}
			if (id != null) {
				seqs.put(id, seq.toString());
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * @return for each of the genes that has a sequence, its bases from inStart to inEnd; the
	 * positions the file does not cover are N.
	 */
	public Hashtable<String, Sequence> getSeqs(AbstractList<String> inGeneIds, int inStart, int inEnd) {
		Hashtable<String, Sequence> res = new Hashtable<String, Sequence>();
		for (String id : inGeneIds) {
			String seq = seqs.get(id);
			if (seq == null) {
				continue;
			}
			char[] bases = new char[inEnd - inStart + 1];
			Arrays.fill(bases, 'N');
			int seqStart = seqEnd - seq.length() + 1;
			for (int pos = Math.max(inStart, seqStart); pos <= Math.min(inEnd, seqEnd); pos++) {
				bases[pos - inStart] = seq.charAt(pos - seqStart);
			}
			res.put(id, new Sequence(bases));
		}
		return res;
	}

	/**
	 * @return the gene's symbol, or null.
	 */
	public String getSymbol(String inGeneId) {
		return symbols.get(inGeneId);
	}
}
