/*
 * Single-method interface that receives a boolean flag together with a reply message.
 */
package app.handlers;

import app.tags.ProtoMessage;

public interface Callback {
	void onReply(boolean flag, ProtoMessage response);
}
