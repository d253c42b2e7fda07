/*
 * Shows a Prompt and tells whether one is already on screen.
 */
package app.handlers;

public interface PageListener {
	void show(Prompt prompt);

	boolean isShowing();
}
