/*
 * Routes map touch gestures to the host's current state: a tap requests a restart, a drag becomes
 * a pan by the given deltas, and a long press passes the pressed point as an input event. The
 * current state is looked up on every call.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.maps.driveabout.vector.TouchListener;
import com.google.android.maps.driveabout.vector.VectorMapView;

import app.geo.proj.Vector2;

final class MapViewListener implements TouchListener {
    final UiEventHandler host;

    MapViewListener(UiEventHandler host) {
        this.host = host;
    }

    @Override
    public void onTap(VectorMapView view) {
        host.stateMachine.currentState().requestRestart();
    }

    @Override
    public void onDrag(VectorMapView view, float deltaX, float deltaY) {
        host.stateMachine.currentState().onPan(deltaX, deltaY);
    }

    @Override
    public void onLongPress(VectorMapView view, Vector2 point) {
        host.stateMachine.currentState().onInputEvent(point);
    }
}
