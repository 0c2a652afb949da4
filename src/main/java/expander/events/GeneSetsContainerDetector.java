package expander.events;

import edu.tau.compbio.ds.GeneSetsContainer;

/**
 * Finds a stored gene sets container by its key and study.
 */
public interface GeneSetsContainerDetector {
	GeneSetsContainer getSetsContainer(String inBaseSetsKey, String inStudyID);
}
