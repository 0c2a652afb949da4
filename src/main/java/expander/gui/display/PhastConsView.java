package expander.gui.display;

import edu.tau.compbio.gui.display.DisplayPanel;
import edu.tau.compbio.gui.display.TextPanel;

import expander.ds.PhastConsSol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;

/**
 * View for PhastCons analysis. Shows charts that include the conservation score for target and background peaks.
 * 
 *
 */
public class PhastConsView extends ComplexedView {
		
		/**
		 * createToolBar checks only RESET_TOOL, ZOOM_IN_TOOL and ZOOM_OUT_TOOL. Putting one of
		 * these in _hiddenToolBarItems leaves its button out. SAVE_IMAGE_TOOL has no button there.
		 */
		public enum ToolBarItem
		{
			RESET_TOOL(0),
			SAVE_IMAGE_TOOL(1),
			ZOOM_IN_TOOL(2),
			ZOOM_OUT_TOOL(3);
			
			private int ind = -1;
			
			ToolBarItem(int ind)
			{
				this.ind = ind;
			}
			
			public int getIndex()
			{
				return ind;
			}
		}
    static final int[] VIEW_MAP = {HORIZ_SPLIT, NO_SPLIT, NO_SPLIT};
    static final int[] VIEW_PANEL_POS = new int[]{RIGHT};
    static final int[] INFO_PANEL_POS = new int[]{LEFT};
    private static final double[] VIEW_DEV_MAP = new double[]{0.25};
    static final String INFO_TITLE = "Analysis Info:";
    static final String VIEW_TITLE = "Conservation Plot";
    private Dimension preferredSize = new Dimension(700,500);
    private PhastConsSol sol;
    private TextPanel infoPanel;
    /**
     * The x axis runs from MIN_POS to MIN_POS + XAxisSize, here -2 to 2, matching the kb axis
     * label with the peak summit at 0.
     */
    private double MIN_POS = -2;
    private double XAxisSize = 4;
    private JToolBar _toolBar;
    protected String imageDir = "/images/";
    private HashSet<ToolBarItem> _hiddenToolBarItems = new HashSet<ToolBarItem>();

    public PhastConsView(JFrame owner, PhastConsSol inSol)
		{
        super(owner, VIEW_MAP, VIEW_DEV_MAP);
        this.sol = inSol;
        initView();
    }

    protected void initView()
		{
        // add info panel:
        this.infoPanel = new TextPanel();
        infoPanel.addRow(INFO_TITLE, 0, 0);
        infoPanel.addRow(sol.getOpInfo(), 1, 1);

        // view name is the info title without its trailing colon
        String viewName = INFO_TITLE;
        if (viewName.indexOf(":") >= 0)
        {
						viewName = viewName.substring(0, viewName.indexOf(":"));
        } 
        super.addView(infoPanel, null, viewName, INFO_PANEL_POS, false);
        // add PhastCons panel:
        super.addView(createChartsPanel(), null, VIEW_TITLE, VIEW_PANEL_POS, false);
    }

    
    
    private DisplayPanel createChartsPanel() {
		  // target set phastcons data
      XYSeries tgSeries = new XYSeries("Target Peaks");
      // background set phastcons data
      XYSeries bgSeries = new XYSeries("Backgorund Peaks");
      
      ArrayList<Double> tgCons = sol.getTgCons();
      ArrayList<Double> bgCons = sol.getBgCons();
      // Index i maps to MIN_POS + i / normFactor. With 4000 values normFactor is 1000, so index 0
      // plots at -2, index 2000 at 0 and index 3960 at 1.96. An empty list gives 0 here, but the
      // loop then does not run.
      double normFactor = tgCons.size() / XAxisSize;
    		// sample every 40th position, mapped onto the x axis range
    		for(int i=0;i<tgCons.size();i++){
    			// bgCons is read at the same indices, so it must be at least as long as tgCons.
    			// With 4000 values this keeps 100 points per series.
    			if(i%40==0){
    				tgSeries.add((MIN_POS+i/normFactor), tgCons.get(i));
    				bgSeries.add((MIN_POS+i/normFactor), bgCons.get(i));
    			}
    		}
		  	XYSeriesCollection dataset = new XYSeriesCollection();
			dataset.addSeries(tgSeries);
			dataset.addSeries(bgSeries);
			
			// Create chart
			JFreeChart chart = ChartFactory.createXYLineChart(VIEW_TITLE,
					"Distance from peak summit (kb)",
					"PhastCons score",
					dataset,
					PlotOrientation.VERTICAL,
					true,true,false);
			chart.setBackgroundPaint(Color.white);
			
			XYPlot plot = chart.getXYPlot();
			plot.setBackgroundPaint(Color.white);
			plot.setDomainGridlinePaint(Color.lightGray);
			plot.setRangeGridlinePaint(Color.lightGray);

			
			// Shapes are hidden so only the spline curves are drawn. The renderer needs every
			// point of a series; see initialise.
			XYCardinalSplineRenderer renderer = new XYCardinalSplineRenderer();
			renderer.setSeriesShapesVisible(0, false);
			renderer.setSeriesShapesVisible(1, false);
			renderer.setSeriesShapesVisible(2, false);
			plot.setRenderer(renderer);
			
			// Setup chart panel
			final ChartPanel chartPanel = new ChartPanel(chart, true, true, true, true, false);
			chartPanel.setPreferredSize(preferredSize);

			// Wrapping the chart lets wheel and toolbar zoom enlarge its preferred size, which the
			// scroll pane then scrolls.
			MyDisplayPanel dp = new MyDisplayPanel(chartPanel);
	        dp.setBackground(Color.WHITE);
	        
			JScrollPane panel = new JScrollPane(dp);
			_toolBar = dp.createToolBar();
	    _toolBar.setVisible(true);
	    _toolBar.setAlignmentX(0);
	    
	    DisplayPanel sp = new DisplayPanel();
	    sp.setLayout(new BorderLayout());
	    sp.add(_toolBar, BorderLayout.NORTH);
	    sp.add(panel, BorderLayout.CENTER);
	    sp.setBackground(Color.WHITE);
	    sp.setAutoscrolls(true);
	    sp.canFitToFrame();
	    
	    return sp;
	  }
	public class MyDisplayPanel extends DisplayPanel {
		 /**
		  * Never below 1.0. The wheel, zoomOut and reset all clamp to it, while zoomIn has no
		  * upper bound.
		  */
		 private float scale = 1.0F;
		 private ChartPanel chartPanel;

     public MyDisplayPanel(ChartPanel chartPanel)
     {
         setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
         this.chartPanel = chartPanel;
         add(chartPanel);
         
         addMouseWheelListener(new MouseAdapter()
         {
             public void mouseWheelMoved(MouseWheelEvent e)
             {
                 // Each wheel notch changes scale by 0.05, shrinking it for negative rotation.
                 // From 1.03, a step of -0.05 clamps to 1.0 rather than 0.98.
                 float delta = 0.05F * e.getWheelRotation();
                 if(scale + delta < 1.0F)
                     scale = 1.0F;
                 else
                     scale += delta;
                 // FlowLayout honours the preferred size, so the chart grows beyond the view
                 // instead of being stretched to fit.
                 chartPanel.setPreferredSize(getPreferredSize());
                 chartPanel.revalidate();
                 chartPanel.repaint();
             }
         });
     }

     public Dimension getPreferredSize()
     {
         // Scaled from the view's base 700x500; at scale 1.5 this gives 1050x750.
         Dimension size = new Dimension(preferredSize.width, preferredSize.height);
         size.width = Math.round(size.width * scale);
         size.height = Math.round(size.height * scale);
         return size;
     }
     
     public JToolBar createToolBar()
     {
         JToolBar toolBar = new JToolBar();
         toolBar.setFloatable(false);
         if(!_hiddenToolBarItems.contains(ToolBarItem.RESET_TOOL))
         {
	           // Icons are loaded from the classpath under imageDir, here /images/reset.gif.
	           JButton resetBtn = (JButton)toolBar.add(new JButton(new ImageIcon(getClass().getResource(imageDir + "reset.gif"))));
	           resetBtn.setToolTipText("Reset Size");
	           resetBtn.addActionListener(new ActionListener()
	           {
		             public void actionPerformed(ActionEvent e)
		             {
		                 // Reset also restores the chart's auto bounds, undoing any zoom done
		                 // inside the chart itself as well as the panel scale.
		                 scale = 1.0F;
		                 chartPanel.setPreferredSize(preferredSize);
		                 chartPanel.restoreAutoBounds();
		                 chartPanel.revalidate();
		                 chartPanel.repaint();
		             }
	           });
         }
         if(!_hiddenToolBarItems.contains(ToolBarItem.ZOOM_OUT_TOOL))
         {
           JButton zoomOutBtn = (JButton)toolBar.add(new JButton(new ImageIcon(getClass().getResource(imageDir + "zoomout.gif"))));
           zoomOutBtn.setToolTipText("Zoom Out");
           zoomOutBtn.addActionListener(new ActionListener()
           {

	             public void actionPerformed(ActionEvent e)
	             {
	                 zoomOut();
	             }
           });
         }
         if(!_hiddenToolBarItems.contains(ToolBarItem.ZOOM_IN_TOOL))
         {
           JButton zoomInBtn = (JButton)toolBar.add(new JButton(new ImageIcon(getClass().getResource(imageDir + "zoomin.gif"))));
           zoomInBtn.setToolTipText("Zoom In");
           zoomInBtn.addActionListener(new ActionListener()
           {

	             public void actionPerformed(ActionEvent e)
	             {
	                 zoomIn();
	             }
           });
         }

         return toolBar;
     }
     
     public void zoomIn()
     {
         // Steps are 5% and multiplicative, so one zoomIn followed by one zoomOut returns to the
         // same scale.
         scale *= 1.05F;
         chartPanel.setPreferredSize(getPreferredSize());
         chartPanel.revalidate();
         chartPanel.repaint();
     }
     
     public void zoomOut()
     {
         if(scale / 1.05F < 1.0F)
             scale = 1.0F;
         else
             scale /= 1.05F;
         chartPanel.setPreferredSize(getPreferredSize());
         chartPanel.revalidate();
         chartPanel.repaint();
     }
	}

	public class XYCardinalSplineRenderer extends XYLineAndShapeRenderer {
		private static final long serialVersionUID = -5155759408423090131L;

    /**
     * One list serves every series. It is cleared in initialise and after each series is drawn, so
     * series must be drawn one after another.
     */
    private final List<Point2D> points = new ArrayList<Point2D>();

    @Override
    public XYItemRendererState initialise(Graphics2D g2, Rectangle2D dataArea, XYPlot plot, XYDataset data, PlotRenderingInfo info) {
        State state = (State) super.initialise(g2, dataArea, plot, data, info);

        // o padrão é considerar apenas os pontos que são visíveis no gráfico,
        // o que não leva em consideração os pontos de controle.
        state.setProcessVisibleItemsOnly(false);

        // no início de uma série, eu crio a lista de pontos
        this.points.clear();

        // With paths on, the base renderer routes line drawing through drawPrimaryLineAsPath,
        // which this class overrides.
        this.setDrawSeriesLineAsPath(true);
        return state;
    }

    @Override
    protected void drawPrimaryLineAsPath(XYItemRendererState state, Graphics2D g2, XYPlot plot, XYDataset dataset, int pass, int series, int item, ValueAxis domainAxis, ValueAxis rangeAxis, Rectangle2D dataArea) {

        RectangleEdge xAxisLocation = plot.getDomainAxisEdge();
        RectangleEdge yAxisLocation = plot.getRangeAxisEdge();

        double x1;    // series data
        double y1;    // series data

        double transX1;
        double transY1;

        // get the data points.
        x1 = dataset.getXValue(series, item);
        y1 = dataset.getYValue(series, item);
        // Points are collected in screen coordinates, so the spline is computed in Java2D space
        // after axis mapping.
        transX1 = domainAxis.valueToJava2D(x1, dataArea, xAxisLocation);
        transY1 = rangeAxis.valueToJava2D(y1, dataArea, yAxisLocation);

        State s = (State) state;
        // o ideal é nunca adicionar um ponto NaN à lista
        // isso afeta o cálculo dos pontos de controle
        if(!Double.isNaN(transX1) && !Double.isNaN(transY1)) {
            points.add(new Point2D.Double(transX1, transY1));
        }
        // terminou uma série?
        if(item == s.getLastItemIndex()) {

            // não preciso mexer a não ser aqui, quando enfim tenho todos os
            // pontos disponíveis e, consequentemente, conheço todos os
            // pontos de controle que devem ser utilizados

            // obtenho a lista dos pontos da curva
            List<Point2D> pts = points.size() < 2 ? points : getCurvePoints();

            // faço um moveTo para o primeiro ponto; a series without a drawable point draws nothing
            if (!pts.isEmpty()) s.seriesPath.moveTo(pts.get(0).getX(), pts.get(0).getY());

            // passo por todos os pontos da lista, fazendo lineTo
            for(int i = 1; i < pts.size(); i++) {
                Point2D p = pts.get(i);
                s.seriesPath.lineTo(p.getX(), p.getY());
            }
            // desenho a curva
            drawFirstPassShape(g2, pass, series, item, s.seriesPath);
            // limpo a lista de pontos para a próxima série
            this.points.clear();
        }
    }

    /**
     * Computes the points of a cardinal spline curve through the collected points
     */
    @SuppressWarnings("unchecked")
		private List<Point2D> getCurvePoints() {
        // works on the collected points list itself
        List<Point2D> pts = points;
        // Add in a control point at the beginning and end
        Point2D p = (Point2D)pts.get(0).clone();
        pts.add(0, (Point2D)p.clone());
        p = (Point2D)pts.get(pts.size()-1).clone();
        pts.add((Point2D)p.clone());
        // The curve's tension
        double tension = 0.5;

        // The number of segments to create between two points
        int segments = 16;
        // Array for the new curve's points
        List<Point2D> result = new ArrayList<Point2D>();
        
        // Each pass covers the segment from pts[i] to pts[i+1]. With n real points there are n - 1
        // segments of 17 points each, since t runs 0..16 inclusive. So 3 points yield 34, and
        // segment ends appear twice.
        for (int i = 1; i < pts.size()-2; i++) {
            for (int t = 0; t <= segments; t++) {
                // Calculate the coefficients (tangents).  Every point has a tangent.
                double t1x = (pts.get(i+1).getX() - pts.get(i-1).getX()) * tension;
                double t2x = (pts.get(i+2).getX() - pts.get(i).getX()) * tension;
                double t1y = (pts.get(i+1).getY() - pts.get(i-1).getY()) * tension;
                double t2y = (pts.get(i+2).getY() - pts.get(i).getY()) * tension;
                double st = t / (double)segments;
                // Pre-calculate to save cycles
                double c1 =  2 * Math.pow(st, 3)  - 3 * Math.pow(st, 2) + 1; 
                double c2 = -2 * Math.pow(st, 3)  + 3 * Math.pow(st, 2); 
                double c3 =      Math.pow(st, 3)  - 2 * Math.pow(st, 2) + st; 
                double c4 =      Math.pow(st, 3)  -     Math.pow(st, 2);  
                // Calculate the x and y for the point
                double x = c1 * pts.get(i).getX() + c2 * pts.get(i+1).getX() + c3 * t1x + c4 * t2x;
                double y = c1 * pts.get(i).getY() + c2 * pts.get(i+1).getY() + c3 * t1y + c4 * t2y;
                // Add the point
                result.add(new Point2D.Double(x,y));
            }
        }
        return result;
    } 
	}
}
