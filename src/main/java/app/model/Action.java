/*
 * Command interface whose perform method carries out one action.
 */
package app.model;

public interface Action {
	public void perform();
}
