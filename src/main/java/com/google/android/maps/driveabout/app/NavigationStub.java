/*
 * Declares an empty package-private class with no members at all.
 */
package com.google.android.maps.driveabout.app;

class NavigationStub {
}
