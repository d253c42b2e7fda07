/*
 * Hides the follow controls once 5 seconds have passed since view.lastShowTime. If it runs
 * earlier, it posts itself again for the time left; a run 2 s after the last show reposts with a 3
 * s delay.
 */
package com.google.android.maps.driveabout.app;

import android.os.SystemClock;

final class NavigationHideTask implements Runnable {
    final NavigationView view;

    NavigationHideTask(NavigationView view) {
        this.view = view;
    }

    @Override
    public void run() {
        long time = SystemClock.uptimeMillis() - view.lastShowTime;
        if (time >= 5000L) {
            view.hideFollowControls(true);
        } else {
            view.postDelayed(this, 5000L - time);
        }
    }

}
