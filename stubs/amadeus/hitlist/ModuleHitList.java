package amadeus.hitlist;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Stand-in for the motif finder's hit list of a motif module, made of the hit lists of its motifs.
 * The stand-in analyses no modules, so it makes none of these.
 */
public class ModuleHitList extends HitList {
	private final HitList[] m_hitLists;

	public ModuleHitList(int[] inHits, int[] inLocShifts, HitList[] inHitLists) {
		super(inHits, inLocShifts);
		m_hitLists = inHitLists;
	}

	public Iterator<HitList> hitListsIterator() {
		return Arrays.asList(m_hitLists).iterator();
	}
}
