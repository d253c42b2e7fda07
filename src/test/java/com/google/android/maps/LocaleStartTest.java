/*
 * Checks that a first start under the es-rMX locale centres the map at 19427050, -99127571
 * micro-degrees, that is 19.427050, -99.127571.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;

import app.geo.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LocaleStartTest extends ServerTestBase {

  @Test
  @Config(qualifiers = "es-rMX")
  public void firstStartInMexicanSpanishShowsMexicoCity() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.start(null).get();
    assertEquals(new GeoPoint(19427050, -99127571), activity.getState().getMapView().getCenter());
  }
}
