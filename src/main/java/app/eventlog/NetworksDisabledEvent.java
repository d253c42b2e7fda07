/*
 * Marks network loss, timed by the clock or XML time attribute.
 */
package app.eventlog;

import org.w3c.dom.Node;

public class NetworksDisabledEvent extends LogEvent {

	public NetworksDisabledEvent() {
	}

	public NetworksDisabledEvent(Node node) {
		super(node);
	}
}
