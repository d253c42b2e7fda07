package app.handlers;

import wire.Payload;

/**
 * Wraps the dispatch call with a captured binder and response so it can be passed anywhere a
 * Runnable is accepted.
 */
final class ConnectionRunnable implements Runnable {
	final ChannelBinder binder;
	final Payload response;

	ConnectionRunnable(ChannelBinder v, Payload payload) {
		binder = v;
		response = payload;
	}

	@Override
	public void run() {
		ReportingStateRequest.dispatch(binder, response);
	}
}
