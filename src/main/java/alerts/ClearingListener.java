package alerts;

/**
 * This class deletes the link to the audible alert from the cached alert
 * object after playback of the alert finishes.
 */

final class ClearingListener implements FinishedListener {
	
	ClearingListener(CachedAlert alert, FinishedListener listener) {
		this.alert = alert;
		this.listener = listener;
	}
	
	@Override
	public void onFinished(Alert alert) {
		// The client sees the cached alert, not the inner player.
		listener.onFinished(this.alert);
		// The link is cleared only after notifying, under the alert's own lock that guards these
		// fields.
		synchronized(this.alert) {
			this.alert.player = null;
			this.alert.listener = null;
		}
	}
	
	private final CachedAlert alert;
	private final FinishedListener listener;
}
