/*
 * Layout contract: measure for a ZoomLevel, plus queries for fixed, visible, padding, spacing and
 * minimum.
 */
package app.ui4;

import app.geo.ZoomLevel;

public interface LayoutSource {

  int measure(ZoomLevel zoom);

  boolean isFixed();

  int getPadding();

  int getSpacing();

  boolean isVisible();

  int getMinimum();

}
