/*
 * Routes activity results to listeners by request code. startForResult launches an intent through
 * the held activity and registers the listener. onActivityResult removes that listener and calls
 * it once, so a listener that wants later results must register again. A result with no registered
 * listener is parked in one pending slot, guarded by lock, until a listener with the same code
 * collects it through deliverPending. One shared instance per activity is kept through initialize
 * and getInstance.
 */
package com.google.googlenav.android;

import android.app.Activity;
import android.content.Intent;

import java.util.Hashtable;

public class ActivityResultDispatcher {
    /**
     * Maps boxed request codes to listeners, with at most one listener per code; a later
     * addCallback replaces the earlier one.
     */
    private final Hashtable callbacks = new Hashtable(1);
    private Activity activity;
    /**
     * Zero means nothing is pending. The slot holds only the latest unclaimed result, so a second
     * unclaimed result overwrites the first.
     */
    private int pendingRequestCode;
    private int pendingResultCode;
    private Intent pendingData;
    private static ActivityResultDispatcher instance;
    private Object lock = new Object();

    private ActivityResultDispatcher(Activity activity) {
        this.activity = activity;
    }

    public static ActivityResultDispatcher getInstance() {
        return instance;
    }

    public static void initialize(Activity activity) {
        // Builds a new dispatcher when none exists or the activity differs, which drops the old
        // instance and its callbacks. Until this runs, getInstance returns null.
        if (instance == null || !instance.getActivity().equals(activity)) {
            instance = new ActivityResultDispatcher(activity);
        }
    }

    public void removeCallback(int requestCode) {
        this.callbacks.remove(new Integer(requestCode));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Integer key = new Integer(requestCode);
        if (this.callbacks.containsKey(key)) {
            // Removing the listener before calling it makes each registration one-shot.
            ActivityResultListener listener = (ActivityResultListener)this.callbacks.remove(key);
            listener.onResult(requestCode, resultCode, data);
        } else {
            Object object = this.lock;
            synchronized (object) {
                this.pendingRequestCode = requestCode;
                this.pendingResultCode = resultCode;
                this.pendingData = data;
            }
        }
    }

    public void addCallback(int requestCode, ActivityResultListener listener) {
        Integer key = new Integer(requestCode);
        this.callbacks.put(key, listener);
    }

    public void startForResult(Intent intent, ActivityResultListener listener) {
        int requestCode = listener.getRequestCode();
        this.activity.startActivityForResult(intent, requestCode);
        this.addCallback(requestCode, listener);
    }

    public void deliverPending(ActivityResultListener listener) {
        Object object = this.lock;
        synchronized (object) {
            if (this.pendingRequestCode == listener.getRequestCode()) {
                listener.onResult(this.pendingRequestCode, this.pendingResultCode, this.pendingData);
                // Clearing the slot stops the same result from being delivered twice.
                this.pendingRequestCode = 0;
                this.pendingResultCode = 0;
                this.pendingData = null;
            }
        }
    }

    public Activity getActivity() {
        return this.activity;
    }

    public int getPendingRequestCode() {
        Object object = this.lock;
        synchronized (object) {
            return this.pendingRequestCode;
        }
    }
}
