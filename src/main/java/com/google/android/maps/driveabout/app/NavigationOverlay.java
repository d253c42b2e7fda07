/*
 * The abstract base for navigation map layers; it adds nothing to AbstractLayer.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.maps.driveabout.vector.AbstractLayer;

public abstract class NavigationOverlay extends AbstractLayer {
}
