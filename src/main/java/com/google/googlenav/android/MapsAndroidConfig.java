/*
 * Android-specific overrides of NavSettings, drawn from the device and from the gservices settings
 * provider. getGservicesBoolean reads a named 0/1 flag. The unbundled flag drives isRecalculable,
 * and the friend-finder flag, read once and cached, gates hasLayerB. The constructor fixes
 * debuggable from the build type and may accept terms right away.
 */
package com.google.googlenav.android;

import logging.Logger;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import app.model.NavSettings;
import app.res.AndroidContext;
import app.ui4.MapController;
import labs.PlaceCardLab;

public class MapsAndroidConfig extends NavSettings {
    private Boolean friendFinderEnabled;
    private final boolean debuggable;

    public static int getBatteryLevel() {
        Intent batteryStatus = MapsAndroidConfig.getBatteryStatus();
        // Gives a percentage, for example level 45 and scale 50 give 45 * 100 / 50 = 90, with
        // integer division truncating. It is -1 when no battery status is available.
        return batteryStatus == null ? -1 : batteryStatus.getIntExtra("level", 0) * 100 / batteryStatus.getIntExtra("scale", 1);
    }

    private static Intent getBatteryStatus() {
        // Registering a null receiver only returns the last sticky battery broadcast and leaves
        // nothing registered.
        return ((AndroidContext)AndroidContext.getInstance()).getContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    }

    private boolean isUnbundled() {
        return this.getGservicesBoolean("maps_unbundled", false, false);
    }

    // Reads a boolean flag from the gservices settings provider; falls back to missingValue when the
    // flag is absent or the lookup fails.
    private boolean getGservicesBoolean(String key, boolean uninitializedValue, boolean missingValue) {
        // Before the Android context exists, the provider cannot be queried, so the caller's
        // uninitializedValue is returned.
        if (!AndroidContext.isInitialized()) return uninitializedValue;
        Cursor cursor = null;
        try {
            cursor = ((AndroidContext)AndroidContext.getInstance()).getContext().getContentResolver().query(Uri.parse("content://settings/gservices"), new String[]{"name", "value"}, new StringBuilder().append("name='").append(key).append("'").toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only a stored value of 1 counts as true; any other number is false.
                return cursor.getInt(cursor.getColumnIndexOrThrow("value")) == 1;
            }
        }
        catch (Throwable throwable) {
            Logger.log("getGservicesBoolean", throwable);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return missingValue;
    }

    @Override
    public boolean isCustomRoute() {
        return true;
    }

    public MapsAndroidConfig() {
        this.friendFinderEnabled = null;
        this.debuggable = "userdebug".equals(Build.TYPE) || "eng".equals(Build.TYPE);
        // Pending terms are accepted at once unless the unbundled flag is set.
        if (this.isTermsPending() && !this.isRecalculable()) {
            MapController.acceptTerms();
        }
    }

    @Override
    public int getDefaultMode() {
        return MapsAndroidConfig.getBatteryLevel();
    }

    @Override
    public boolean isSimulated() {
        return this.debuggable;
    }

    @Override
    public boolean hasLayerB() {
        boolean enabled;
        if (super.hasLayerB()) {
            // Null means the flag has not been read yet. If the context is still uninitialized at
            // that first read, true is cached for the life of this object.
            if (this.friendFinderEnabled == null) {
                this.friendFinderEnabled = this.getGservicesBoolean("maps_enable_friend_finder", true, false);
            }
            enabled = this.friendFinderEnabled;
            return enabled;
        }
        enabled = false;
        return enabled;
    }

    @Override
    public boolean isVisible() {
        return super.isVisible() && MultiTouchController.getInstance().isMultiTouchSupported();
    }

    @Override
    public boolean isAnimated() {
        return PlaceCardLab.INSTANCE.isActive();
    }

    @Override
    public boolean isWalkable() {
        return false;
    }

    @Override
    public boolean isRecalculable() {
        return this.isUnbundled();
    }
}
