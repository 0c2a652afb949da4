package amadeus.io;

import amadeus.gui.input.SimpleInputData;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Scanner;

/**
 * Stand-in for the motif finder's parameters file reader: one key=value a line; a key the file
 * does not give takes the finder's default.
 */
public class AmadeusParamFile extends IOManager {
	private final Hashtable<String, String> m_params = new Hashtable<String, String>();

	public AmadeusParamFile(String inParamsFileName) throws FileNotFoundException {
		Scanner in = new Scanner(new File(inParamsFileName));
		while (in.hasNextLine()) {
			String line = in.nextLine();
			int eq = line.indexOf('=');
			if (eq > 0) {
				m_params.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		in.close();
	}

	public String getParam(String inKey) {
		String val = m_params.get(inKey);
		return val != null ? val : SimpleInputData.getDefault(inKey);
	}
}
