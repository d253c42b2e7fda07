/*
 * Runnable that dials from the parent adapter's activity: it passes that activity's linkUrl to
 * dialPhone, which makes it a tel: URI and starts a call.
 */
package com.google.android.maps.driveabout.app;

/**
 * Launches a dialer.
 */
final class DialPhoneTask implements Runnable {
    final MarkerDetailsAdapter parent;
    final MarkerDetailsActivity activity;

    DialPhoneTask(MarkerDetailsAdapter parent, MarkerDetailsActivity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void run() {
        parent.activity.dialPhone(parent.activity.linkUrl);
    }
}
