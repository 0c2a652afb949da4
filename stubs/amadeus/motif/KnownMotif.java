package amadeus.motif;

/**
 * Stand-in for the motif finder's known motif: a matrix of the known-motifs file.
 */
public class KnownMotif {
	private final String m_id, m_name;
	private final Pwm m_pwm;

	public KnownMotif(String inId, String inName, Pwm inPwm) {
		m_id = inId;
		m_name = inName;
		m_pwm = inPwm;
	}

	public String getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	public Pwm getPwm() {
		return m_pwm;
	}
}
