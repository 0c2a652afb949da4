package expander.gui.display;

import edu.tau.compbio.gui.display.DisplayPanel;

import expander.events.DlgListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

public class ComplexedView extends DisplayPanel implements Pageable {    
	
	//A split-tree is built in order to set the structure of
    //the window. Each node represents a logical split or a single viewPanel
    //value of '0' at root means - a single split viewPanel, '1' means vertical
    //split and '2' means horizontal split.
    private SplitTreeNode rootSplit = null;
    
    //vector of sub-views
    //(We need it here in order to print them)
    private Vector views = new Vector();
    protected Hashtable nameToViewHash = new Hashtable();
    
    private Dimension prefDim = new Dimension(700, 700);
    
    protected JFrame ownerFrame;
    protected DlgListener dlgListener;    
 
    //format names
    public static final String[] FORMAT_NAMES = DisplayPanel.FORMAT_NAMES;
    
    //split types
    public static final int NO_SPLIT = 0;
    public static final int VERT_SPLIT = 1;
    public static final int HORIZ_SPLIT = 2;
    
    //sons' indices
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;
 
    private class SplitTreeNode {
    	int splitType;
    	SplitTreeNode son_a, son_b;
    	JPanel viewPanel;
    	JPanel bgPanel;

    	SplitTreeNode () {
    		splitType = NO_SPLIT;
    		son_a = son_b = null;
    		viewPanel = null;
    		bgPanel = null;
    	}
    	
    }
    
    public String[] getSubviewNames() {
    	String[] res = new String[views.size()];    	
    	for (int i = 0; i < res.length; i++) {
    		res[i]  = ((JPanel) views.get(i)).getName();
    	}    	
    	return res;
    }
    
    /**
     * A simple constructor.
     * Receives an arrays representing
     * the building tree divisor and the split deviations.
     */
    public ComplexedView(JFrame owner,
    					 int[] inViewMap,
						 double[] inDivision) {
		//create a simple grid layout                                             
		setLayout(new GridLayout(1, 1));
		
		//store summarizing values
		ownerFrame = owner;

		//we use the map input (int array) to build
		//the tree structure
		SplitTreeNode iterNode;
		iterNode = rootSplit = new SplitTreeNode();
		Vector unattendedNodes = new Vector();

		final JPanel bgPanel = (JPanel) add(new JPanel(new BorderLayout()));
		JPanel iterPanel = bgPanel;
		rootSplit.bgPanel = bgPanel;
		
		JSplitPane newSplit; 	// general used variable
		int jSplitType;		// general used variable

		// inViewMap lists the tree in pre-order: a split code, then its first (left/top) subtree,
		// then its second. Each split stores its second child as pending and descends into the
		// first. Each NO_SPLIT moves to the next pending child, and construction ends when none is
		// left. Example: {1, 0, 2, 0, 0} gives a top pane and a bottom pane, and the bottom pane
		// is split into two side by side.
		for (int i = 0; i < inViewMap.length; i++) {
			iterNode.splitType = inViewMap[i];
			jSplitType = -10;	// not valid value
			
		    switch (inViewMap[i]) {
				case NO_SPLIT :
				    // Entries after the last pending leaf are ignored. A code other than 0, 1 or 2
				    // only sets splitType on the current node, and the next entry overwrites it.
				    if (unattendedNodes.size() == 0) return;
				    iterNode = (SplitTreeNode) unattendedNodes.remove(0);
				    iterPanel= iterNode.bgPanel;
				break;
						    
				case VERT_SPLIT :
					iterNode.son_a = new SplitTreeNode();
					iterNode.son_b = new SplitTreeNode();
					// Swing's VERTICAL_SPLIT stacks its two panes one above the other, so
					// VERT_SPLIT yields top/bottom panes and HORIZ_SPLIT yields side-by-side
					// panes.
					jSplitType = JSplitPane.VERTICAL_SPLIT;
					newSplit = (JSplitPane) iterPanel.add(
									new JSplitPane(jSplitType));
					
					//set the divider location and resizing according to
					//splitDeviation input
					if (inDivision != null) {
						// inDivision is indexed like inViewMap and is read only at split
						// positions. Each value is a proportion, and Swing throws
						// IllegalArgumentException for values outside 0.0 to 1.0.
						newSplit.setDividerLocation(inDivision[i]);
						newSplit.setResizeWeight(inDivision[i]);
					}
		
					iterPanel = new JPanel(new BorderLayout());
					// JSplitPane fills its first slot before its second, so the first panel added
					// becomes son_a (left/top) and the second becomes son_b.
					newSplit.add(iterPanel);
					iterNode.son_b.bgPanel = new JPanel(new BorderLayout());
					newSplit.add(iterNode.son_b.bgPanel);
					iterNode.son_a.bgPanel = iterPanel;
					// Inserting at index 0 makes unattendedNodes a stack, so a second child is
					// filled only after the whole first subtree is done.
					unattendedNodes.add(0, iterNode.son_b);
					iterNode = iterNode.son_a;
				break;
				
				case HORIZ_SPLIT :
					iterNode.son_a = new SplitTreeNode();
					iterNode.son_b = new SplitTreeNode();
					jSplitType = JSplitPane.HORIZONTAL_SPLIT;
					newSplit = (JSplitPane) iterPanel.add(
									new JSplitPane(jSplitType));

					//set the divider location and resizing according to
					//splitDeviation input
					if (inDivision != null) {
						newSplit.setDividerLocation(inDivision[i]);
						newSplit.setResizeWeight(inDivision[i]);
					}
		
					iterPanel = new JPanel(new BorderLayout());
					newSplit.add(iterPanel);
					iterNode.son_b.bgPanel = new JPanel(new BorderLayout());
					newSplit.add(iterNode.son_b.bgPanel);
					iterNode.son_a.bgPanel = iterPanel;
					unattendedNodes.add(0, iterNode.son_b);
					iterNode = iterNode.son_a;
				break;
			  }		    
		   }
    }
    
    /**
     * Saves this view into a file, specifying its name,
     * its format and the absolute path of the directory
     * the file is to be stored in.
     */
    public boolean saveAsImg(ArrayList inViewNames, String inFormat, String inDirLoc) {
    	int numOfViewsToSave = inViewNames.size();
    	int format = DisplayPanel.getFormatType(inFormat);
    	
    	for (int i = 0; i < numOfViewsToSave; i++)
    	{
    		String name = (inViewNames.get(i)).toString();
    		// Every name in the list must have been registered by addView.
    		DisplayPanel view_i = (DisplayPanel) nameToViewHash.get(name);    		
    	
    		// The file path is inDirLoc joined to the name with no separator, so inDirLoc must end
    		// with one. Saving stops at the first failure, and files already written are kept.
    		if (!view_i.saveImageToFile(inDirLoc + name, 100, format))
    			return false;
    	}
    	
    	return true;
    }    
    
    /**
     * Adds a view to the complexed view in specified location.
     * The location is specified by an array of numerals,
     */
    public int addView(DisplayPanel inView,
    				   JToolBar inToolBar,
    				   String inViewName,
    				   int[] inLocMap,
    				   boolean withScroll)
    {
    	SplitTreeNode node = rootSplit;
    	inView.setName(inViewName);
    	
    	int i;    	
    	// LEFT and TOP both choose son_a, while RIGHT, BOTTOM and any other value choose son_b. An
    	// empty inLocMap addresses the root.
    	for (i = 0; i < inLocMap.length && node != null; i++)
    	{
    		switch (inLocMap[i]) {
    			case LEFT:
    				node = node.son_a;
    			break;
    			
    			case RIGHT:
    				node = node.son_b;
    			break;
    			
    			case TOP:
    				node = node.son_a;
    			break;
    			
    			default:
    				node = node.son_b;
    			break;
    		}
    	}
    	
    	// Returns -1 when the path runs past a leaf or ends on a split node.
    	if (node == null)
    		return -1;
    	
    	//no one can be added to a divided node
    	if (node.splitType != NO_SPLIT) {
    		return -1;
    	}
    	
    	//if a view was previously inserted to this place,
    	//it needs to be removed before
    	if (node.viewPanel != null)
    	{
    		// Replacing a view clears the whole background panel, so its toolbar goes too. Later
    		// entries of views shift down, so indices returned earlier can change.
    		views.remove(node.viewPanel);
    		node.bgPanel.removeAll();
    	}
    	
    	node.viewPanel = inView;    	
    	if (withScroll) {
	    	JScrollPane scroll = new JScrollPane(inView);    	
			scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			node.bgPanel.add(scroll, BorderLayout.CENTER);
    	}
    	else
    	{
    		node.bgPanel.add(inView, BorderLayout.CENTER);
    	}
		if (inToolBar != null) node.bgPanel.add(inToolBar, BorderLayout.NORTH);
    	node.bgPanel.repaint();
    	
    	// The returned index is the view's position in views, which also sets its place in the
    	// page order.
    	int viewInd = views.size();
    	views.add(inView);    	
    	// A later view with the same name replaces the earlier one in the lookup used by
    	// saveAsImg.
    	nameToViewHash.put(inView.getName(), inView);    	

    	//index of the newly added view
    	return viewInd;
    }


    public void setDlgListener(DlgListener listener) {
    	dlgListener = listener;
    }
       
    //methods for Printable and Pageable interfaces

    public int print(Graphics g, PageFormat pageFormat, int pageInd) throws PrinterException {
		int numOfPages = getNumberOfPages();
		if (pageInd >= numOfPages)
			return Printable.NO_SUCH_PAGE;

		//we search the views for this page
    	DisplayPanel relevantView = null;
    	int viewsVecSize = views.size();
    	int prevCounter, counter = 0, indInView, i = 0;
    	
    	indInView = 0;
    	// Pages of all views form one sequence in views order. Example: with views of 2 and 3
    	// pages, pageInd 3 falls in the second view as its page 1.
    	for (i = 0; i < viewsVecSize; i++)
    	{
    		relevantView = (DisplayPanel) views.get(i);
    		
    		prevCounter = counter;
    		counter += relevantView.getNumberOfPages();
    		
    		if (pageInd < counter)
    		{
    			indInView = pageInd - prevCounter;
    			break;
    		}
    	}
    	
    	if (relevantView == null)
    		return Printable.NO_SUCH_PAGE;
    	
    	return relevantView.print(g, pageFormat, indInView);
    }
    

    public int getNumberOfPages() {
    	int res = 0;
    	int numOfViews = views.size();
    	
    	for (int i = 0; i < numOfViews; i++)
    	{
    		res += ((DisplayPanel) views.get(i)).getNumberOfPages();
    	}
    	
    	return res;
    }

    
    public PageFormat getPageFormat(int pageInd) {
		int numOfPages = getNumberOfPages();
		if (pageInd >= numOfPages)
		{
			throw new IndexOutOfBoundsException();
		}
		
		// Every page gets a default PageFormat, and the sub-views' formats are not consulted.
		return new PageFormat();
    }
		
		
    public Printable getPrintable(int pageInd)
    									throws IndexOutOfBoundsException {
		int numOfPages = getNumberOfPages();
		if (pageInd >= numOfPages)
			throw new IndexOutOfBoundsException();
		
		// This view serves every page, and its print method hands each page to the sub-view that
		// owns it.
		return this;
    }

} //end of class
