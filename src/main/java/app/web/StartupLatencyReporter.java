/*
 * Computes the milliseconds between NavigationActivity's recorded start time and
 * SystemClock.elapsedRealtime(), cast to int, and writes that value both to DebugLog and to the
 * quiet log.
 */
package app.web;

import android.os.SystemClock;

import com.google.android.maps.driveabout.app.DebugLog;
import com.google.android.maps.driveabout.app.NavigationActivity;

import app.maps.util.MapsUtils;

final class StartupLatencyReporter implements Runnable {
    final FollowLocationState owner;

    StartupLatencyReporter(FollowLocationState paramFollowLocationState) {
        this.owner = paramFollowLocationState;
    }

    @Override
    public void run() {
        int i = (int)(SystemClock.elapsedRealtime() - NavigationActivity.getStartTime());
        DebugLog.log("0", i);
        MapsUtils.logQuietly("Startup latency", i + " ms");
    }
}
