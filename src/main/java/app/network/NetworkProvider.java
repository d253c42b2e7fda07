package app.network;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import app.core.AppContext;
import app.geo.GeoPoint;
import app.res.AndroidContext;
import app.settings.BaseLocationProvider;
import app.settings.LocationManager2;

/**
 * The device's own location service: fixes of its GPS and network providers, whichever are
 * enabled. The cost of a fix is its accuracy in meters. Fixes are received on the main looper
 * while the provider's thread waits to be stopped.
 */
public class NetworkProvider extends BaseLocationProvider implements LocationListener {
  private String name = LocationManager.NETWORK_PROVIDER;

  public NetworkProvider(LocationManager2 manager) {
    super(manager, true, false);
  }

  public String getName() {
    return name;
  }

  /** Starts listening, or stops, as the wallpaper does to save power. */
  public void setActive(boolean active) {
    if (active) {
      start();
    } else {
      stop();
    }
  }

  private LocationManager getService() {
    Context context = ((AndroidContext) AppContext.getInstance()).getContext();
    return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  /** Registers for fixes and waits until stop() wakes the lock. */
  protected void poll() {
    LocationManager service = getService();
    String[] names = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    for (int i = 0; i < names.length; i++) {
      if (service.getAllProviders().contains(names[i]) && service.isProviderEnabled(names[i])) {
        service.requestLocationUpdates(names[i], 1000L, 0f, this, Looper.getMainLooper());
      }
    }
    synchronized (lock) {
      while (!stopped) {
        try {
          lock.wait();
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }

  /** Called by stop(): no more fixes are wanted. */
  protected void onStart() {
    getService().removeUpdates(this);
  }

  public void onLocationChanged(Location location) {
    if (stopped) {
      return;
    }
    name = location.getProvider();
    int satellites = location.getExtras() != null ? location.getExtras().getInt("satellites") : 0;
    int cost = location.hasAccuracy() ? (int) location.getAccuracy() : 1000;
    setLocation(new GeoPoint((int) (location.getLatitude() * 1000000.0),
        (int) (location.getLongitude() * 1000000.0)), satellites, 1, cost);
  }

  public void onProviderDisabled(String provider) {
    // The last fix stays until its cost expires.
  }

  public void onProviderEnabled(String provider) {
    getService().requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
  }

  public void onStatusChanged(String provider, int status, Bundle extras) {
    // Only fixes matter here.
  }
}
