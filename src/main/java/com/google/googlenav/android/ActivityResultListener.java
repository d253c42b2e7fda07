/*
 * Listener that names its request code and receives the activity result that matches it.
 */
package com.google.googlenav.android;

import android.content.Intent;

public interface ActivityResultListener {
    public int getRequestCode();

    public void onResult(int requestCode, int resultCode, Intent data);
}
