package app.handlers;

import app.wire.MessageBuffer;

/**
 * Single-method callback given a flag and the reply message.
 */
public interface Callback {
	void onReply(boolean flag, MessageBuffer response);
}
