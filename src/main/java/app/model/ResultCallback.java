/*
 * Reports whether an operation succeeded, along with the resulting MediaItem.
 */
package app.model;

public interface ResultCallback {
	public void onResult(boolean ok, MediaItem photo);
}
