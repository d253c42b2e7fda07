/*
 * Passes dialog outcomes to a TileMapView: a cancel clears its selection and then refreshes its
 * tiles, and a result is stored directly as its viewport.
 */
package app.browser.layer;

import app.ui.Result;
import app.ui.ResultListener;

final class LocationMemoryListener implements ResultListener {
    final TileMapView view;

    LocationMemoryListener(TileMapView tilemapview) {
        view = tilemapview;
    }

    @Override
    public void onCancel() {
        view.clearSelection();
        view.refreshTiles();
    }

    @Override
    public void onResult(Result result) {
        view.viewport = result;
    }
}
