package app.browser2;

import app.core.AppContext;
import app.locationhistory.LocationPrivacySettings;
import app.settings.LocationManager2;

final class LocationResultTask implements Runnable {
  final AutoSaveTrigger owner;
  final LocationManager2 locationManager;

  LocationResultTask(AutoSaveTrigger owner,
      LocationManager2 locationManager) {
    this.owner = owner;
    this.locationManager = locationManager;
  }

  /**
   * Owner fields are always updated. The pending data is applied only when location privacy is not
   * limited.
   */
  public void run() {
    owner.pendingItem = locationManager.getBestLocation();
    owner.lastTime = locationManager.getBestCost();
    owner.lastSaveTime = AppContext
        .getInstance().getClock().now();
    if (!LocationPrivacySettings.isLimited()) {
      owner.applyPending();
    }
  }
}
