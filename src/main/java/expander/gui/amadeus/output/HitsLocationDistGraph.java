package expander.gui.amadeus.output;

import amadeus.gui.AmadeusGui;

import java.awt.Font;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Data collector for the hits-location-distribution. It is meant to recieve information about hits distributions from multiple organisms,
 * and create a graph out of this data. The information for each count is added using the addBinsCount function.
 * 
 */
public class HitsLocationDistGraph
{
	/* default categorial data set for the graph */
    private DefaultCategoryDataset m_chartData;
    
    /**
     * Start position and bin size turn a bin index into the position plotted on the category axis.
     */
    private int m_fromPos;
    private double m_binSize;
    
    /** 
     * Initializes the data structures of the graph.
     */
    public HitsLocationDistGraph(int fromPos, double binSize)
    {
    	m_chartData = new DefaultCategoryDataset();
    	m_fromPos = fromPos;
    	m_binSize = binSize;
    }
    
    /**
     * Bin frequency is equal to number of bin-hits divided by number of windows in bin.
     * The first is stored in binsCount[] the second in binsWindows[]
     * @param countName name of the count (could index organism or chromosome)
     * @param binsCount array to store number of hits within each bin
     * @param countSum total number of hits
     * @param coverage total number of genes
     * @param binsWindows array to store number of windows in each bin
     * @param windowsSum total number of windows
     */
    public void addBinsCount(String countName, int[] binsCount, int countSum, int coverage, int[] binsWindows, int windowsSum)
    {
    	// The series label carries the totals, e.g. "org1 (120 hits, 45 genes)". Adding the same
    	// label again replaces that series' values at matching positions.
    	String name = countName+" ("+countSum+" hits, "+coverage+" genes)";
    	// binsWindows must be at least as long as binsCount.
    	int nBins = binsCount.length;
    	
    	for (int i=0; i<nBins; i++)
    	{
    		// The frequency is smoothed by small constants; bins with no windows get zero frequency.
    		double binFreq = 0.0;
    		
    		// binsCount 5, nBins 10, 1000 windows gives (5+0.001)/1000.01, about 0.005. Because of
    		// the small constants, a bin with windows but no hits gets a tiny nonzero value.
    		if (binsWindows[i] != 0)
    			binFreq = (binsCount[i] + 0.01/nBins) / (binsWindows[i]+0.01);
    		
    		// Each point sits at its bin's midpoint. With fromPos -1000 and binSize 100, bin 2 is
    		// plotted at -1000+250 = -750.
    		int binAvgPos = m_fromPos + (int)((i+0.5)*m_binSize);
    		// Scaling by 10000 matches the detailed axis label "no. hits / 10000 windows", so
    		// 0.005 is plotted as 50. Categories keep the order they were first added in.
    		m_chartData.addValue(10000.0*binFreq,name,new Integer(binAvgPos));
    	}
    }
    
    /**
     * Creates the detailed chart panel with a toolbar and axes etc.
     * @return chart panel object
     */
    public ChartPanel createDetailedPanel()
    {
    	JFreeChart chart = createDetailedLineChart("Hits locations","location","no. hits / 10000 windows",m_chartData);
    	return new ChartPanel(chart);
    }
    
    /**
     * Creates the concise chart. This graph includes no axes and legend.
     * @return the created chart
     */
    public JFreeChart createConciseChart()
    {
    	return createConciseLineChart(m_chartData);
    }
    
    /**
     * Creates a Line-chart to use as an hits density in a table-row etc.
     */
    private JFreeChart createConciseLineChart(CategoryDataset dataset)
	{
		// create plot 	
		CategoryAxis categoryAxis = new CategoryAxis();
	    ValueAxis valueAxis = new NumberAxis();
	    LineAndShapeRenderer renderer = new LineAndShapeRenderer();
	    // Lines only, with no point shapes, so the compact chart stays readable at small sizes.
	    renderer.setBaseLinesVisible(true);
	    renderer.setBaseShapesVisible(false);
	    renderer.setLinesVisible(true);
	    
	    CategoryToolTipGenerator catGen = new StandardCategoryToolTipGenerator();
	    renderer.setToolTipGenerator(catGen);
	    
	    CategoryPlot plot = new CategoryPlot(dataset, categoryAxis, valueAxis, renderer);
	    // All axes and tick labels are hidden so only the curve is drawn.
	    valueAxis.setAxisLineVisible(false);
	    valueAxis.setTickLabelsVisible(false);
	    categoryAxis.setAxisLineVisible(false);
	    categoryAxis.setTickLabelsVisible(false);
	    categoryAxis.setVisible(false);
	    plot.setOrientation(PlotOrientation.VERTICAL);
	    
	    JFreeChart chart = new JFreeChart(plot);
		
		// customize chart
	    chart.removeLegend();

		return chart;
	}
    
    /**
     * Creates a detailed Line-chart
     */
    private JFreeChart createDetailedLineChart(String title, String categoryAxisLabel, String valueAxisLabel, 
    										   CategoryDataset dataset)
	{
		// create plot 	
    	CategoryAxis categoryAxis = new CategoryAxis(categoryAxisLabel);
    	categoryAxis.setLabelFont(new Font(AmadeusGui.DISPLAY_FONT.getName(),Font.PLAIN,11));
    	categoryAxis.setTickLabelFont(new Font(AmadeusGui.FIXED_FONT_NAME,Font.PLAIN,10));
    	
	    ValueAxis valueAxis = new NumberAxis(valueAxisLabel);
	    valueAxis.setLabelFont(new Font(AmadeusGui.DISPLAY_FONT.getName(),Font.PLAIN,11));
	    valueAxis.setTickLabelFont(new Font(AmadeusGui.FIXED_FONT_NAME,Font.PLAIN,10));
	    // Value tick labels are drawn vertically.
	    valueAxis.setVerticalTickLabels(true);
	    valueAxis.setAutoTickUnitSelection(true);
	    
	    LineAndShapeRenderer renderer = new LineAndShapeRenderer();
	    
	    CategoryToolTipGenerator catGen = new StandardCategoryToolTipGenerator();
	    renderer.setToolTipGenerator(catGen);
	    
	    CategoryPlot plot = new CategoryPlot(dataset, categoryAxis, valueAxis, renderer);
	    plot.setOrientation(PlotOrientation.VERTICAL);
	    
	    Font titleFont = new Font(AmadeusGui.DISPLAY_FONT.getName(),Font.BOLD,14);
	    // The legend flag must stay true, because the legend's font is set on the next statement.
	    JFreeChart chart = new JFreeChart(title, titleFont, plot, true);
	    
		// customize chart
	    chart.getLegend().setItemFont(new Font(AmadeusGui.DISPLAY_FONT.getName(),Font.PLAIN,11));
		return chart;
	}
}
