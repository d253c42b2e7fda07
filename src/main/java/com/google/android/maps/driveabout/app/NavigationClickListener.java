/*
 * Any button click in the dialog runs the view's top-bar click listener with a null view,
 * whichever button it was; nothing happens if no listener is set.
 */
package com.google.android.maps.driveabout.app;

import android.content.DialogInterface;

final class NavigationClickListener implements DialogInterface.OnClickListener {
    final NavigationView view;

    NavigationClickListener(NavigationView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        if (view.topBarClickListener != null) {
            view.topBarClickListener.onClick(null);
        }
    }
}
