package app.eventlog;

/**
 * The request dispatcher's running totals: completed requests, bytes read and written, the
 * latency of the last exchange in milliseconds and the number of failed exchanges.
 */
public class StatsEvent extends LogEvent {
	private final int requests;
	private final long bytesRead;
	private final long bytesWritten;
	private final long latency;
	private final int errors;

	public StatsEvent(int requests, long bytesRead, long bytesWritten, long latency, int errors) {
		this.requests = requests;
		this.bytesRead = bytesRead;
		this.bytesWritten = bytesWritten;
		this.latency = latency;
		this.errors = errors;
	}
}
