/*
 * Holds at most one outgoing request and posts it once a connection exists. submit stores the
 * request, then sends it at once when connected or else starts a reconnect; as a connection
 * listener the sender posts it on connect and drops it on disconnect or pause.
 */
package app.handlers;

import client.NotificationType;
import client.Notifier;
import core.ConnectionListener;
import core.ErrorHandler;
import app.model.StringTable;
import app.net.BaseRequest;
import app.net.EventBus;

public class PendingRequestSender implements ConnectionListener {
	private BaseRequest pending;
	private Notifier notifier;

	public PendingRequestSender(Notifier notifier) {
		this.notifier = notifier;
		// Registration happens in the constructor, so every instance listens for connection
		// changes.
		ConnectionManager.getInstance().addListener(this);
	}

	private void sendPending() {
		// The request stays stored after posting; only a disconnect, a pause or a new submit
		// replaces it.
		if (pending != null) {
			EventBus.getInstance().post(pending);
			notifier.showNotification(StringTable.getString(383), null, NotificationType.INFO,
					0L);
		}
	}

	@Override
	public void onConnected() {
		sendPending();
	}

	@Override
	public void onDisconnected() {
		pending = null;
	}

	@Override
	public void onIdle() {
	}

	public void submit(BaseRequest request) {
		pending = request;
		// While errors are suspended nothing is sent and no reconnect starts, but the request
		// stays stored.
		if (!ErrorHandler.isSuspended()) {
			if (!ConnectionManager.isConnected()) {
				// With a network error a message is shown and the manager's onConnected is called
				// directly instead of reconnect.
				if (ErrorHandler.getInstance().hasNetworkError()) {
					notifier.showError(StringTable.getString(94));
					ConnectionManager.getInstance().onConnected();
				} else {
					ConnectionManager.getInstance().reconnect();
				}
			} else {
				sendPending();
			}
		}
	}

	@Override
	public void onPaused() {
		pending = null;
	}

	@Override
	public void onStateChanged() {
	}
}
