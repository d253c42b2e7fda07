/*
 * Pairs a timestamp and text with a PhotoKey made from null and that timestamp.
 */
package app.model;

import photocache.PhotoKey;

public class TimedEntry {
	private final Long timestamp;
	private final PhotoKey holder;
	private final String text;

	public TimedEntry(Long l, String s) {
		timestamp = l;
		holder = new PhotoKey(null, l);
		text = s;
	}

	public PhotoKey getHolder() {
		return holder;
	}

	public long getTimestamp() {
		// Unboxes, so a null timestamp throws NullPointerException.
		return timestamp.longValue();
	}

	public String getText() {
		return text;
	}

}
