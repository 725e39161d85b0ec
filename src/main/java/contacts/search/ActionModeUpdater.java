package contacts.search;

/**
 * Parent of the contact search tabs; told to bring its action mode in line with the selection.
 */
public interface ActionModeUpdater {
	/**
	 * Called after the selection in a tab changes.
	 */
	void updateActionMode();
}
