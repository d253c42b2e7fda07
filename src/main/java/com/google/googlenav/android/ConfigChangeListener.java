package com.google.googlenav.android;

import android.content.res.Configuration;

/**
 * Receives activity pause and resume events and configuration changes.
 */
public interface ConfigChangeListener {
    public void onResume();

    public void onPause();

    public void onConfigChanged(Configuration newConfig);
}
