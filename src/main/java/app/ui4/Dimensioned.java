/*
 * A layout source that also reports its width, its height and a GeoPoint bounds value.
 */
package app.ui4;

import app.geo.GeoPoint;

public interface Dimensioned extends LayoutSource {

  int getWidth();

  int getHeight();

  GeoPoint getBounds();

}
