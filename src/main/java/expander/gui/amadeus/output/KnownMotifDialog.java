/*
 * Dialog that shows the sequence logo of one known motif, drawn from the frequency matrix of its
 * PWM with the logo settings that MotifsPanel uses; getKnownMotifId returns the id of the motif it
 * was built for.
 */
package expander.gui.amadeus.output;

import amadeus.gui.AmadeusGui;
import amadeus.motif.KnownMotif;

import edu.tau.compbio.gui.motif.MotifLogoComponent;

import java.awt.Container;

public class KnownMotifDialog extends ChildDialog
{
	private KnownMotif m_motif;
	
	public KnownMotifDialog(AmadeusDialog parent, KnownMotif motif)
	{
		super(parent);
		
		m_motif = motif;
		Container c = getContentPane();
		c.setBackground(AmadeusGui.BG_COLOR);
		
		MotifLogoComponent logos = new MotifLogoComponent();
		logos.setPreferences(MotifsPanel.LOGO_CHAR_WIDTH, MotifsPanel.LOGO_HEIGHT, MotifsPanel.TITLE_ROW_COLOR);
		double[][] mat = m_motif.getPwm().getFreqMatrix().getMatrix();
		
		try
		{
			logos.addMotif(mat);
		}
		catch(Exception e)
		{
			// A failure while adding the matrix is only printed to stderr; the logo component is
			// still added and the dialog still opens.
			System.err.println("ERROR: Problems displaying motif logo: "+e.getLocalizedMessage());
		}
		
		c.add(logos);
		
		pack();
	}
	
	public String getKnownMotifId()
	{
		return this.m_motif.getId();
	}
}
