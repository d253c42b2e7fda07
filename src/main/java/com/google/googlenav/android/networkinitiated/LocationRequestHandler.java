/*
 * Answers a remote-intent broadcast by reporting the device's last known location, but only once a
 * push registration token has been stored in the "network_initiated_prefs" preferences by
 * TokenSaveCallback. The location is packed into a LocationReport that is posted to the EventBus,
 * with this handler passed in as the report's response callback. The preference file name and
 * TOKEN_KEY must stay in step with TokenSaveCallback, or no location is ever sent.
 */
package com.google.googlenav.android.networkinitiated;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.googlenav.friend.android.FriendServiceHelper;

import app.geo.GeoPoint;
import app.locationhistory.LocationReport;
import app.locationhistory.ResponseCallback;
import app.model.NavSettings;
import app.net.EventBus;
import app.tags.ProtoMessage;
import app.tags.TagIo;

/**
 * Intent handler for location requests.
 * <p>
 * Obtains the last known location from the system and submits it to the cache.
 */
public class LocationRequestHandler implements IntentHandler, ResponseCallback {
  private final Context context;

  public LocationRequestHandler(Context context) {
    this.context = context;
  }

  @Override
  public void handle(Intent locationRequestIntent) {
    SharedPreferences settings = context.getSharedPreferences("network_initiated_prefs",
        Context.MODE_PRIVATE);
    // Only the presence of the key is checked; the stored token value is never read here.
    if (!settings.contains(TokenSaveCallback.TOKEN_KEY)) {
      // No registration token saved yet.
      return;
    }

    // When no last known location is available, nothing is posted and the request is silently
    // dropped.
    Location location = FriendServiceHelper.getLastKnownLocation(context);
    if (location != null) {
      GeoPoint geoPoint = FriendServiceHelper.toLatLng(location);
      // The cast truncates the accuracy radius in metres, so 12.7 becomes 12.
      int accuracy = (int) location.getAccuracy();
      String provider = location.getProvider();
      // The fix time, in milliseconds since the epoch, is passed along so the report carries when
      // the position was measured rather than when it was sent.
      long millis = location.getTime();

      // Passing this as the callback routes the server reply to onResponse.
      LocationReport cacheRequest = new LocationReport(geoPoint, provider, accuracy, null, false,
          true, false, 0L, NavSettings.getInstance().getDefaultMode(), null, null, this, false,
          millis);

      EventBus.getInstance().post(cacheRequest);
    }
  }

  @Override
  public boolean accepts(Intent intent) {
    // The match is an exact, case-sensitive comparison, so any other action leaves the intent to
    // the other handlers.
    return intent.getAction().equals("android.intent.action.REMOTE_INTENT");
  }

  @Override
  public void onResponse(boolean bSuccess, ProtoMessage response) {
    TagIo.getIntOr(response, 1, -1);
  }
}
