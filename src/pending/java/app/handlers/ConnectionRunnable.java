/*
 * Runnable that passes a stored listener and response to ReportingStateRequest.dispatch whenever
 * it is run, so the dispatch can be deferred.
 */
package app.handlers;

import app.tags.ProtoMessage;

final class ConnectionRunnable implements Runnable {
	final ResponseListener binder;
	final ProtoMessage response;

	ConnectionRunnable(ResponseListener v, ProtoMessage payload) {
		binder = v;
		response = payload;
	}

	@Override
	public void run() {
		ReportingStateRequest.dispatch(binder, response);
	}
}
