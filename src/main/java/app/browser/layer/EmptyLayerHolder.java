/*
 * Package-private class with only an empty no-argument constructor and no state.
 */
package app.browser.layer;

class EmptyLayerHolder {
	EmptyLayerHolder() {
	}
}
