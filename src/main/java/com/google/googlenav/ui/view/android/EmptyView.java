/*
 * Declares an empty package-private class with no members.
 */
package com.google.googlenav.ui.view.android;

class EmptyView {
}
