package expander.gui.display;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.JFrame;

import edu.tau.compbio.gui.display.TabbedDisplayPanel;
import edu.tau.compbio.gui.display.TextPanel;

import expander.ds.PreprocGEData;
import expander.ds.Preferences;
import expander.ds.ProbeCluster;
import expander.util.Constants;

/**
 * The view of a solution made of groups of probes: the analysis info above a tab for each group.
 * Its helpers build the groups and their heat map settings as the preferences ask.
 */
public class GroupView extends ComplexedView {
	/** The percentage of values at each end that the extreme values colour scale saturates. */
	private static final int EXT_VALS_PERC = 5;

	private final TabbedDisplayPanel groups = new TabbedDisplayPanel();

	public GroupView(JFrame inOwner, String inName, String inOpInfo) {
		super(inOwner, new int[] { VERT_SPLIT, NO_SPLIT, NO_SPLIT }, new double[] { 0.2, 0, 0 });
		setName(inName);
		TextPanel info = new TextPanel();
		info.addRow("Analysis Info:", 0, 0);
		info.addRow(inOpInfo, 1, 1);
		addView(info, null, "Analysis Info", new int[] { TOP }, true);
		addView(groups, null, "Groups", new int[] { BOTTOM }, false);
	}

	public void addGroup(String inTitle, SingleGroupPanel inPanel) {
		groups.addTab(inTitle, inPanel);
	}

	/**
	 * @return the probes of the study as a group shows them: standardized unless the preferences
	 * ask for the values as they are.
	 */
	public static ProbeCluster createCluster(String inName, PreprocGEData inStudy, Collection<String> inProbeIds,
			Preferences inPrefs) {
		ProbeCluster res = new ProbeCluster(inName, inStudy, inProbeIds);
		if (Boolean.parseBoolean(inPrefs.getProperty(Preferences.GROUP_VIEW_STANDARDIZED,
				String.valueOf(Constants.GROUP_VIEW_STANDARDIZED_DEF)))) {
			res.standardize();
		}
		return res;
	}

	/**
	 * @return the values at the bottom and the top of the group's colour scale: its lowest and
	 * highest known values, or with the extreme values colour control those at EXT_VALS_PERC percent
	 * from each end.
	 */
	public static float[] getMatrixRange(ProbeCluster inClust, Preferences inPrefs) {
		float[] vals = new float[inClust.sizeProbes() * inClust.sizeConditions()];
		for (int i = 0; i < inClust.sizeProbes(); i++) {
			System.arraycopy(inClust.getDataRow(i), 0, vals, i * inClust.sizeConditions(), inClust.sizeConditions());
		}
		Arrays.sort(vals);
		int known = vals.length;
		while (known > 0 && Float.isNaN(vals[known - 1])) {
			known--;
		}
		int from = 0, to = known - 1;
		if (getColorControl(inPrefs) == Constants.EXT_VALS_COLOR_CTRL) {
			from = to * EXT_VALS_PERC / 100;
			to = to * (100 - EXT_VALS_PERC) / 100;
		}
		return known == 0 ? new float[] { 0, 0 } : new float[] { vals[from], vals[to] };
	}

	/**
	 * @return the preferred colour control of heat maps: by the range of values or by the extreme
	 * values.
	 */
	public static int getColorControl(Preferences inPrefs) {
		return getPref(inPrefs, Preferences.DATA_MATRIX_VIEW_COLOR_CONTROL, Constants.GE_RANGE_COLOR_CTRL);
	}

	/**
	 * @return the preferred colour scheme of heat maps (one of Constants' coloring schemes).
	 */
	public static int getColorScheme(Preferences inPrefs) {
		return getPref(inPrefs, Preferences.DATA_MATRIX_VIEW_COLOR_SCHEME, Constants.DEF_MATRIX_COLOR_SCHEME);
	}

	private static int getPref(Preferences inPrefs, String inName, int inDefault) {
		try {
			return Integer.parseInt(inPrefs.getProperty(inName, String.valueOf(inDefault)));
		} catch (NumberFormatException e) {
			return inDefault;
		}
	}
}
