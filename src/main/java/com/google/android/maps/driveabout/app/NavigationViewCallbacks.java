/*
 * Passes navigation state events to the host: reset reloads the layers, selection forwards the
 * layer, a follow change sets satellite mode, and a mute change reaches the current state as a
 * traffic change.
 */
package com.google.android.maps.driveabout.app;

class NavigationViewCallbacks implements NavigationStateListener {
    final UiEventHandler host;

    NavigationViewCallbacks(UiEventHandler host) {
        this.host = host;
    }

    @Override
    public void onReset() {
        host.reloadLayers();
    }

    @Override
    public void onSelect(MapLayer layer) {
        host.onItemSelected(layer);
    }

    @Override
    public void onFollowChanged(boolean value) {
        host.setSatellite(value);
    }

    @Override
    public void onMuteChanged(boolean value) {
        host.stateMachine.currentState().onTrafficChanged(value);
    }
}
