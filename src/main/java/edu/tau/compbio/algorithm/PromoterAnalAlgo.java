package edu.tau.compbio.algorithm;

import java.io.File;

/**
 * The setup of a promoter analysis: the folder it works in, made when missing.
 */
public class PromoterAnalAlgo {
	public PromoterAnalAlgo(String inWorkDir) {
		new File(inWorkDir).mkdirs();
	}
}
