package expander.events;

/**
 * Brings an operation's questions to the user.
 */
public interface MsgMoover {
	/**
	 * @return true when the user agrees.
	 */
	boolean confirm(String inQuestion);
}
