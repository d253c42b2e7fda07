package com.google.android.maps.driveabout.app;

import navigation2.StopInfo;

/**
 * Defines methods for response to a user action.
 */
public interface NavigationCallbacks {
    /**
     * Implementations learn how a user action ended: done, with a stop result, or cancelled.
     */
    void onDone();
    void onResult( StopInfo result);
    void onCancel();
}
