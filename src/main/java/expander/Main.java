/*
 * Reads the preferences file when it exists and selects the organism it names. Then it opens the
 * main window and shows its welcome screen.
 */
package expander;

import java.io.File;

import javax.swing.SwingUtilities;

import expander.ds.MainData;
import expander.ds.Preferences;
import expander.gui.MainFrame;

/**
 * Starts the program: loads the preferences from the working directory and opens the main window.
 */
public class Main {
	public static final String PREFS_FILE = "preferences.properties";

	public static MainFrame start(String inPrefsFile) {
		Preferences prefs = new Preferences();
		if (new File(inPrefsFile).exists()) {
			prefs.loadPrefs(inPrefsFile);
		}
		MainData data = new MainData();
		if (prefs.getProperty(Preferences.ORGANISM) != null) {
			data.setOrgInfo(data.getOrgInfo(prefs.getProperty(Preferences.ORGANISM)));
		}
		MainFrame frame = new MainFrame(prefs, inPrefsFile, data);
		frame.setVisible(true);
		frame.showWelcome();
		return frame;
	}

	public static void main(String[] args) {
		// The window is built through invokeLater, on the Swing event thread.
		SwingUtilities.invokeLater(() -> start(PREFS_FILE));
	}
}
