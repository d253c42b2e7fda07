/*
 * Package-private class with no members or behavior of its own.
 */
package app.ui4;

class EmptyMarker {
}
