/*
 * Turns each tile load callback into message 6 on the prefetch thread. The argument is 1 when the
 * record is null and 0 otherwise. The tile key and priority are not passed on.
 */
package com.google.android.maps.driveabout.app;

import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;
import tilecache.TileLoadListener;

/**
 * Forwards status notifications to the tile loading thread.
 */
class StatusForwarder implements TileLoadListener {
    final TilePrefetchThread target;

    StatusForwarder(TilePrefetchThread target) {
        this.target = target;
    }

    @Override
    public void onTileLoaded(TileKey tile, int priority, TileRecord record) {
        target.postMessage(6, (record == null? 1 : 0), null);
    }
}
