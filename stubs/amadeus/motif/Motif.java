package amadeus.motif;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the motif finder's motif: the k-mers it is made of, its PWM and consensus.
 */
public class Motif {
	private final String m_consensus;
	private final Pwm m_pwm;
	private final List<String> m_kmers;

	public Motif(String inConsensus, Pwm inPwm, List<String> inKmers) {
		m_consensus = inConsensus;
		m_pwm = inPwm;
		m_kmers = inKmers;
	}

	public String getConsensus() {
		return m_consensus;
	}

	public Pwm getPwm() {
		return m_pwm;
	}

	public int getMotifLength() {
		return m_pwm.getMatrix().length;
	}

	/**
	 * @return false: the finder found every motif itself.
	 */
	public boolean isUserMotif() {
		return false;
	}

	public int numKmers() {
		return m_kmers.size();
	}

	/**
	 * @return the k-mers, as Strings.
	 */
	public Iterator iterator() {
		return m_kmers.iterator();
	}
}
