/*
 * Passes MapActivity lifecycle events to the host. Enter, refresh and update each call
 * refreshViews and then refreshState. Enter also forwards to host.callbacks. Leave and close do
 * nothing.
 */
package app.mapview;

import app.strings.LifecycleCallbacks;

class ActivityStateListener implements LifecycleCallbacks {
	final MapActivity host;

	ActivityStateListener(final MapActivity host) {
		this.host = host;
	}

	@Override
	public void onEnter() {
		host.refreshViews();
		host.refreshState();
		host.callbacks.onEnter();
	}

	@Override
	public void onRefresh() {
		host.refreshViews();
		host.refreshState();
	}

	@Override
	public void onLeave() {
	}

	@Override
	public void onUpdate() {
		host.refreshViews();
		host.refreshState();
	}

	@Override
	public void onClose() {
	}
}
