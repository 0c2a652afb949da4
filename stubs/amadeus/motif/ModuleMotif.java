package amadeus.motif;

/**
 * Stand-in for the motif finder's motif module: motifs found together, by their ids among the
 * single motifs. The stand-in analyses no modules, so it makes none of these.
 */
public class ModuleMotif extends Motif {
	private final Motif[] m_children;
	private final int[] m_childIds;

	public ModuleMotif(Motif[] inChildren, int[] inChildIds) {
		super(inChildren[0].getConsensus(), inChildren[0].getPwm(), java.util.Collections.<String>emptyList());
		m_children = inChildren;
		m_childIds = inChildIds;
	}

	public int getModuleSize() {
		return m_children.length;
	}

	public Motif getChildMotif(int inIdx) {
		return m_children[inIdx];
	}

	public int getChildMotifId(int inIdx) {
		return m_childIds[inIdx];
	}
}
