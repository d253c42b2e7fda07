/*
 * When the dialog is cancelled, runs the view's top-bar click listener with a null view, as
 * NavigationClickListener does on a click; nothing happens if no listener is set.
 */
package com.google.android.maps.driveabout.app;

import android.content.DialogInterface;

final class NavigationCancelListener implements DialogInterface.OnCancelListener {
    final NavigationView view;

    NavigationCancelListener(NavigationView view) {
        this.view = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (view.topBarClickListener != null) {
            view.topBarClickListener.onClick(null);
        }
    }
}
