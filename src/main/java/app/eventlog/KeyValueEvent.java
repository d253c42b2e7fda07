/*
 * Log event pairing a key with a value, stamped at creation.
 */
package app.eventlog;

public class KeyValueEvent extends LogEvent {
	private final String key;
	private final String value;

	public KeyValueEvent(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
