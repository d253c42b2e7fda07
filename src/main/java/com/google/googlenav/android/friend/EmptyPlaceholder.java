/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.google.googlenav.android.friend;

class EmptyPlaceholder {
}
