/*
 * Log event holding a status code and an enabled flag.
 */
package app.eventlog;

public class StatusEvent extends LogEvent {
	private final int status;
	private final boolean enabled;

	public StatusEvent(int status, boolean enabled) {
		this.status = status;
		this.enabled = enabled;
	}
}
