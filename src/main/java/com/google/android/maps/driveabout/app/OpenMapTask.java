/*
 * Runnable that builds a StopInfo from the parent adapter's activity and passes it to openMap,
 * which starts navigation. The StopInfo holds primaryText, the location converted by
 * GeoProtoUtil.fromTile, the title and phoneNumber.
 */
package com.google.android.maps.driveabout.app;

import app.dataservice.GeoProtoUtil;
import navigation2.StopInfo;

/**
 * Opens a map.
 */
final class OpenMapTask implements Runnable {
    final MarkerDetailsAdapter parent;
    final MarkerDetailsActivity activity;

    OpenMapTask(MarkerDetailsAdapter parent, MarkerDetailsActivity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void run() {
        StopInfo stopInfo = new StopInfo(parent.activity.primaryText,
                GeoProtoUtil.fromTile(parent.activity.location),
                parent.activity.title, parent.activity.phoneNumber);
        parent.activity.openMap(stopInfo);
    }
}
