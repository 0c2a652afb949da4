/*
 * Builds a read-only dialog that lists a motif's k-mers one per line, with a count label below
 * them. For a module, each child motif's k-mers are added in turn, each block followed by a "==="
 * line, and the label gives one count per child. A plain motif gets a single count. The text area
 * sits in a scroll pane above the label in a vertical box layout.
 */
package expander.gui.amadeus.output;

import amadeus.gui.AmadeusGui;
import amadeus.motif.ModuleMotif;
import amadeus.motif.Motif;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Display the k-mers of a motif or of a module's motifs.
 * For a module, the kmers of each of its motifs are delimited. 
 */
public class MotifKmersDialog extends ChildDialog
{
	private int m_motifId;

	public MotifKmersDialog(AmadeusDialog parent, Motif motif, int motifId)
	{
		super(parent);
		StringBuffer motifKmersText = new StringBuffer();
		StringBuffer totalText = new StringBuffer();
		m_motifId = motifId;
		
		totalText.append("total: ");
	
		// Per-child listing applies only to modules; for example, children with 3 and 5 k-mers
		// give the label "total: 3 5 ", with a trailing space.
		if (motif instanceof ModuleMotif){
			ModuleMotif module = (ModuleMotif)motif;
			for (int i = 0 ; i < module.getModuleSize(); i++){
				appendMotif(module.getChildMotif(i), motifKmersText);
				motifKmersText.append("===\n");
				totalText.append(module.getChildMotif(i).numKmers() + " ");
			}
		}else{
			appendMotif(motif, motifKmersText);
			totalText.append(motif.numKmers());
		}

		Container c = this.getContentPane();
		c.setBackground(AmadeusGui.BG_COLOR);
		c.setLayout(new BoxLayout(c,BoxLayout.Y_AXIS));
		JTextArea textArea = new JTextArea(motifKmersText.toString());
		textArea.setFont(new Font(AmadeusGui.FIXED_FONT_NAME,Font.BOLD,14));
		JScrollPane scrollPane = new JScrollPane(textArea,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS ,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		textArea.setEditable(false);
		scrollPane.setPreferredSize(new Dimension(140,140));
		
		// add the total k-mers display
		JLabel totalLabel = new JLabel(totalText.toString());
		// Capping the label's height at its preferred height lets the box layout give all extra
		// vertical space to the scroll pane.
		totalLabel.setMaximumSize(new Dimension(totalLabel.getMaximumSize().width,
				totalLabel.getPreferredSize().height));
							
		// add the k-mers list and the total label
		c.add(scrollPane);
		c.add(totalLabel);

		pack();
	}
	
	public int getMotifId() {
		return m_motifId;
	}

	/**
	 * Each iterator item is cast to String, so the motif's iterator must yield k-mer strings; each
	 * one is appended followed by a newline.
	 */
	private void appendMotif(Motif motif, StringBuffer motifKmersText)
	{
		Iterator kmersIter = motif.iterator();
		while(kmersIter.hasNext()){
			motifKmersText.append(((String)kmersIter.next())+"\n");
		}
		
	}

}
