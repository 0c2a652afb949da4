/*
 * Shows a dialog where the user defines one class of samples, either as a subset of conditions
 * picked in a separate conditions dialog or as a class ID taken from a classes file. Two radio
 * buttons in one group switch between these modes by enabling one set of controls and disabling
 * the other. The picked conditions stay in the reused conditions dialog and are echoed in a
 * read-only text area. validateInput checks that text, or the class ID and file path, before
 * callers read the result through the getters.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.ds.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class DicerDlg extends BasicDlg
{
  public static final String CLASS_FILE_FIELD = "Classes data file";
	
  private static final String TITLE = "DICER";
	
  private JComboBox classFileNameCombo;
  protected LoadFilePanel classFilePanel;
	
  protected ControlGroupPanel classPanel;
  private JTextField classId;
  private JTextArea classCondsSel;
  private JButton selectClassGroupBtn; 

  private ConditionsSelDlg condsDlg1;

  protected JRadioButton classFromFile;
  protected JRadioButton classFromLabel;
 
  private Preferences userPrefs;

  /**
   * Stays true unless the constructor receives a null series array; isSerDef reports it.
   */
  private boolean isSerDefined = true;
	
  private static final String[] ACTIONS = {"OK", "Cancel"};
  private String classFileName;

  public DicerDlg(JFrame owner, ActionListener inListener, String[][] inConds, String[] inSeries, 
		  Preferences userPrefs)
  {
    super(owner, TITLE, inListener, ACTIONS);
	if (inSeries == null)
		isSerDefined = false;
    // Adding class panel
	central.add(this.createCondGroupsPanel(inSeries, inConds));
	// Adding space
	central.add(new JPanel());
	addActionsPanel();
  }

  private ControlGroupPanel createCondGroupsPanel(String[] allSeries, String[][] allConds)
  {
    ControlGroupPanel resPanel = new ControlGroupPanel("Condition Group", true);
	ActionListener condsSelDlg1Listener = new ActionListener()
    {
       public void actionPerformed(ActionEvent e)
       {
          if (e.getActionCommand().equals("OK"))
          {
            String[] conds = condsDlg1.getFlatCondSel();
            // Arrays.toString wraps the list in brackets, so cutting the first and last character
            // turns ["a","b"] into "a, b". An empty selection gives "[]" and so an empty text,
            // which validateInput rejects.
            String txt = Arrays.toString(conds);
            txt = txt.substring(1, txt.length()-1);
            classCondsSel.setText(txt);
          }
          // The dialog is hidden, not disposed, on OK and on any other command. The same instance
          // and its last selection are then reused by the Select button, getGroupConds and
          // getSelectedClassInd.
          condsDlg1.setVisible(false);
        }
    };
		    
    classFromLabel = new JRadioButton("Condition subset");
    classFromFile = new JRadioButton("Load classes   ");
    classFromLabel.setSelected(true);
    classFromFile.setSelected(false);
		    
	// define actions when selecting the radio buttuns
    classFromLabel.addActionListener(new ActionListener()
    {
       public void actionPerformed(ActionEvent e)
       {
          // The listener acts only when its own button ends up selected. The button group keeps at
          // most one mode selected, so this mode's controls are switched on and the other mode's
          // off.
          boolean isSelect = ((JRadioButton)e.getSource()).isSelected();
          if (isSelect)
          {
            selectClassGroupBtn.setEnabled(true);
            classFilePanel.enableControls(false);
            classId.setEnabled(false);
        }
      }
    });
		        
    classFromFile.addActionListener(new ActionListener()
    {
       public void actionPerformed(ActionEvent e)
       {
          boolean isSelect = ((JRadioButton)e.getSource()).isSelected();
          if (isSelect)
          {
            selectClassGroupBtn.setEnabled(false);
            classFilePanel.enableControls(true);
            classId.setEnabled(true);
          }
        }
     });

    ButtonGroup group1 = new ButtonGroup();
	group1.add(classFromLabel);
	group1.add(classFromFile);
		     	
    // Init classes dialog
    condsDlg1 = new ConditionsSelDlg((JFrame)this.getOwner(), allSeries, allConds, false, condsSelDlg1Listener);
    condsDlg1.pack();
    condsDlg1.setLocationRelativeTo(this);
    classCondsSel = new JTextArea(2,25);
    classCondsSel.setEditable(false);
		        
    selectClassGroupBtn = new JButton("Select");
    selectClassGroupBtn.addActionListener(new ActionListener()
    {
       public void actionPerformed(ActionEvent e)
       {
         condsDlg1.setVisible(true);
       }
    });

    resPanel.addControl(null, classFromLabel, 3, 0);
    resPanel.addControl(null, new JScrollPane(classCondsSel), 0, 1);
    resPanel.addControl(null, selectClassGroupBtn, 2, 1);
				   
    // Create class panel
    classFilePanel = new LoadFilePanel(null, " ", true);
    classId = new JTextField("0", 5);
    // Listeners fire only on user clicks, so the enabled states for the initial condition-subset
    // mode are set by hand here to match classFromLabel being selected.
    classId.setEnabled(false);
    classFilePanel.enableControls(false);
    selectClassGroupBtn.setEnabled(true);
    resPanel.addControl(null, classFromFile, 3, 0);
	resPanel.addControl(null, classFilePanel, 3, 1);
	resPanel.addControl("Select class ID:", classId, 1, 1);
		        
	resPanel.placeControls();
	return resPanel;
  }

  public int getSelectedClassInd()
  {
	  // In file mode the class ID text is parsed, which throws NumberFormatException unless
	  // validateInput passed first. Otherwise the first entry of the conditions dialog's series
	  // selection is returned.
	  if (classFromFile.isSelected())
		  return Integer.parseInt(classId.getText());
	  return condsDlg1.getSerSelId()[0];
  }
  
  public String[] getGroupConds()
  {
    return condsDlg1.getFlatCondSel();
  }
  
  public String getSelectedSerClassId()
  {
	  return "";
  }
	
  public String getClassPath()
  {
	// Returns null outside file mode. checkClassFile must therefore run only when classFromFile is
	// selected, as validateInput ensures, because new File(null) throws NullPointerException.
	if (classFromFile.isSelected())
		return classFilePanel.getSelectedPath();
	return null;
  }

  public boolean validateInput()
  {
	if (!super.validateInput())
		return false;
	if (classFromFile.isSelected())
	{
	  try
      {
		// only checks that the class ID is a number
		Integer.parseInt(classId.getText());
      }
	  catch (NumberFormatException e)
      {
		JOptionPane.showMessageDialog(this, "Class ID should be integer", "Input Error", 
		                              JOptionPane.ERROR_MESSAGE);
		return false;
	  }
	  // The file is checked only after the ID parses, so at most one error message is shown.
	  return this.checkClassFile();
	}
	else
    {
      String txt = classCondsSel.getText();
      // The text area holds only what the conditions dialog last confirmed, so an empty text means
      // no group was chosen.
      if (txt == null || txt.length() == 0)
      {
        JOptionPane.showMessageDialog(this, "Selected condition group is empty");
        return false;
      }
      return true;
    }
  }
	
  public boolean checkClassFile()
  {
	File classFile = new File(this.getClassPath());
	if (!classFile.exists())
	{
		JOptionPane.showMessageDialog(this, "Classes data file does not exists", "Input Error", 
				 JOptionPane.ERROR_MESSAGE);
		return false;
	}
		return true;
  }
  
  /**
   * Tells callers whether series were given to the constructor.
   */
  public boolean isSerDef()
  {
	  return isSerDefined;
  }
}
