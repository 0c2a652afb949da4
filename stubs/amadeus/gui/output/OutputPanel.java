package amadeus.gui.output;

import amadeus.gui.AmadeusGui;

import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Stand-in for the motif finder's output panel: the log of a run.
 */
public class OutputPanel extends JScrollPane {
	private final JTextArea m_text = new JTextArea(20, 70);

	public OutputPanel() {
		m_text.setEditable(false);
		m_text.setFont(new Font(AmadeusGui.FIXED_FONT_NAME, Font.PLAIN, 12));
		setViewportView(m_text);
	}

	public void log(String inMsg) {
		m_text.append(inMsg);
	}
}
