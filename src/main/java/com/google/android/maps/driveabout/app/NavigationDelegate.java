/*
 * Wraps a NavigationCallbacks: results and cancellation go to the wrapped delegate, while done
 * runs the view's top-bar click listener with a null view and never reaches the delegate.
 */
package com.google.android.maps.driveabout.app;

import navigation2.StopInfo;

final class NavigationDelegate implements NavigationCallbacks {
    final NavigationView view;
    final NavigationCallbacks delegate;

    NavigationDelegate(NavigationView view, NavigationCallbacks delegate) {
        this.view = view;
        this.delegate = delegate;
    }

    @Override
    public void onDone() {
        // Unlike the dialog listeners, this does not check for null, so topBarClickListener must
        // be set before onDone is called.
        view.topBarClickListener.onClick(null);
    }

    @Override
    public void onResult(StopInfo routeOption) {
        delegate.onResult(routeOption);
    }

    @Override
    public void onCancel() {
        delegate.onCancel();
    }
}
