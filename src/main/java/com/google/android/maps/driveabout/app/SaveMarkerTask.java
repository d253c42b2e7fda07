/*
 * Runnable that opens item details for the parent adapter's activity, using that activity's
 * layerId, serverId, title and location.
 */
package com.google.android.maps.driveabout.app;

/**
 * Opens the item details for the marker and closes the activity.
 */
final class SaveMarkerTask implements Runnable {
    final MarkerDetailsAdapter parent;
    final MarkerDetailsActivity activity;

    SaveMarkerTask(MarkerDetailsAdapter parent, MarkerDetailsActivity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void run() {
        ItemDetailsLauncher.launchGmmItemDetails(parent.activity,
                parent.activity.layerId, parent.activity.serverId,
                parent.activity.title, parent.activity.location);
        // Runs after the launch, so the details screen is closed once the item details have been
        // started.
        parent.activity.finish();
    }
}
