/*
 * Single-method callback that receives an IncomingEvent.
 */
package app.handlers;

public interface MessageListener {
	void onMessage(IncomingEvent evt);
}
