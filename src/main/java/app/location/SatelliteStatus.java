/*
 * Holds the satellites-in-view and satellites-used counts as an immutable pair. LocationRouter
 * creates one from each GPS status event, and GpsStatusForwarder reads it.
 */
package app.location;

class SatelliteStatus {

    private final int satellitesInView;
    private final int satellitesUsed;

    SatelliteStatus(int satellitesInView, int satellitesUsed) {
        this.satellitesInView = satellitesInView;
        this.satellitesUsed = satellitesUsed;
    }

    int getSatellitesInView() {
        return satellitesInView;
    }

    int getSatellitesUsed() {
        return satellitesUsed;
    }
}
