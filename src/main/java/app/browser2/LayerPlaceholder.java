/*
 * Declares an empty package-private class with no fields or behaviour.
 */
package app.browser2;

class LayerPlaceholder {
}
