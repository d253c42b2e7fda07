/*
 * Empty type whose instances LabelKey compares by identity.
 */
package com.google.android.maps.driveabout.vector;

public class FontStyle {
    FontStyle() {
    }
}
