/*
 * Forwards each guidance update, with its arguments unchanged, to onCameraChanged of whichever
 * state the host's state machine holds at the time of the call.
 */
package com.google.android.maps.driveabout.app;

final class MapCameraListener implements GuidanceUpdateListener {
    final UiEventHandler host;

    MapCameraListener(UiEventHandler host) {
        this.host = host;
    }

    @Override
    public void onNavigationUpdate(int turnAngle, int angleDelta, float metersToNext,
            int requestedCameraMode, int requestedTilt, int streetView, int nightMode) {
        host.stateMachine.currentState()
                .onCameraChanged(turnAngle, angleDelta, metersToNext, requestedCameraMode,
                        requestedTilt, streetView, nightMode);
    }
}
