/*
 * Log event holding a Throwable, stamped with the creation time.
 */
package app.eventlog;

public class ErrorEvent extends LogEvent {
	private final Throwable error;

	public ErrorEvent(Throwable throwable) {
		this.error = throwable;
	}
}
