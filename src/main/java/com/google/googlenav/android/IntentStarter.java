/*
 * Abstraction for launching an intent, so callers can route every launch through one
 * implementation.
 */
package com.google.googlenav.android;

import android.content.Intent;

public interface IntentStarter {
    public void launch(Intent intent);
}
