package expander.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import expander.ds.MainData;
import expander.ds.Preferences;
import expander.gui.dialog.WelcomeDlg;
import expander.util.ConstStrs;

/**
 * The main window: the menus that start each job, the views of loaded data and results in tabs,
 * and the status line.
 */
public class MainFrame extends JFrame {

	private final Preferences prefs;
	private final String prefsFile;
	private final MainData data;
	private final JLabel statusLine = new JLabel(ConstStrs.DEFAULT_STATUS);
	private final JTabbedPane views = new JTabbedPane();
	private final JMenu fileMenu = new JMenu("File");

	public MainFrame(Preferences inPrefs, String inPrefsFile, MainData inData) {
		super(ConstStrs.FRAME_TITLE_PREFIX);
		prefs = inPrefs;
		prefsFile = inPrefsFile;
		data = inData;
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		addMenuItem(fileMenu, "Exit", e -> exit());
		setJMenuBar(menuBar);
		statusLine.setBorder(BorderFactory.createEtchedBorder());
		getContentPane().add(views, BorderLayout.CENTER);
		getContentPane().add(statusLine, BorderLayout.SOUTH);
		setSize(1000, 700);
		setLocationRelativeTo(null);
	}

	JMenuItem addMenuItem(JMenu inMenu, String inLabel, ActionListener inAction) {
		JMenuItem item = new JMenuItem(inLabel);
		item.addActionListener(inAction);
		inMenu.add(item);
		return item;
	}

	public void setStatus(String inText) {
		statusLine.setText(inText == null ? ConstStrs.DEFAULT_STATUS : inText);
	}

	public String getStatus() {
		return statusLine.getText();
	}

	/**
	 * Shows the welcome message unless the user asked not to see it again; that choice is saved.
	 */
	public void showWelcome() {
		if ("1".equals(prefs.getProperty(Preferences.DO_NOT_SHOW_WELCOME_MESSAGE))) {
			return;
		}
		final WelcomeDlg[] dlg = new WelcomeDlg[1];
		dlg[0] = new WelcomeDlg(this, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (dlg[0].getDoNotShowSelection()) {
					prefs.setProperty(Preferences.DO_NOT_SHOW_WELCOME_MESSAGE, "1");
					prefs.savePrefs(prefsFile);
				}
				dlg[0].dispose();
			}
		});
		dlg[0].pack();
		dlg[0].setLocationRelativeTo(this);
		dlg[0].setVisible(true);
	}

	void exit() {
		prefs.savePrefs(prefsFile);
		dispose();
	}
}
