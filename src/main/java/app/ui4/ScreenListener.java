/*
 * Refreshes the controller's GPS and location state when it starts, stops or resumes, and on start
 * also notifies the overlay loader if one exists; pause and destroy are ignored.
 */
package app.ui4;

import app.model.LifecycleListener;

class ScreenListener implements LifecycleListener {
    final MapController screen;

    ScreenListener(MapController screen) {
        this.screen = screen;
    }

    @Override
    public void onStart() {
        screen.updateGpsState();
        screen.updateLocationState();
        // The loader may be null, in which case start only refreshes state.
        if (screen.overlayLoader != null) {
            screen.overlayLoader.onStart();
        }
    }

    @Override
    public void onStop() {
        screen.updateGpsState();
        screen.updateLocationState();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        screen.updateGpsState();
        screen.updateLocationState();
    }

    @Override
    public void onDestroy() {
    }
}
