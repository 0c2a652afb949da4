/*
 * Dialog that shows the detailed location-distribution chart of one motif from a
 * HitsLocationDistGraph, inside a black-bordered panel; getMotifId returns the motif id given at
 * construction.
 */
package expander.gui.amadeus.output;

import amadeus.gui.AmadeusGui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;

public class LocationDistGraphDialog extends ChildDialog
{
	private int m_motifId;
	private HitsLocationDistGraph m_distGraph;
	
	public LocationDistGraphDialog(AmadeusDialog parent, int motifId, HitsLocationDistGraph locDistGraph)
	{
		super(parent);
		
		m_motifId = motifId;
		m_distGraph = locDistGraph;
		
		// create main panel
		JPanel graphRowPanel = new JPanel();
		graphRowPanel.setLayout(new BorderLayout());
		graphRowPanel.setBorder(BorderFactory.createLineBorder(Color.black));
	    
	    // create chart component
	    ChartPanel chartPanel = m_distGraph.createDetailedPanel();
	    // The preferred size is set before pack() so that pack sizes the dialog around a 400x250
	    // chart.
	    chartPanel.setPreferredSize(new Dimension(400, 250));
	    chartPanel.setFont(new Font(AmadeusGui.DISPLAY_FONT.getName(),Font.BOLD,12));
	    
	    graphRowPanel.add(chartPanel,BorderLayout.CENTER);
	    
	    getContentPane().add(graphRowPanel);
	    
	    pack();
	}
	
	public int getMotifId()
	{
		return this.m_motifId;
	}
}
