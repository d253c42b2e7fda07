/*
 * Provider-enabled event, with time and provider given directly or read from XML.
 */
package app.eventlog;

import org.w3c.dom.Node;

public class ProviderEnabledEvent extends ProviderEvent {

	public ProviderEnabledEvent(long time, String provider) {
		super(time, provider);
	}

	public ProviderEnabledEvent(Node node) {
		super(node);
	}
}
