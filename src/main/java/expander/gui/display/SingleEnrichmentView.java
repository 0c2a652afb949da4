package expander.gui.display;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.gui.display.DisplayPanel;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.util.StringOps;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One gene set's enriched categories as columns whose height is the category's -log10 p-value, on
 * a scale up to the y range, with the threshold as a dashed red line. A column shows its category
 * and p-value as a tooltip; a click opens a dialog with the category's genes.
 */
public class SingleEnrichmentView extends DisplayPanel {
	private static final int COL_WIDTH = 24, GAP = 8, MARGIN = 30, PLOT_HEIGHT = 150, LABEL_HEIGHT = 120;

	/**
	 * A category enriched in the set: its name, p-values and genes.
	 */
	public static class EnrichmentInfo {
		private final String name;
		private final double pVal, rawPVal;
		private final String[][] geneList;

		EnrichmentInfo(String inName, double inPVal, double inRawPVal, String[][] inGeneList) {
			name = inName;
			pVal = inPVal;
			rawPVal = inRawPVal;
			geneList = inGeneList;
		}

		public String getName() {
			return name;
		}

		/**
		 * @return the p-value the threshold was applied to.
		 */
		public double getPVal() {
			return pVal;
		}

		public double getRawPVal() {
			return rawPVal;
		}

		/**
		 * @return a row per gene: its id and its symbol.
		 */
		public String[][] getGeneList() {
			return geneList;
		}
	}

	/** The dialogs opened so far, one per category. */
	protected Hashtable<EnrichmentInfo, JDialog> enrch2DlgMap = new Hashtable<EnrichmentInfo, JDialog>();
	private final JFrame owner;
	private final int setInd, yRange;
	private final float threshPVal;
	private final ArrayList<EnrichmentInfo> infos = new ArrayList<EnrichmentInfo>();
	private final Hashtable<String, EnrichmentInfo> infoHash = new Hashtable<String, EnrichmentInfo>();
	private final Hashtable<String, Color> colTable = new Hashtable<String, Color>();
	private final Hashtable<String, JComponent> additionalComps = new Hashtable<String, JComponent>();
	private String orgGenesDBUrl;
	private Map<String, String> orgGeneDBMultURLs;

	/**
	 * @param inColorTable the colour of each category; one it lacks is drawn grey.
	 * @param inYRange the -log10 p-value at the top of the scale.
	 */
	public SingleEnrichmentView(JFrame inOwner, int inSetInd, int inAnalType, float inThreshPVal, GeneSet inGeneSet,
			EnrichmentResult inEnrichment, Hashtable inColorTable, int inYRange) {
		owner = inOwner;
		setInd = inSetInd;
		threshPVal = inThreshPVal;
		yRange = Math.max(1, inYRange);
		for (int i = 0; i < inEnrichment.sizeCategories(); i++) {
			String cat = inEnrichment.getCategory(i);
			Object[] ids = inEnrichment.getGeneIds(i).toArray();
			String[][] genes = new String[ids.length][];
			for (int k = 0; k < ids.length; k++) {
				genes[k] = new String[] { ids[k].toString(), inGeneSet.getGeneSymbol(ids[k].toString()) };
			}
			EnrichmentInfo info = new EnrichmentInfo(cat, inEnrichment.getPValue(i), inEnrichment.getRawPValue(i), genes);
			infos.add(info);
			infoHash.put(cat, info);
			Color col = inColorTable == null ? null : (Color) inColorTable.get(cat);
			colTable.put(cat, col == null ? Color.GRAY : col);
		}
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(2 * MARGIN + GAP + infos.size() * (COL_WIDTH + GAP),
				2 * MARGIN + PLOT_HEIGHT + LABEL_HEIGHT));
		setToolTipText("");
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				EnrichmentInfo info = infoAt(e.getX());
				if (info != null) {
					showColInfo(info);
				}
			}
		});
	}

	/**
	 * @return -log10 of the p-value; 0 counts as the smallest double.
	 */
	static double minusLog10(double inPVal) {
		return -Math.log10(Math.max(inPVal, Double.MIN_VALUE));
	}

	private int height(double inMinusLog10) {
		return (int) Math.round(PLOT_HEIGHT * Math.min(inMinusLog10, yRange) / yRange);
	}

	private int colX(int inInd) {
		return MARGIN + GAP + inInd * (COL_WIDTH + GAP);
	}

	private EnrichmentInfo infoAt(int inX) {
		int ind = (inX - MARGIN - GAP) / (COL_WIDTH + GAP);
		if (inX < MARGIN + GAP || ind >= infos.size() || inX >= colX(ind) + COL_WIDTH) {
			return null;
		}
		return infos.get(ind);
	}

	public String getToolTipText(MouseEvent inEvent) {
		EnrichmentInfo info = infoAt(inEvent.getX());
		return info == null ? null : info.getName() + ", p-value " + StringOps.doubleToStr(info.getPVal(), 3);
	}

	protected void paintComponent(Graphics inG) {
		super.paintComponent(inG);
		Graphics2D g = (Graphics2D) inG.create();
		int base = MARGIN + PLOT_HEIGHT;
		g.setColor(Color.BLACK);
		g.drawString("-log10(p-value)", 4, MARGIN - 12);
		g.drawLine(MARGIN, MARGIN, MARGIN, base);
		g.drawLine(MARGIN, base, colX(infos.size()), base);
		for (int v = 0; v <= yRange; v += Math.max(1, yRange / 5)) {
			g.drawString(Integer.toString(v), 4, base - height(v) + 4);
		}
		for (int i = 0; i < infos.size(); i++) {
			EnrichmentInfo info = infos.get(i);
			int h = height(minusLog10(info.getPVal()));
			g.setColor(colTable.get(info.getName()));
			g.fillRect(colX(i), base - h, COL_WIDTH, h);
			g.setColor(Color.BLACK);
			g.drawRect(colX(i), base - h, COL_WIDTH, h);
			Graphics2D label = (Graphics2D) g.create(colX(i), base + 4, COL_WIDTH, LABEL_HEIGHT);
			label.rotate(Math.PI / 2);
			label.drawString(info.getName(), 0, -COL_WIDTH / 3);
			label.dispose();
		}
		g.setColor(Color.RED);
		g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { 4, 4 }, 0));
		int threshY = base - height(minusLog10(threshPVal));
		g.drawLine(MARGIN, threshY, colX(infos.size()), threshY);
		g.dispose();
	}

	private void showColInfo(EnrichmentInfo inInfo) {
		JDialog dlg = createColInfoDlg(inInfo);
		if (!enrch2DlgMap.containsKey(inInfo)) {
			enrch2DlgMap.put(inInfo, dlg);
			dlg.pack();
			dlg.setLocationRelativeTo(this);
		}
		dlg.setVisible(true);
	}

	/**
	 * Makes the dialog of a category: its p-values, its genes (with links to the organism's gene
	 * database), a link per multi-gene database, its additional component, and, last, the Close
	 * button. A category's dialog made before is returned as it is.
	 */
	protected JDialog createColInfoDlg(EnrichmentInfo inInfo) {
		JDialog res = enrch2DlgMap.get(inInfo);
		if (res != null) {
			return res;
		}
		res = new JDialog(owner, inInfo.getName());
		Container c = res.getContentPane();
		c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
		c.add(new JLabel("p-value: " + StringOps.doubleToStr(inInfo.getPVal(), 3) + "    raw p-value: "
				+ StringOps.doubleToStr(inInfo.getRawPVal(), 3)));
		c.add(new SortableTablePanel(new String[] { "Gene ID", "Gene Symbol" }, inInfo.getGeneList(), orgGenesDBUrl,
				0, true));
		if (orgGeneDBMultURLs != null) {
			StringBuilder ids = new StringBuilder();
			for (String[] gene : inInfo.getGeneList()) {
				ids.append(ids.length() == 0 ? "" : ",").append(gene[0]);
			}
			for (Map.Entry<String, String> db : orgGeneDBMultURLs.entrySet()) {
				c.add(new URLLabel(db.getValue() + ids, "Show genes in " + db.getKey()));
			}
		}
		if (getAdditionalComponent4Display(inInfo.getName()) != null) {
			c.add(getAdditionalComponent4Display(inInfo.getName()));
		}
		JPanel buttons = new JPanel();
		JButton close = new JButton("Close");
		final JDialog dlg = res;
		close.addActionListener(e -> dlg.setVisible(false));
		buttons.add(close);
		c.add(buttons);
		return res;
	}

	/**
	 * @param inUrl the base URL that a gene id is added to, for the gene links.
	 */
	public void setOrgGenesDBUrl(String inUrl) {
		orgGenesDBUrl = inUrl;
	}

	/**
	 * @param inUrls per gene database name, the base URL that a category's gene ids are added to,
	 * comma-separated, to show them all.
	 */
	public void setOrgGeneDBMultURLS(Map<String, String> inUrls) {
		orgGeneDBMultURLs = inUrls;
	}

	public Hashtable<String, EnrichmentInfo> getInfoHash() {
		return infoHash;
	}

	/**
	 * @return the colour of each category, under the keys of getInfoHash.
	 */
	public Hashtable<String, Color> getColTable() {
		return colTable;
	}

	public int getSetInd() {
		return setInd;
	}

	/**
	 * The component is shown in the category's dialog.
	 */
	public void setAdditionalComponent4Display(String inCat, JComponent inComp) {
		additionalComps.put(inCat, inComp);
	}

	public JComponent getAdditionalComponent4Display(String inCat) {
		return additionalComps.get(inCat);
	}
}
