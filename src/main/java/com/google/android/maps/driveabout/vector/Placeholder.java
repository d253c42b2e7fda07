/*
 * Empty package-private class with no members or behaviour.
 */
package com.google.android.maps.driveabout.vector;

class Placeholder {
}
