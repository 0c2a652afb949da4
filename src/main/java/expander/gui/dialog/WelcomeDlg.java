/*
 * Shows a welcome dialog with two link labels and a single OK action. It also has a "do not show
 * again" checkbox whose state is copied into a boolean field each time it is clicked. The caller
 * reads that field through getDoNotShowSelection.
 */
package expander.gui.dialog;

import expander.gui.display.URLLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 
 *  Dialog box for displaying welcoming message containing links to the tutorial and manual.
 *  Interacts with the user. Currently only one control in this dialog - a checkBox that reads does'nt disturb option.
 */
public class WelcomeDlg extends BasicDlg
{
	private static final String TITLE = "Welcome to Expander 7.2";
	private static final String[] ACTIONS = { "OK"};
	
	private static final String TUTORIAL = "tutorial";
	private static final String MANUAL = "online manual";
	
	private JCheckBox checkBox;
	
	/**
	 * Mirrors the checkbox and is updated only by its listener; it starts false to match the
	 * unticked box.
	 */
	private boolean selection = false;
	
	public WelcomeDlg(JFrame owner, ActionListener inListener)
	{
		super(owner, TITLE, inListener, ACTIONS);
		initControls();
	}

	private void initControls()
	{
		checkBox = new JCheckBox("Do not show this message again");
		
	
		// Each line of text sits in its own panel, so a label and its link stay together.
		JPanel tutorialPanel =(JPanel) central.add(new JPanel());
		tutorialPanel.add(new JLabel("We strongly recommend performing the 'hands-on'"));
		tutorialPanel.add(new URLLabel("http://docs.example/handson.html",TUTORIAL));
		
		JPanel manualPanel =(JPanel) central.add(new JPanel());
		manualPanel.add(new JLabel("For any questions regarding Expander please refer to our"));
		manualPanel.add(new URLLabel("http://docs.example/manual.html",MANUAL));
		
		JPanel doNotShowPanel =(JPanel) central.add(new JPanel());
		doNotShowPanel.add(checkBox);

		checkBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The source is the checkbox itself, so its state after the click is copied into
				// selection.
				JCheckBox cb = (JCheckBox) e.getSource();
				if (cb.isSelected())
				{
					selection = true;
				}
				else
				{
					selection = false;
				}
			}
		});
		// Called after the content panels are added, so the actions are laid out after them.
		addActionsPanel();
	}

	public boolean getDoNotShowSelection()
	{
		return selection;
	}
}
