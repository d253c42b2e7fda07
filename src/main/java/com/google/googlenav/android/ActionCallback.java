/*
 * Callback contract with a single completion hook that takes no arguments and returns nothing.
 */
package com.google.googlenav.android;

public interface ActionCallback {
    public void onComplete();
}
