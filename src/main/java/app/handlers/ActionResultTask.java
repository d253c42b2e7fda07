package app.handlers;

import app.tags.ProtoMessage;

/**
 * Posted by ActionPacket.dispatch: decodes the reply's result for the listener on the thread that
 * runs it.
 */
final class ActionResultTask implements Runnable {
	final ResponseListener listener;
	final ProtoMessage response;

	ActionResultTask(ResponseListener listener, ProtoMessage response) {
		this.listener = listener;
		this.response = response;
	}

	@Override
	public void run() {
		ActionPacket.dispatchResult(listener, response);
	}
}
