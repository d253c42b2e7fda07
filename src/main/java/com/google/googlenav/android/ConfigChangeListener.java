package com.google.googlenav.android;

import android.content.res.Configuration;

/**
 * Receives the application's terminate, low-memory and configuration change events.
 */
public interface ConfigChangeListener {
    public void onTerminate();

    public void onLowMemory();

    public void onConfigChanged(Configuration newConfig);
}
