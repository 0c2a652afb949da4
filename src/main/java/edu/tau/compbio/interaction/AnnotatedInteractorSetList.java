package edu.tau.compbio.interaction;

import java.util.ArrayList;

/**
 * The interactor sets an algorithm found, in their rank order.
 */
public class AnnotatedInteractorSetList<T extends AnnotatedInteractorSet> extends ArrayList<T> {

	public T getSubset(int inInd) {
		return get(inInd);
	}
}
