/*
 * Tests LocationRouter, which passes logged events to registered Android listeners: provider
 * switches reach each LocationListener once per event, and GPS status is stored before GpsStatus
 * listeners are told.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.eventlog.GpsStatusEvent;
import app.eventlog.ProviderDisabledEvent;
import app.eventlog.ProviderEnabledEvent;
import app.eventlog.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationRouterTest {

  /**
   * JUnit builds a new instance for each test, so each test starts with an empty list.
   */
  private final List calls = new ArrayList();

  private final LocationListener listener = new LocationListener() {
    public void onLocationChanged(Location location) {
    }
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    public void onProviderEnabled(String provider) {
      calls.add("on " + provider);
    }
    public void onProviderDisabled(String provider) {
      calls.add("off " + provider);
    }
  };

  @Test
  public void providerSwitchesReachEachListenerOnceUntilRemoved() {
    LocationRouter router = new LocationRouter();
    // The same listener is registered twice for gps with different settings, yet each event
    // reaches it once.
    router.requestUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
    router.requestUpdates(LocationManager.GPS_PROVIDER, 0, 5, listener);
    assertTrue(router.dispatchEvent(new ProviderDisabledEvent(1, LocationManager.GPS_PROVIDER)));
    // The network switch is handled and changes the router's state, but the listener, registered
    // only for gps, gets no call.
    assertTrue(router.dispatchEvent(
        new ProviderDisabledEvent(2, LocationManager.NETWORK_PROVIDER)));
    assertFalse(router.isProviderEnabled(LocationManager.GPS_PROVIDER));
    assertFalse(router.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    router.dispatchEvent(new ProviderEnabledEvent(3, LocationManager.GPS_PROVIDER));
    assertTrue(router.isProviderEnabled(LocationManager.GPS_PROVIDER));
    // After removeUpdates the next switch reaches no one, so only the gps disable and enable are
    // recorded.
    router.removeUpdates(listener);
    router.dispatchEvent(new ProviderDisabledEvent(4, LocationManager.GPS_PROVIDER));
    assertEquals(2, calls.size());
    assertEquals("off gps", calls.get(0));
    assertEquals("on gps", calls.get(1));
    // Events that are not provider switches return false.
    assertFalse(router.dispatchEvent(new UiEvent("zoom")));
  }

  @Test
  public void satelliteCountsAreStoredBeforeListenersHear() {
    final LocationRouter router = new LocationRouter();
    GpsStatus.Listener gps = new GpsStatus.Listener() {
      public void onGpsStatusChanged(int event) {
        calls.add(event + " " + router.getSatelliteStatus().getSatellitesUsed());
      }
    };
    assertTrue(router.addGpsListener(gps));
    // Adding the same GpsStatus listener again returns false.
    assertFalse(router.addGpsListener(gps));
    assertFalse(router.dispatchGpsStatus(new UiEvent("zoom")));
    // Only status events are dispatched; the listener gets event 4 and already reads 6 satellites
    // used, so the counts are stored before it is called.
    assertTrue(router.dispatchGpsStatus(new GpsStatusEvent(4, 9, 6)));
    assertEquals(1, calls.size());
    assertEquals("4 6", calls.get(0));
  }
}
