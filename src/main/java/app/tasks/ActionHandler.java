package app.tasks;

/**
 * Receives the result code of a track action.
 */
public interface ActionHandler {
	
	/**
	 * Receives notification of the action result.
	 */
	void onAction(int message);

}
