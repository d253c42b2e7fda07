/*
 * Base for events tied to a location provider; the name is given directly or read from the inner
 * element's provider attribute.
 */
package app.eventlog;

import org.w3c.dom.Node;

/**
 * Superclass for several provider-related events.
 */
public abstract class ProviderEvent extends LogEvent {

	protected final String provider;

	public ProviderEvent(long time, String provider) {
		super(time);
		this.provider = provider;
	}

	public ProviderEvent(Node node) {
		super(node);
		this.provider = getAttribute(node, "provider");
	}

	public String getProvider() {
		return provider;
	}
}
