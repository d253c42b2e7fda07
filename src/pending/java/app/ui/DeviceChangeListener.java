/*
 * Forwards each selected Target to its PlaceScreen as a Place built by Place.of, for
 * PlaceScreen.handlePlace to process.
 */
package app.ui;

import app.strings.Place;
import app.strings.Target;
import app.strings.TargetListener;

final class DeviceChangeListener implements TargetListener {
    final PlaceScreen owner;

    DeviceChangeListener(PlaceScreen placeScreen) {
        this.owner = placeScreen;
    }

    @Override
    public void onTarget(Target selected) {
        PlaceScreen.handlePlace(this.owner, Place.of(selected));
    }
}
