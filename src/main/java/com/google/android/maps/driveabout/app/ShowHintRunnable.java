/*
 * When run, hides the view's route summary using the hint_out animation and does nothing else.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

final class ShowHintRunnable implements Runnable {
    final NavigationView view;

    ShowHintRunnable(NavigationView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ViewVisibilityUtil.hideView(view.routeSummary, R.anim.hint_out);
    }
}
