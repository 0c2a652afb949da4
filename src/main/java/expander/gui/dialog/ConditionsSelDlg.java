package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * Dialog with one column per series: a check box over a scrolled list of that series' condition
 * names. Slots whose series has no names stay null in both arrays, and every method skips them.
 */
public class ConditionsSelDlg extends BasicDlg {

	private static final String TITLE = "Select Conditions to Use";

	private static final String[] ACTIONS = {"OK", "Cancel"};

	private static final int LIST_PREF_WIDTH = 200;

	private static final Dimension SCROLL_PREF_SIZE = new Dimension(150, 200);

	private boolean defaultSel = false;

	protected JList[] conditionLists;

	private String[] seriesTitles;

	private JCheckBox[] checkBoxes;

	protected JPanel listsPanel;
		
	private Hashtable<JCheckBox, JList> checkToListMap = new Hashtable<JCheckBox, JList>();
	
	public ConditionsSelDlg(JFrame owner, String[] inSeriesTitles, String[][] inConditionNames, 
							boolean inDefaultSel, ActionListener inListener) {
		//build the dialog
		super(owner, TITLE, inListener, ACTIONS);
		defaultSel = inDefaultSel;
		//create a panel to contain all the lists panels
		listsPanel = new JPanel();
		listsPanel.setLayout(new BoxLayout(listsPanel, BoxLayout.X_AXIS));
		
		//if specific series are given
		if (inSeriesTitles != null) {
			seriesTitles = inSeriesTitles;
			//create a list for each series and one more for the column for unscpecified series
			conditionLists = new JList[seriesTitles.length + 1];
			checkBoxes = new JCheckBox[seriesTitles.length + 1];
			//loop on series (plus the unspecified one)
			for (int i = 0; i < conditionLists.length; i++) {
				//get the names of the conditions in this series
				String[] names = inConditionNames[i];
				//don't build a list for empty series
				if ((names == null) || (names.length == 0)) {
					// The null list and check box left in this slot are what the null checks in
					// the other methods guard against.
					continue;
				}
				//create a panel to contain the list
				ControlGroupPanel panel = new ControlGroupPanel(null, false);//no titles
				//create the list
				conditionLists[i] = new JList(names);
				//make sure the list has a preferred size to fit all itmes
				conditionLists[i].getPreferredSize();
				//nOTE: we don't change the preferred size of list since it fix the window to the pref size if hte 
				//first row is a long title (i.e. too large)
				//create the scroll for the list
				JScrollPane scroll = new JScrollPane(conditionLists[i]);
				scroll.setPreferredSize(SCROLL_PREF_SIZE);
				//create the check boxes for selecting if the series is used
				if (i < seriesTitles.length) {//positive series
					checkBoxes[i] = new JCheckBox(seriesTitles[i]);
				} else if (i > 0) {//negative series
					// The extra slot after the titled series.
					checkBoxes[i] = new JCheckBox("Other");
				} else {//no series
					// Reached only when seriesTitles is empty, so the single extra slot is the
					// only column.
					checkBoxes[i] = new JCheckBox("Select All");
				}
				//store a pointer from the checkbox to the corresponding list - for toggling selection of series
				checkToListMap.put(checkBoxes[i], conditionLists[i]);
				//update default values according to selections
				checkBoxes[i].setSelected(defaultSel);
				// setSelected fires no ActionEvent, so the listener below does not run here and
				// the whole list is selected directly.
				selectWholeList(conditionLists[i], defaultSel);
				//add listener to check box
				checkBoxes[i].addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The map lookup lets one shared listener body serve every check box.
						JCheckBox sourceCheck = (JCheckBox)(e.getSource());
						//get the corresponding list
						JList correspondingList = checkToListMap.get(sourceCheck);
						//no list is mapped to this check box
						if (correspondingList == null) {
							//do nothing
							return;
						}
						//select or clear the whole corresponding list
						selectWholeList(correspondingList, sourceCheck.isSelected());
					}
				});
				//add the compoennts and place them on the panel
				panel.addControl(null, checkBoxes[i], 2, 0);//check box on top
				panel.addControl(null, scroll, 2, 1);//list below
				listsPanel.add(panel);
				panel.placeControls();
			}
		} else {//no serial conditions
			//mak a single panel for the single column
			ControlGroupPanel panel = new ControlGroupPanel(null, false);//no titles
			//get the only column names
			String[] condNames = inConditionNames[0];
			//create a single list
			conditionLists = new JList[1];
			// Single-list mode leaves checkBoxes null, so getSerSelId returns {-1} and setPrevVals
			// skips the series part.
			conditionLists[0] = new JList(condNames);
			//make sure the list has a preferred size to fit all itmes
			conditionLists[0].getPreferredSize();
			JScrollPane scroll = new JScrollPane(conditionLists[0]);
			scroll.setPreferredSize(SCROLL_PREF_SIZE);
			//update checks according to selection
			selectWholeList(conditionLists[0], defaultSel);
			//only add the list to the panel (no control to select the list)
			panel.addControl(null, scroll, 2, 0);
			//place the list only on the panel (title is empty)
			panel.placeControls();
			listsPanel.add(panel);
		}
		//put the listsPanel (with C columns) in ascroll pane and add it to the central
		JScrollPane mainScroll = new JScrollPane(listsPanel);
		central.add(mainScroll);
		//add an empty panel below the lists
		central.add(new JPanel());
		//add the buttons at the bottom
		addActionsPanel();
	}
	
	/**
	 * set the previous seletion of series and conditions in list according to preseve setting
	 *
	 */
	public void setPrevVals(boolean[] seriesSel, boolean[][] condSel) {
		//select the series
		if ((seriesSel != null) && (checkBoxes != null) && (seriesSel.length == checkBoxes.length)) {
			// A length mismatch silently skips series restoration while still restoring condition
			// selections.
			for (int i = 0; i < seriesSel.length; i++) {
				//empty series have no check box and no list
				if ((checkBoxes[i] == null) || (conditionLists[i] == null)) {
					continue;
				}
				// This fires no ActionEvent, so the per-item selection restored below is not
				// overwritten by a whole-list select or clear. A deselected series disables its
				// list, and the getters then report nothing for it.
				checkBoxes[i].setSelected(seriesSel[i]);
				conditionLists[i].setEnabled(seriesSel[i]);
			}
		}
		if ((condSel != null) && (condSel.length == conditionLists.length)) {
			//loop on list ditionLists and update the selection to the last selection
			for (int i = 0; i < condSel.length; i++) {
				//if no previous vlue or no list for this series
				if ((condSel[i] == null) || (conditionLists[i] == null)) {
					continue;
				}
				//count the number of selected
				int selectedNum = 0;
				// Counts first to size the index array. For example, {true,false,true} gives
				// selectedNum 2 and indices {0,2}.
				for (int j = 0; j < condSel[i].length; j++) {
					if(condSel[i][j]) {
						selectedNum++;
					}
				}
				//construct the array of selected indeces
				int[] selectedIndices = new int[selectedNum];
				int pos = 0;
				for (int j = 0; j < condSel[i].length; j++) {
					//is this item selected ?
					if(condSel[i][j]) {
						//YES - add to indeces list of selected
						selectedIndices[pos] = j;
						pos++;
					}
				}
				//now set the list to be selected according to the last previous selection
				conditionLists[i].setSelectedIndices(selectedIndices);
			}
		}
	}
	
	/**
	 * get the indices of selected series corresponding to the series titles array
	 */
	public int[] getSerSelId() {
		//create an array list to hold the id of selected series
		ArrayList<Integer> tmp = new ArrayList<Integer>();
		//is the components for selecting the whole series groups not enabled
		if (checkBoxes == null) {
			//set the negative series as the only one selected (for mini expression set)
			return new int[]{-1};
		}
		//loop on checkboxes ibut skip the negative series id - should be the last
		for (int i = 0; i < checkBoxes.length - 1; i++) {
			//check if the current selected components are checked-off (empty series have no check box)
			if ((checkBoxes[i] != null) && checkBoxes[i].isSelected()) {
				//add the id of this series to the list
				tmp.add(i);
			}
		}
		//get the selected indices and put them in an integer array
		int[] res = new int[tmp.size()];
		// Indices refer to positions in seriesTitles. The last, extra slot is never reported.
		for (int i = 0; i < tmp.size(); i++) {
			res[i] = tmp.get(i);
		}
		return res;
	}
	
   	/**
   	 * get the selected samples for each column/series
   	 *
   	 * @return - an array of String arrays
   	 */
   	public String[][] getCondSel() {
		// Rows stay parallel to conditionLists: null where no list was built, and empty where the
		// list is disabled.
		String[][] res = new String[conditionLists.length][];
		//loop on list ditionLists and find the names of the conditions selected in each one
		for (int i = 0; i < conditionLists.length; i++) {
			//no list was built for this series
			if (conditionLists[i] == null) {
				res[i] = null;
				continue;
			}
			if (conditionLists[i].isEnabled()) {
				//get the selected items
				Object[] selected = conditionLists[i].getSelectedValues();
				//store the sampel labels of the selected conditions
				res[i] = new String[selected.length];
				for (int j = 0; j < res[i].length; j++) {
					//store the string label of the item
					res[i][j] = selected[j].toString();
				}
			} else {
				res[i] = new String[0];//emppty list
			}
		}
		return res;
	}

   	/**
   	 * merge all result into a string array - to be used when a smaller data matrix is extracted, with the
   	 * selected conditions only
   	 */
   	public String[] getFlatCondSel() {
   		//placeholder for the results
	   	ArrayList resList = new ArrayList();
		//loop on list ditionLists and find the names of the conditions selected in each one
		for (int i = 0; i < conditionLists.length; i++) {
			// Names are concatenated in column order then list order, and duplicates across series
			// are kept.
			if (conditionLists[i] == null) {
				continue;
			}
			//check if this list is enabled
			if (conditionLists[i].isEnabled()) {
				//get the selected items
				Object[] selected = conditionLists[i].getSelectedValues();
				//store the sampel labels of the selected conditions
				for (int j = 0; j < selected.length; j++) {
					//store the string label of the item
					resList.add(selected[j].toString());
				}
			}
		}
		//put the contents of resList in a String array
		String[] res = new String[resList.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = resList.get(i).toString();
		}
		return res;
   	}
   	
   	/**
   	 * merge all result into a hashset - to be used when a smaller data matrix is extracted, with the
   	 * selected conditions only
   	 */
   	public Set<String> getSetCondSel() {
   		//placeholder for the results
   		HashSet<String> tempSet = new HashSet<String>();
		//loop on list ditionLists and find the names of the conditions selected in each one
		for (int i = 0; i < conditionLists.length; i++) {
			// Unlike getFlatCondSel, a name selected in several series appears once.
			if (conditionLists[i] == null) {
				continue;
			}
			//check if this list is enabled
			if (conditionLists[i].isEnabled()) {
				//get the selected items
				Object[] selected = conditionLists[i].getSelectedValues();
				//store the sampel labels of the selected conditions
				for (int j = 0; j < selected.length; j++) {
					//store the string label of the item
					tempSet.add(selected[j].toString());
				}
			}
		}
		return tempSet;
   	}
   	
   	/**
   	 * set the selected items in the dialog to be the given set
   	 * @param inItems
   	 */
	public void setSelectedItems(String[] inItems) {
		// inItems must not be null. Matching below uses equals against each list element.
		ArrayList toSelect = new ArrayList();
		for (int i = 0; i < inItems.length; i++) {
			toSelect.add(inItems[i]);
		}
		//holds for each series in each condition a flag if it was selected
		boolean[][] selArr = new boolean[conditionLists.length][];
		// Series flags start false, so a series with no matching name ends up deselected and its
		// list disabled by setPrevVals.
		boolean[] serSel = new boolean[conditionLists.length];
		//loop on list ditionLists and find the names of the conditions selected in each one
		for (int i = 0; i < selArr.length; i++) {
			//all are not selected initially
			serSel[i] = false;
			//no list was built for an empty series
			if (conditionLists[i] == null) {
				continue;
			}
			//hte array of selection matches the lsit size
			ListModel listModel = conditionLists[i].getModel();
			// For example, items {"a"} with lists {"a","b"} and {"c"} give selArr
			// {{true,false},{false}} and serSel {true,false}.
			selArr[i] = new boolean[listModel.getSize()];
			for (int j = 0; j < selArr[i].length; j++) {
				selArr[i][j] = toSelect.contains(listModel.getElementAt(j));
				//mark the series as selected as soon as one of its elements is selected
				serSel[i] |= selArr[i][j];
			}
		}
		//use the standard previos sselcetion setup
		setPrevVals(serSel, selArr);
	}

		
}
