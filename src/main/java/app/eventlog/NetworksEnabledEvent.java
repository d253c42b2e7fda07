/*
 * Marks networks returning, timed by the clock or XML time.
 */
package app.eventlog;

import org.w3c.dom.Node;

public class NetworksEnabledEvent extends LogEvent {
	public NetworksEnabledEvent() {
	}

	public NetworksEnabledEvent(Node node) {
		super(node);
	}
}
