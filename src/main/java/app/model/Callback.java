/*
 * Single-method listener notified through onComplete when an operation finishes.
 */
package app.model;

public interface Callback {
	public void onComplete();
}
