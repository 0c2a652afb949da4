package amadeus.gui;

import java.awt.Color;
import java.awt.Font;

/**
 * Stand-in for the motif finder's GUI settings: its background colour and fonts.
 */
public class AmadeusGui {
	public static final Color BG_COLOR = new Color(250, 248, 240);
	public static final String FIXED_FONT_NAME = Font.MONOSPACED;
	public static final Font DISPLAY_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	public static final Font LABEL_FONT_BOLD = new Font(Font.SANS_SERIF, Font.BOLD, 12);
}
