package alerts;

/**
 * Callback to notify a client that an alert has finished.
 */

public interface FinishedListener {
	
	/**
	 * Receives the alert that ended; it may be called from the playback timer thread.
	 */
	public void onFinished(Alert alert);
}
