package edu.tau.compbio.ds;

/**
 * The kind of values a data matrix holds.
 */
public class ExperimentalDataType {
}
