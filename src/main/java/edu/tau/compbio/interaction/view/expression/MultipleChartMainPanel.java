package edu.tau.compbio.interaction.view.expression;

import edu.tau.compbio.ds.MatrixData;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Side-by-side charts of the expression profiles of gene sets: one chart per set, a line per gene
 * across the conditions.
 */
public class MultipleChartMainPanel extends JPanel {
	/**
	 * @param inOwner the window the panel is shown in; may be null.
	 * @param inGeneSets per chart, the probe ids of its genes; ids not in the matrix are left out.
	 */
	public MultipleChartMainPanel(JFrame inOwner, MatrixData inExpr, Vector<String>[] inGeneSets, String[] inLabels) {
		setLayout(new GridLayout(1, inGeneSets.length));
		for (int s = 0; s < inGeneSets.length; s++) {
			DefaultCategoryDataset data = new DefaultCategoryDataset();
			for (String id : inGeneSets[s]) {
				int row = inExpr.getProbeIndex(id);
				for (int c = 0; row >= 0 && c < inExpr.sizeConditions(); c++) {
					data.addValue(inExpr.getFloatValue(row, c), id, inExpr.getConditionTitle(c));
				}
			}
			ChartPanel chart = new ChartPanel(ChartFactory.createLineChart(inLabels[s], "condition", "expression",
					data, PlotOrientation.VERTICAL, false, true, false));
			chart.setPreferredSize(new Dimension(300, 220));
			add(chart);
		}
	}
}
