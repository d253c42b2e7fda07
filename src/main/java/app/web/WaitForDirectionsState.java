/*
 * Singleton state active while a route request is outstanding. Entering it sends the last location
 * and waypoints to the navigation thread and sets a progress message. When a route arrives,
 * showRoute moves on to WaitForActivityState. On failure, ambiguous input gets the geocoded
 * choices and anything else gets an alert.
 */
package app.web;

import app.location.ExtendedLocation;

import com.google.android.maps.driveabout.app.DebugLog;

import navigation2.DirectionsRequest;
import navigation2.Trip;

public class WaitForDirectionsState extends NoOpNavState {
    public static final WaitForDirectionsState INSTANCE = new WaitForDirectionsState();
    /**
     * One-shot flag: the next isBackEnabled call returns true and clears it, after which the
     * NoOpNavState answer of false applies again.
     */
    boolean pendingSkip;

    private WaitForDirectionsState() {
    }

    @Override
    public String getStateName() {
        return "WAIT_FOR_DIRECTIONS";
    }

    @Override
    protected void updateRouteMessage() {
    }

    @Override
    protected void showStatusError(DirectionsRequest paramDirectionsRequest) {
        if (paramDirectionsRequest.isAmbiguous()) {
            this.display.showRouteOptions(paramDirectionsRequest.getGeocodedWaypoints(), true, true, new ControllerListener(this));
            return;
        }
        // Progress is cleared in both the model and the dialog before the alert, so the progress
        // display does not remain beneath it.
        this.navView.clearProgressMessage();
        this.display.dismissProgress();
        this.display.showAlert(2131296373, getErrorResId(paramDirectionsRequest));
    }

    @Override
    protected void showRoute(Trip paramTrip, Trip[] paramArrayOfTrip) {
        this.stateManager.transitionTo(WaitForActivityState.INSTANCE, true);
    }

    @Override
    public void onStart() {
        ExtendedLocation localExtendedLocation = this.navData.getLastLocation();
        this.callbacks.setRouteTo(localExtendedLocation, this.navData.getWaypoints(), this.navData.getWaypointIndex());
        DebugLog.log("i", !localExtendedLocation.getGpsAccurate());
        // Start reuses setUpDisplay so the zoom rule there is applied on entry too.
        setUpDisplay();
    }

    @Override
    public boolean isBackEnabled() {
        boolean bool = true;
        if (this.pendingSkip) {
            this.pendingSkip = false;
        } else {
            bool = super.isBackEnabled();
        }
        return bool;
    }

    @Override
    public void setUpDisplay() {
        int i;
        // Waypoint index 2 selects the alternate progress text; every other index uses the
        // default.
        if (this.navData.getWaypointIndex() == 2) {
            i = 2131296319;
        } else {
            i = 2131296318;
        }
        this.navView.setProgressMessage(i);
    }

    @Override
    public void onRouteResumed() {
        if (this.navData.getTrip() != null) {
            showRoute(this.navData.getTrip(), this.navData.getAlternatives());
        }
    }
}
