package edu.tau.compbio.chipseq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import expander.ds.OrganismInfo.OrgID;

/**
 * Helpers of the ChIP-seq jobs: the chromosomes of each organism and the check of numeric text.
 */
public class chipSeqUtils {
	/**
	 * Each organism's chromosomes in OrgID order, by their names in the genome files less "chr".
	 * A peak's chromosome number is its position here, from 1.
	 */
	private static final String[] CHROMOSOMES = { "", numbered(22) + "X Y M", numbered(19) + "X Y M",
			numbered(20) + "X Y M", "2L 2R 3L 3R 4 X Y M", "I II III IV V X M",
			"I II III IV V VI VII VIII IX X XI XII XIII XIV XV XVI M", numbered(25) + "M", numbered(28) + "W Z M" };

	private static String numbered(int inCount) {
		StringBuilder res = new StringBuilder();
		for (int i = 1; i <= inCount; i++) {
			res.append(i).append(' ');
		}
		return res.toString();
	}

	/**
	 * @return the organism's chromosome names, numbered from 1; none for an unknown organism.
	 */
	public static List<String> getChromosomes(OrgID inOrgID) {
		String names = CHROMOSOMES[inOrgID.ordinal()];
		return names.isEmpty() ? new ArrayList<String>() : Arrays.asList(names.split(" "));
	}

	public static int numOfChromosomesByTaxon(OrgID inOrgID) {
		return getChromosomes(inOrgID).size();
	}

	public static boolean isNumeric(String inText) {
		try {
			Double.parseDouble(inText);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
