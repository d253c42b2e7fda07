/*
 * Keeps the layer menu screen it was created for, as an ActivityHost.
 */
package app.ui3;

final class Callback implements ActivityHost {

	final LayerMenuScreen screen;

	Callback(LayerMenuScreen screen) {
		this.screen = screen;
	}

}
