/*
 * Base class for dialogs owned by an AmadeusDialog: each instance passes itself to the parent's
 * registerChildWin when built, and to unregisterChildWin when closing.
 */
package expander.gui.amadeus.output;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public abstract class ChildDialog extends JDialog
{
	AmadeusDialog m_parent;
	
	public ChildDialog(AmadeusDialog parent)
	{
		super(parent);

		m_parent = parent;
		m_parent.registerChildWin(this);
		addWindowListener( new WindowAdapter() 
		{		
			public void windowClosing(WindowEvent e) 
			{
				// Swing fires windowClosing when the user asks to close the window, not when
				// dispose() is called.
				m_parent.unregisterChildWin(e.getWindow());
			} 
		} );
		
	}
}
