/*
 * Base TextHandler whose handleText always throws IllegalStateException unless a subclass
 * overrides it.
 */
package app.handlers;

public abstract class AbstractHandler implements TextHandler {
	@Override
	public void handleText(String s) {
		throw new IllegalStateException();
	}
}
