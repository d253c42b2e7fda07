package com.google.android.maps.driveabout.app;

/**
 * Alerts implementers to changes in layer info data.
 */
public interface LayerInfoListener {
    /**
     * Receives the manager whose layer info changed.
     */
    void onLayerInfo(LayerManager manager);
}
