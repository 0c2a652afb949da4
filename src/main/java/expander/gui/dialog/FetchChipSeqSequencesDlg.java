/*
 * Builds a dialog for the ChIP-seq sequence-fetch parameters: a source directory, target sequence
 * length or peak-width mode, the background base-pair jump, masking, how peaks are chosen (top
 * count, minimum score or maximum q-value), and whether to run AMADEUS motif finding. The
 * constructor lays panels into the inherited central panel and wires listeners. Those listeners
 * keep each slider and its formatted field in step, and they enable only the controls of the
 * chosen peak option. Two mouse listeners on OK record range errors in shared fields, which
 * validateInput reports and clears. Callers read the choices through the getters after validation.
 */
package expander.gui.dialog;

import edu.tau.compbio.chipseq.chipSeqUtils;
import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

public class FetchChipSeqSequencesDlg extends BasicDlg {
	/**
	 * Key under which the directory combo is registered in the inherited comboHash, so code
	 * working by field name can find it.
	 */
	public static final String FILES_LOC_FIELD = "Files location";
	/**
	 * Passed to BasicDlg as the button labels; the constructor later takes component 0 of the
	 * actions panel as the OK button, so OK must stay first.
	 */
	private static final String[] ACTIONS = {"OK", "Cancel"};
	private JTextField bgBpJumpFromPeak,sequenceLength;
	private JCheckBox useMask, applyAmadeus;
	private JSlider scoreSlider, topPeaksSlider;
	private LoadFilePanel locChooserPanel;
	/**
	 * Only the initial text of the two fields; the getters parse whatever the user typed.
	 */
	private int defaultSeqLength = 300, defaultBpJumpFromPeak = 500;

	private ButtonGroup group;
	private JRadioButton minScoreBtn, topPeaksBtn;
	protected JRadioButton byPeakWidthBtn, bySeqWidthBtn;
	private JFormattedTextField scoreText,numOfPeaksText; 
	/**
	 * When false, only the top-peaks controls are shown and validateInput does not require a peak
	 * option to be chosen.
	 */
	private boolean isScored;
	/**
	 * Set by the OK press listeners when an enabled field holds an out-of-range edit;
	 * validateInput reports msgPeakParam once and resets the flag so the next OK press is judged
	 * afresh.
	 */
	private boolean invalidPeaksParam=false;
	private Object msgPeakParam;
	/**
	 * Upper bound of both the score slider and the score formatter, so the two ranges agree.
	 */
	private static final int MAX_SCORE =1000; 
	private double maxScore;
	private double minQval;
	private JRadioButton maxQvalBtn;
	private JTextField qValText;
	/**
	 * Selects which filter is offered besides top peaks: q-value when true, minimum score when
	 * false.
	 */
	private boolean isGFF;
	
	public FetchChipSeqSequencesDlg(JFrame owner, ActionListener inListener, String inStartDirLoc, double maxScore, double minQval, boolean isScored,int numOfPeaks,boolean isGFF) {
		super(owner, "Define Chip-Seq Sequences Parameters", inListener, ACTIONS);
		this.isGFF= isGFF;
		this.minQval = minQval;
		this.maxScore = maxScore;
		this.isScored = isScored;
		// A null or empty start directory gives no start file and tells LoadFilePanel that no
		// position was stated.
		boolean startPosStated = !(inStartDirLoc==null || inStartDirLoc.equals(""));
		File startPos = null;
		if (startPosStated) {
			startPos = new File(inStartDirLoc);
		}
		locChooserPanel = new LoadFilePanel(startPos, " Directory name: ", startPosStated);
		comboHash.put(FILES_LOC_FIELD, locChooserPanel.getFileNameCombo());
		JFileChooser locChooser = locChooserPanel.getFileChooser();
		// The user picks a folder holding the files, so the chooser accepts directories only.
		locChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		locChooser.setApproveButtonText("Select");
		central.add(locChooserPanel);

		sequenceLength = new JTextField(Integer.toString(defaultSeqLength), 5);
		bgBpJumpFromPeak = new JTextField(Integer.toString(defaultBpJumpFromPeak), 5);
		useMask = new JCheckBox("Use masked sequences");
		useMask.setSelected(false);

		byPeakWidthBtn = new JRadioButton("Peak width (Maximum width is 1000 bp)");
		bySeqWidthBtn = new JRadioButton("Sequence width");
		ButtonGroup targetSeqgroup = new ButtonGroup();
	    targetSeqgroup.add(bySeqWidthBtn);
	    targetSeqgroup.add(byPeakWidthBtn);
	    // Sequence width is the default mode, matching the sequenceLength field being enabled
	    // below.
	    bySeqWidthBtn.setSelected(true); //pre-select default button
	    byPeakWidthBtn.setSelected(false);
	    

	    // Add action listeners for this radio buttons
	    byPeakWidthBtn.addActionListener(new ActionListener() {
		    /**
		     ** enable/disable the text part respectively...
		     **/
		    public void actionPerformed(ActionEvent e){
		    	// Choosing peak width disables the length field; the sequence-width listener
		    	// re-enables it, and the shared ButtonGroup lets only one of the two be selected.
		    	if(byPeakWidthBtn.isSelected()){
		    		sequenceLength.setEnabled(false);
		    	}
		    }
	    });
	    
	    bySeqWidthBtn.addActionListener(new ActionListener() {
		    /**
		     ** enable/disable the text part respectively...
		     **/
		    public void actionPerformed(ActionEvent e){
		    	if(bySeqWidthBtn.isSelected()){
		    		sequenceLength.setEnabled(true);
		    	}
		    }
	    });
		    
		
		ControlGroupPanel targetSeqPanel = new ControlGroupPanel("Target Sequence Parameters", true);
		targetSeqPanel.addControl(null, bySeqWidthBtn, 3, 0);
		targetSeqPanel.addControl(null, sequenceLength, 1, 1);
		
		targetSeqPanel.addControl(null, byPeakWidthBtn, 3, 0);
		
		
		ControlGroupPanel backgroundSeqPanel = new ControlGroupPanel("Background Sequence Parameters", true);
		backgroundSeqPanel.addControl("Upstream/Downstream base pairs jump: ", bgBpJumpFromPeak, 1, 0);
		
		backgroundSeqPanel.placeControls();
		targetSeqPanel.placeControls();
		
		bgBpJumpFromPeak.setEnabled(true);
		bgBpJumpFromPeak.setEditable(true);
		sequenceLength.setEnabled(true);
		sequenceLength.setEditable(true);
		central.add(targetSeqPanel);
		central.add(backgroundSeqPanel);
		
		JPanel maskPanel = new JPanel();
		maskPanel.add(useMask);
		central.add(maskPanel);
	
		group = new ButtonGroup();

		// The slider starts at MAX_SCORE, the same value the score field is given below.
		scoreSlider = new JSlider(JSlider.HORIZONTAL,0,MAX_SCORE,MAX_SCORE); 
		scoreSlider.setMajorTickSpacing(100);
		scoreSlider.setMinorTickSpacing(10);
			
		topPeaksSlider = new JSlider(JSlider.HORIZONTAL, 0, numOfPeaks, numOfPeaks);
		// Integer division sets the tick spacing; for example 250 peaks give major ticks every 25
		// and minor ticks every 2.
		topPeaksSlider.setMajorTickSpacing(numOfPeaks/10);
		topPeaksSlider.setMinorTickSpacing(numOfPeaks/100);
		
		// Pushes the slider value into the score field; the field's value listener writes it back
		// to the slider, and the exchange ends once both hold the same number.
		scoreSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider)e.getSource();
				int score = source.getValue();
				if (!source.getValueIsAdjusting()) {
					scoreText.setValue(new Integer(score));
				}else {
					scoreText.setValue(new Integer(score));
				}
			}
		});
		topPeaksSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider)e.getSource();
				int topPeaks = source.getValue();
				if (!source.getValueIsAdjusting()) {
					numOfPeaksText.setValue(new Integer(topPeaks));
				}else {
					numOfPeaksText.setValue(new Integer(topPeaks));
				}
			}
		});
		
		topPeaksBtn = new JRadioButton("Top number of peaks: ");
		maxQvalBtn = new JRadioButton("Maximum q-value: ");
		minScoreBtn = new JRadioButton("Peak minimum score: ");
		    
		// Only one of the two filter options can be used for a given input: q-value for GFF,
		// minimum score otherwise.
		if(isGFF)
			minScoreBtn.setEnabled(false);
		else
			maxQvalBtn.setEnabled(false);
		
	    // One group spans all three buttons, so selecting one deselects the others.
	    group.add(maxQvalBtn);
	    group.add(minScoreBtn);
	    group.add(topPeaksBtn);
	    
	    //Create a formatted text field for score number
		NumberFormat numberFormat = NumberFormat.getIntegerInstance();
		NumberFormatter formatterScore = new NumberFormatter(numberFormat);
	    // The formatter range bounds the field: isEditValid is false for text outside 0 to
	    // MAX_SCORE, which the Enter action and the OK press listener both test.
	    formatterScore.setMinimum(new Integer(0));
	    formatterScore.setMaximum(new Integer(MAX_SCORE));
	   
		scoreText = new JFormattedTextField(formatterScore);
		scoreText.setValue(new Integer(MAX_SCORE));
		scoreText.setColumns(5);
		// Enter runs the "check" action instead of the default commit: invalid text beeps and is
		// selected, and valid text is committed, which updates the slider through the value
		// listener.
		scoreText.getInputMap().put(
		         KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
		         "check");
		scoreText.getActionMap().put("check", new AbstractAction() {
		    public void actionPerformed(ActionEvent e) {
		          if (scoreText.isEnabled()) {
		              if (!scoreText.isEditValid()) {  //The text is invalid.
		                    Toolkit.getDefaultToolkit().beep();
		                    scoreText.selectAll();
		                }else try {                 //The text is valid,
		                	scoreText.commitEdit();     //so use it.
		                } catch (ParseException e1) { }
		            }
		        }
		});
		
		//Create a formatted text field for number of peaks
		NumberFormatter formatterTopPeaks = new NumberFormatter(numberFormat);
	    formatterTopPeaks.setMinimum(new Integer(0));
	    // The peak count cannot exceed the number of peaks passed in; for example, with 300 peaks,
	    // typing 500 leaves the edit invalid.
	    formatterTopPeaks.setMaximum(new Integer(numOfPeaks));
	   
		numOfPeaksText = new JFormattedTextField(formatterTopPeaks);
		numOfPeaksText.setValue(new Integer(numOfPeaks));
		numOfPeaksText.setColumns(5);
		numOfPeaksText.getInputMap().put(
		         KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
		         "check");
		numOfPeaksText.getActionMap().put("check", new AbstractAction() {
		    public void actionPerformed(ActionEvent e) {
		          if (numOfPeaksText.isEnabled()) {
		        	  if (!numOfPeaksText.isEditValid()) { //The text is invalid.
	                    Toolkit.getDefaultToolkit().beep();
                        numOfPeaksText.selectAll();
			        }else try {                 //The text is valid,
			        	numOfPeaksText.commitEdit(); //so use it.
		                } catch (ParseException e1) { }
		           }
	            }
		});
		
		// A plain text field holding "0.05" at first; getMaxQVal parses it and validateInput
		// checks its range.
		qValText = new JTextField("0.05",5);
	    
	    //Add listeners to each field.
		scoreText.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if ("value".equals(e.getPropertyName())) {
					Number value = (Number)e.getNewValue();
					if (scoreSlider != null && value != null)
						scoreSlider.setValue(value.intValue());
				}
			}
		});
		numOfPeaksText.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if ("value".equals(e.getPropertyName())) {
					Number value = (Number)e.getNewValue();
					if (topPeaksSlider != null && value != null)
						topPeaksSlider.setValue(value.intValue());
				}
			}
		});
	    
		// Each option's listener enables its own slider and field and disables the other controls;
		// the non-GFF branch wires top peaks and minimum score.
		if(!isGFF){
		// Add action listeners for this radio buttons
		    minScoreBtn.addActionListener(new ActionListener(){
			      /**
			       ** enable/disable the text part respectively...
			       **/
			      public void actionPerformed(ActionEvent e){
			        	topPeaksSlider.setEnabled(false);
			        	scoreText.setEnabled(true);
			        	scoreSlider.setEnabled(true);
			        	numOfPeaksText.setEnabled(false);
			        	qValText.setEnabled(false);
			        	maxQvalBtn.setEnabled(false);
			      }
		    });
		    topPeaksBtn.addActionListener(new ActionListener() {
			      /**
			       ** enable/disable the text part respectively...
			       **/
			      public void actionPerformed(ActionEvent e){
		        	topPeaksSlider.setEnabled(true);
		        	scoreText.setEnabled(false);
		        	scoreSlider.setEnabled(false);
		        	numOfPeaksText.setEnabled(true);
		        	qValText.setEnabled(false);
		        	maxQvalBtn.setEnabled(false);
			      }
			 });
		} else{
			// GFF branch: top peaks and maximum q-value, each disabling the minimum score button
			// as well.
			topPeaksBtn.addActionListener(new ActionListener() {
			      /**
			       ** enable/disable the text part respectively...
			       **/
			      public void actionPerformed(ActionEvent e){
		        	topPeaksSlider.setEnabled(true);
		        	scoreText.setEnabled(false);
		        	scoreSlider.setEnabled(false);
		        	numOfPeaksText.setEnabled(true);
		        	qValText.setEnabled(false);
		        	minScoreBtn.setEnabled(false);
			      }
			 });
			
			
			maxQvalBtn.addActionListener(new ActionListener() {
			      /**
			       ** enable/disable the text part respectively...
			       **/
			      public void actionPerformed(ActionEvent e){
		        	topPeaksSlider.setEnabled(false);
		        	scoreText.setEnabled(false);
		        	scoreSlider.setEnabled(false);
		        	numOfPeaksText.setEnabled(false);
		        	qValText.setEnabled(true);
		        	minScoreBtn.setEnabled(false);
			      }
			 });
		}
		// All peak controls start disabled, so isMinScoreSelected and isMaxQValScoreSelected both
		// report false until a score or q-value button is pressed.
		topPeaksSlider.setEnabled(false);
		scoreSlider.setEnabled(false);
		numOfPeaksText.setEnabled(false);
		scoreText.setEnabled(false);
		qValText.setEnabled(false);
		ControlGroupPanel numberOfpeaksPanel = new ControlGroupPanel("Select number of peaks", true);
		
		// Scored input offers the three options; unscored input gets only the top-peaks slider and
		// field, enabled at once with no button to press.
		if(isScored){
			
			numberOfpeaksPanel.addControl(null, topPeaksBtn, 3, 0);
			numberOfpeaksPanel.addControl(null, topPeaksSlider, 5, 1);
			numberOfpeaksPanel.addControl(" ", numOfPeaksText, 1, 1);
			
			numberOfpeaksPanel.addControl(null, minScoreBtn, 3, 0);
			numberOfpeaksPanel.addControl(null, scoreSlider, 5, 1);
			numberOfpeaksPanel.addControl(" ", scoreText, 1, 1);
			
			numberOfpeaksPanel.addControl(null, maxQvalBtn, 3, 0);
			numberOfpeaksPanel.addControl(" ", qValText, 1, 1);
			
		}
		else{
			topPeaksSlider.setEnabled(true);
			numOfPeaksText.setEnabled(true);
			// A label-only row, standing in for the radio button that unscored input does not get.
			numberOfpeaksPanel.addControl("Top number of peaks: ", null, 4, 0);
			numberOfpeaksPanel.addControl(null, topPeaksSlider, 5, 1);
			numberOfpeaksPanel.addControl(" ", numOfPeaksText, 1, 1);
		}
		numberOfpeaksPanel.placeControls();
		
		central.add(numberOfpeaksPanel);
		
		JPanel amadeusPanel = new JPanel();
		central.add(amadeusPanel);
		applyAmadeus = new JCheckBox("Perform De-Novo motif finding using AMADEUS");
		applyAmadeus.setSelected(true);
		amadeusPanel.add(applyAmadeus);
		central.add(new JPanel());
		// addActionsPanel must run first, because the lines below find the OK button as the first
		// child of the last content-pane component.
		addActionsPanel();
		 // Get a reference to the actions panel and it's 1st component.
		Container contentPane = getContentPane();
		JPanel actionPanel = (JPanel) contentPane.getComponent(contentPane.getComponentCount() - 1);
		JButton okBtn = (JButton) actionPanel.getComponent(0);
		// A JButton fires its action on release, so this press handler has already set the error
		// flag when the OK action event is delivered.
		okBtn.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				// Only an enabled field is checked, so an invalid edit in a field for an option
				// not in use is not reported.
				if (numOfPeaksText.isEnabled() && !numOfPeaksText.isEditValid()) {  
					Toolkit.getDefaultToolkit().beep();
					numOfPeaksText.selectAll();
					invalidPeaksParam =true;
					msgPeakParam ="Chosen number of peaks is out of range";
	            }

			}

			public void mouseReleased(MouseEvent e) {
			}
		});
		
		// Same check for the score field, with its own message.
		okBtn.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				if (scoreText.isEnabled() && !scoreText.isEditValid()) {  
					Toolkit.getDefaultToolkit().beep();
					scoreText.selectAll();
					invalidPeaksParam =true;
					msgPeakParam ="Chosen score number is out of range";
	            }

			}

			public void mouseReleased(MouseEvent e) {
			}
		});
	}

	
	/**
	 * Checks run in this order: an option must be chosen when scores exist, then range errors
	 * recorded on OK press, then the q-value range, then the sequence length and the base pairs
	 * jump must be integers.
	 */
	public boolean validateInput() {
		// Non-GFF scored input needs top peaks or minimum score; the next check asks GFF input for
		// top peaks or q-value.
		if(!topPeaksBtn.isSelected()&&!minScoreBtn.isSelected() && isScored && !isGFF){
			JOptionPane.showMessageDialog(this, "Please select one option for number of peaks");
			return false;
		}
		if(!topPeaksBtn.isSelected()&&!maxQvalBtn.isSelected() && isScored && isGFF){
			JOptionPane.showMessageDialog(this, "Please select one option for number of peaks");
			return false;
		}
		// Clearing the flag before showing the message means the user must press OK again, which
		// re-runs the press checks.
		if(invalidPeaksParam){
			 invalidPeaksParam = false;
			 JOptionPane.showMessageDialog(this, msgPeakParam);
			 return false;
		}
		// Runs whatever option is chosen; non-numeric q-value text yields -1 from getMaxQVal,
		// which fails this range test.
		if ((getMaxQVal() > 1) || (getMaxQVal() < 0 )) {
			JOptionPane.showMessageDialog(this, "Threshold max q-value must be between 0 and 1");
			return false;
		}
		try {
			// Called only to see whether the text parses; the NumberFormatException is turned into
			// a message.
			getSequenceLength();
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Sequence length must be an integer");
			return false;
		}
		try {
			getBgBpJumpFromPeak();
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Upstream/Downstream base pairs jump must be an integer");
			return false;
		}
		return true;
	}
	
	/**
	 * Returns -1 for non-numeric text, a value outside 0 to 1 that validateInput rejects.
	 */
	public double getMaxQVal(){
		if (!chipSeqUtils.isNumeric(qValText.getText())){
			return -1;
		}else
			return Double.parseDouble(qValText.getText());
	}
	
	/**
	 * Throws NumberFormatException on non-integer text; validateInput catches it for this getter
	 * and for getSequenceLength.
	 */
	public int getBgBpJumpFromPeak() {
		return Integer.parseInt(bgBpJumpFromPeak.getText());
	}
	
	public int getSequenceLength() {
		return Integer.parseInt(sequenceLength.getText());
	}
	
	public boolean isPeakWidthSelected() {
		return byPeakWidthBtn.isSelected();
	}
	
	public String getSelDirPath() {
		return locChooserPanel.getSelectedPath();
	}
	
	public boolean isUseMask() {
		return useMask.isSelected();
	}
	
	/**
	 * Reads the last committed value, not uncommitted text in the field; it starts as the Integer
	 * set in the constructor.
	 */
	public int getSelectedNumOfPeaks() {
		return ((Integer)numOfPeaksText.getValue()).intValue();
	}
	
	public double getSelectedMinScore() {
		return ((Number)scoreText.getValue()).doubleValue();
	}
	
	/**
	 * Goes by whether the score slider is enabled, which only the minimum score button's listener
	 * turns on.
	 */
	public boolean isMinScoreSelected() {
		return scoreSlider.isEnabled();
	}
	
	/**
	 * Likewise true only after the q-value button's listener has enabled the q-value field.
	 */
	public boolean isMaxQValScoreSelected() {
		return qValText.isEnabled();
	}
	
	public boolean isApplyAmadeus() {
		return applyAmadeus.isSelected();
	}
 }
