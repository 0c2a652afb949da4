package edu.tau.compbio.expression.ds;

/**
 * Gives the annotation shown beside a row of a matrix viewer.
 */
public interface AnnotationSupplier {
	/**
	 * @return the annotation of the row's probe id, or null.
	 */
	String getAnnotation(String inId);
}
