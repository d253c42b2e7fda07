/*
 * Provider status change carrying a status code and optional extras.
 */
package app.eventlog;

import android.os.Bundle;

import org.w3c.dom.Node;

public class ProviderStatusEvent extends ProviderEvent {

	private final int status;
	private Bundle extras;

	public ProviderStatusEvent(long time, String provider, int status, Bundle extras) {
		super(time, provider);
		this.status = status;
		this.extras = extras;
	}

	public ProviderStatusEvent(Node node) {
		super(node);
		// From XML the status attribute is parsed as an int and extras stay null; a missing
		// attribute throws.
		String status = getAttribute(node, "status");
		this.status = Integer.parseInt(status);
	}

	public int getStatus() {
		return status;
	}

	public Bundle getExtras() {
		return extras;
	}
}
