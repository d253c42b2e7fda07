/*
 * Holds the text and duration so that a toast can be shown in the view's context later, when this
 * runnable is posted and runs.
 */
package com.google.android.maps.driveabout.app;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final NavigationView view;
    final String text;
    final int duration;

    ToastRunnable(NavigationView view, String text, int duration) {
        this.view = view;
        this.text = text;
        this.duration = duration;
    }

    @Override
    public void run() {
        Toast.makeText(view.getContext(), text, duration).show();
    }

}
