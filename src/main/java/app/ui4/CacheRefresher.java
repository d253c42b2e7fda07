/*
 * Runnable that calls showRouteOptions on the MapController it was given, so that call can be
 * handed to anything that runs Runnables.
 */
package app.ui4;

final class CacheRefresher implements Runnable {
    final MapController owner;

    CacheRefresher(MapController mapController) {
        owner = mapController;
    }

    @Override
    public void run() {
        owner.showRouteOptions();
    }
}
