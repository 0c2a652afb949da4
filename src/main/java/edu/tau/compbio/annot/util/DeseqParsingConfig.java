package edu.tau.compbio.annot.util;

/**
 * How a DESeq2 annotation file of sample labels is parsed.
 */
public class DeseqParsingConfig {
}
