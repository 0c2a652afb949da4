package amadeus.score;

/**
 * Stand-in for the motif finder's score functions of target-set runs, in the order of
 * MotifScoreFunctionMgr: the ordinal is the function id.
 */
public enum BgTarScoreFuncEnum {
	Hypergeometric(BgTarScoreFuncGroupEnum.Enrichment, "Hypergeometric", "HG"),
	Binned_Hypergeometric(BgTarScoreFuncGroupEnum.Enrichment, "Binned hypergeometric", "Binned HG"),
	Strand_Bias(BgTarScoreFuncGroupEnum.Localization, "Strand bias", "Strand"),
	Chrom_Pref(BgTarScoreFuncGroupEnum.Localization, "Chromosomal preference", "Chrom pref."),
	Location(BgTarScoreFuncGroupEnum.Localization, "Location preference", "Location");

	private final BgTarScoreFuncGroupEnum m_group;
	final String m_name, m_shortName;

	BgTarScoreFuncEnum(BgTarScoreFuncGroupEnum inGroup, String inName, String inShortName) {
		m_group = inGroup;
		m_name = inName;
		m_shortName = inShortName;
	}

	public BgTarScoreFuncGroupEnum getGroup() {
		return m_group;
	}
}
