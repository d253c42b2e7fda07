/*
 * Implements a family of navigation screen states as singletons held in one shared eleven-slot
 * array. initStates fills that array and gives every state the same context, model, controls,
 * controller and thread, so it must run before bindDisplay or any event method. Public final entry
 * points log each UI or navigation event to EventSource and DebugLog, then call protected hooks
 * that subclasses override. Hooks often ask StateManager to move to another state and, on success,
 * replay the work on the new current state. notifyStateChanged then asks whichever state is
 * current, not necessarily this one, for a full refresh.
 */
package app.web;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;

import app.geo.proj.BoundingRect;
import app.geo.proj.Shape;
import app.geo.proj.Vector2;
import app.location.ExtendedLocation;
import app.eventlog.EventSource;
import app.eventlog.UiEvent;
import app.eventlog.UiParamEvent;
import app.eventlog.UiParamPairEvent;

import com.google.android.maps.driveabout.app.BitmapMarker;
import com.google.android.maps.driveabout.app.DebugLog;
import com.google.android.maps.driveabout.app.ItemDetailsLauncher;
import com.google.android.maps.driveabout.app.LayerItemMarker;
import com.google.android.maps.driveabout.app.LayerManager;
import com.google.android.maps.driveabout.app.MenuHelper;
import com.google.android.maps.driveabout.app.NavArrowOverlay;
import com.google.android.maps.driveabout.app.NavigationActivity;
import com.google.android.maps.driveabout.app.NavigationController;
import com.google.android.maps.driveabout.app.NavigationModel;
import com.google.android.maps.driveabout.app.NavigationControls;
import com.google.android.maps.driveabout.app.NavigationIntentUri;
import com.google.android.maps.driveabout.app.NavigationStateListener;
import com.google.android.maps.driveabout.app.RouteTextFormatter;
import com.google.android.maps.driveabout.app.SearchActivity;
import com.google.android.maps.driveabout.app.StateSaver;

import com.google.android.maps.driveabout.vector.InfoBubble;
import com.google.android.maps.driveabout.vector.TileData;

import navigation2.DirectionsRequest;
import navigation2.GuidanceStep;
import navigation2.NavigationThread;
import navigation2.RouteStep;
import navigation2.StopInfo;
import navigation2.Trip;

public abstract class BaseNavState {
    /**
     * Slot order matches the assignments in initStates; bindDisplay walks every slot, so calling
     * it before initStates reaches null entries and throws.
     */
    private static final BaseNavState[] states = new BaseNavState[11];
    protected Context context;
    protected NavigationControls display;
    protected NavigationController navData;
    protected NavigationModel navView;
    protected StateManager stateManager;
    protected NavigationThread callbacks;
    private Thread uiThread;
    /**
     * Number of volume changes since reportCounters last ran; it is logged and cleared on each
     * route index change.
     */
    private int volumeChangeCount;
    /**
     * Number of zoom requests since reportCounters last ran, kept the same way as
     * volumeChangeCount.
     */
    private int zoomChangeCount;

    public BaseNavState() {
    }

    /**
     * Replaces the controls reference on all eleven states, so later display calls from any state
     * go to the new controls object.
     */
    public static final void bindDisplay(NavigationControls paramNavigationControls) {
        for (int i = 0; i < states.length; i++) {
            states[i].setDisplay(paramNavigationControls);
        }
    }

    /**
     * Registers each subclass INSTANCE in its fixed slot first, then initialises them all with the
     * same collaborators, so every state shares one model, controller and set of controls.
     */
    public static final void initStates(Context paramContext, NavigationModel paramNavigationModel, NavigationControls paramNavigationControls, NavigationController paramNavigationController, NavigationThread paramNavigationThread) {
        states[0] = StartState.INSTANCE;
        states[1] = WaitForLocationState.INSTANCE;
        states[2] = WaitForDirectionsState.INSTANCE;
        states[3] = WaitForActivityState.INSTANCE;
        states[4] = RouteOverviewState.INSTANCE;
        states[5] = ListViewState.INSTANCE;
        states[6] = FollowLocationState.INSTANCE;
        states[7] = FreeMovementState.INSTANCE;
        states[8] = InspectStepMapState.INSTANCE;
        states[9] = InspectTrafficState.INSTANCE;
        states[10] = InspectNavigationImageState.INSTANCE;
        for (int j = 0; j < states.length; j++) {
            states[j].init(paramContext, paramNavigationModel, paramNavigationControls, paramNavigationController, paramNavigationThread);
        }
    }

    /**
     * Writes each pending counter to DebugLog and resets it to zero; a counter that is still zero
     * is skipped, so no empty entries are logged.
     */
    private void reportCounters() {
        if (this.volumeChangeCount > 0) {
            DebugLog.log("v", this.volumeChangeCount);
            this.volumeChangeCount = 0;
        }
        if (this.zoomChangeCount > 0) {
            DebugLog.log("z", this.zoomChangeCount);
            this.zoomChangeCount = 0;
        }
    }

    /**
     * Switches view mode 1 to 3 when the location becomes valid and 3 back to 1 when it is lost.
     * Mode 2, which onSatelliteToggled sets, is left alone, and the map style then follows
     * whatever mode results.
     */
    private void updateTravelMode() {
        int i = this.navView.getMode();
        if ((this.navData.isLocationValid()) && (i == 1)) {
            this.navView.setViewMode(3);
        } else if ((!this.navData.isLocationValid()) && (i == 3)) {
            this.navView.setViewMode(1);
        }
        this.display.setMapStyle(this.navView.getMode());
    }

    protected void updateRouteStatusPlaceholder() {
    }

    /**
     * The marker animation may use the bearing only when navigation is enabled and the fix has
     * one; the short-circuit also means hasBearing is not called while navigation is disabled. The
     * subclass hook runs between the animated and the plain location update.
     */
    private void updateBearing() {
        ExtendedLocation localExtendedLocation = this.navData.getLastLocation();
        this.display.setLocationAnimated(localExtendedLocation, ((this.navData.isEnabled()) && (localExtendedLocation.hasBearing())));
        updateRouteStatusPlaceholder();
        this.display.setLocation(this.navData.getLastLocation());
    }

    /**
     * Returns camera mode 2 whenever follow mode is off; otherwise getHeadingMode chooses between
     * 1 and 2.
     */
    private int getCameraMode() {
        if (!this.navView.isFollowMode()) return 2;
        return getHeadingMode();
    }

    /**
     * Recomputes suppression and shows the recenter button exactly while the model is muted; it
     * runs after volume and mute changes and on every full update.
     */
    private void updateViewMode() {
        this.navView.setSuppressed(!this.navData.isEnabled() || !this.navView.isActive());
        if (this.navView.isMuted()) {
            this.display.setRecenterButtonVisible(true);
        } else {
            this.display.setRecenterButtonVisible(false);
        }
    }

    /**
     * Fills the instruction area with one of three things: a fixed flag while navigating,
     * destination buttons after arrival, or the step text otherwise. The subtitle is refreshed in
     * every case.
     */
    private void updateInstructionPanel() {
        if (this.navData.isNavigating()) {
            this.display.showFlag(this.context.getString(2131296344), false);
        } else {
            if (this.navData.isArrived()) {
                StopInfo localStopInfo;
                // With no trip, or a trip without a last stop, the destination buttons stay
                // hidden.
                if ((this.navData.getTrip() == null) || ((localStopInfo = this.navData.getTrip().getLastStop()) == null)) {
                    this.display.showDestinationButtons(false);
                } else if (this.navData.getLastLocation().distanceToPoint(localStopInfo.getPoint()) > 60.0F) {
                    this.display.showDestinationButtons(true);
                } else {
                    this.display.showDestinationButtons(false);
                }
            } else {
                updateStatusText();
            }
        }
        updateStatusSubtitle();
    }

    /**
     * Rerouting takes priority. A missing current step or displayed step gives an empty flag;
     * otherwise step info is shown in long-distance form when isLongDistance holds.
     */
    protected void updateStatusText() {
        if (this.navData.isRerouting()) {
            this.display.showFlag(this.context.getString(2131296317), true);
        } else if (this.navData.getCurrentStep() == null) {
            this.display.showFlag("", false);
        } else if (this.navView.getDisplayedStep() == null) {
            this.display.showFlag("", false);
        } else {
            this.display.showStepInfo(this.navData, this.navView.getDisplayedStep(), isLongDistance(), true);
        }
    }

    protected void updateStatusSubtitle() {
        StopInfo localStopInfo = this.navData.getNextWaypoint();
        // The title uses the next waypoint's description only after arrival; before arrival, or
        // when the description is missing, the title is cleared.
        if ((localStopInfo != null) && (this.navData.isArrived()) && (localStopInfo.getDescription() != null)) {
            this.display.setTitle(localStopInfo.getDescription());
        } else {
            this.display.setTitle("");
        }
    }

    /**
     * Disabled and needs-reroute messages take priority. Otherwise the "__route_status" key is
     * shown, with distance -1 on arrival and the remaining time before it.
     */
    private void updateRouteStatus() {
        if (!this.navData.isEnabled()) {
            this.display.showMessage(this.context.getString(2131296315));
        } else if (this.navData.needsReroute()) {
            this.display.showMessage(this.context.getString(2131296316));
        } else {
            this.display.showMessage("__route_status");
            if (this.navData.isArrived()) {
                this.display.showDistance(-1);
            } else {
                this.display.showDistance(this.navData.getRemainingTime());
            }
        }
    }

    /**
     * The comparison is strict: 4900 remaining is not long distance, while 4901 is.
     */
    private boolean isLongDistance() {
        return this.navData.getRemainingDistance() > 4900;
    }

    /**
     * Delegates to the overridable updateRouteMessage, so a subclass that empties that hook also
     * stops full updates from touching the foreground notification.
     */
    private void refreshRoute() {
        updateRouteMessage();
    }

    /**
     * A progress message of -1 means there is none, so the progress dialog is dismissed instead.
     */
    private void updateStepIndex() {
        int i = this.navView.getProgressMessage();
        if (i != -1) {
            this.display.showProgress(i);
            return;
        }
        this.display.dismissProgress();
    }

    /**
     * Passes the controller's route status straight through as the maneuver icon value.
     */
    private void updateDistance() {
        this.display.setManeuverIcon(this.navData.getRouteStatus());
    }

    protected void addMenuItems(MenuHelper paramMenuHelper) {
        paramMenuHelper.showItem(2131558713);
    }

    /**
     * The result of popState is what requestBack returns to its caller.
     */
    protected boolean canGoBack() {
        return this.stateManager.popState();
    }

    /**
     * When transitionTo returns false, the map is not zoomed and the buttons are not refreshed.
     * The same rule holds for doZoomOut.
     */
    protected void doZoomIn() {
        if (this.stateManager.transitionTo(FreeMovementState.INSTANCE, false)) {
            this.navView.getMapController().zoomBy(1.0F);
            updateButtons();
        }
    }

    protected void doZoomOut() {
        if (this.stateManager.transitionTo(FreeMovementState.INSTANCE, false)) {
            this.navView.getMapController().zoomBy(-1.0F);
            updateButtons();
        }
    }

    /**
     * Refreshes the image inspection state's camera before switching to it. The cast to
     * BaseNavState is needed because updateDisplay is private and cannot be called through a
     * subclass-typed reference.
     */
    protected void exitStreetView() {
        ((BaseNavState) InspectNavigationImageState.INSTANCE).updateDisplay(false);
        this.stateManager.transitionTo(InspectNavigationImageState.INSTANCE, false);
    }

    protected void goBackToLocation() {
        this.stateManager.transitionTo(FollowLocationState.INSTANCE, false);
    }

    protected void handlePan(float x, float y) {
        this.stateManager.transitionTo(FreeMovementState.INSTANCE, false);
    }

    /**
     * The next and previous indicators follow the displayed step's neighbours and are both off
     * when no step is displayed. The third flag is false only while the image inspection state is
     * current.
     */
    protected final void updateButtons() {
        RouteStep localRouteStep = this.navView.getDisplayedStep();
        boolean bool1 = false;
        boolean bool2 = false;
        if (localRouteStep != null) {
            boolean bool3 = localRouteStep.getNext() != null;
            bool1 = localRouteStep.getPrevious() != null;
            bool2 = bool3;
        }
        this.display.showIndicators(bool2, bool1, this.stateManager.currentState() != InspectNavigationImageState.INSTANCE);
    }

    public boolean canSwitchMode() {
        return false;
    }

    public abstract String getStateName();

    /**
     * Returns 1 only when navigation is enabled and the last fix carries a bearing, otherwise 2.
     * With follow mode on but no bearing, the camera mode therefore matches follow mode off.
     */
    protected int getHeadingMode() {
        return this.navData.isEnabled() && this.navData.getLastLocation().hasBearing() ? 1 : 2;
    }

    /**
     * initStates calls this once per state. Every state receives the same StateManager singleton
     * and records the calling thread.
     */
    public void init(Context context, NavigationModel paramNavigationModel, NavigationControls paramNavigationControls, NavigationController paramNavigationController, NavigationThread paramNavigationThread) {
        this.context = context;
        this.navView = paramNavigationModel;
        this.display = paramNavigationControls;
        this.navData = paramNavigationController;
        this.stateManager = StateManager.INSTANCE;
        this.uiThread = Thread.currentThread();
        this.callbacks = paramNavigationThread;
    }

    /**
     * The mute and unmute items are shown as opposites of the current mute state. Subclass items
     * are added between two sets of hide calls, so the items hidden after addMenuItems stay hidden
     * whatever a subclass shows.
     */
    public final void populateMenu(MenuHelper paramMenuHelper) {
        if (this.navView.isMuted()) {
            paramMenuHelper.showItem(2131558711);
            paramMenuHelper.hideItem(2131558710);
        } else {
            paramMenuHelper.showItem(2131558710);
            paramMenuHelper.hideItem(2131558711);
        }
        paramMenuHelper.hideItem(2131558715);
        paramMenuHelper.hideItem(2131558716);
        paramMenuHelper.hideItem(2131558725);
        addMenuItems(paramMenuHelper);
        paramMenuHelper.hideItem(2131558722);
        paramMenuHelper.hideItem(2131558725);
        paramMenuHelper.hideItem(2131558724);
        paramMenuHelper.hideItem(2131558723);
    }

    protected void onZoomChanged(int paramInt) {
    }

    protected void onInputEventHandler(Vector2 paramVector2) {
    }

    /**
     * A true flag opens details. A layer item launches the details screen. A bitmap marker with a
     * trip present shows the trip's final stop and then street view. Any other marker is ignored.
     * A false flag moves to free movement and, only if that succeeds, adds and selects the bubble,
     * then refreshes.
     */
    protected void onMarkerSelected(InfoBubble paramInfoBubble, boolean paramBoolean) {
        if (paramBoolean) {
            TileData localTileData = paramInfoBubble.getInfo();
            if ((localTileData instanceof LayerItemMarker)) {
                ItemDetailsLauncher.launchItemDetails(this.context, localTileData);
                return;
            }
            if (((localTileData instanceof BitmapMarker)) && (this.navData.getTrip() != null)) {
                this.display.hideOverviewButton();
                Trip localTrip = this.navData.getTrip();
                // Index stop count minus one is the last stop; a trip with four stops shows index
                // 3.
                showStep(localTrip.getStop(-1 + localTrip.getStopCount()));
                showStreetView();
                return;
            }
            return;
        }
        if (this.stateManager.transitionTo(FreeMovementState.INSTANCE, false)) {
            this.display.addOverlay(paramInfoBubble);
            this.navView.getMapController().selectMarker(paramInfoBubble);
            notifyStateChanged();
        }
    }

    protected void onMuteUpdated(boolean paramBoolean) {
    }

    protected void onNavigationUpdate() {
    }

    protected void onOverview() {
    }

    protected void onUpdateRequested() {
    }

    /**
     * The default camera behaviour tracks the controller's location; NoOpNavState overrides it to
     * follow the location instead.
     */
    protected void onRouteReady(boolean paramBoolean) {
        this.navView.getMapController().trackLocation(this.navData);
    }

    protected void onStepAdvanced(RouteStep paramRouteStep1, RouteStep paramRouteStep2) {
        showStep(paramRouteStep2);
    }

    /**
     * Moves to the step map state and replays the same call on the now-current state, so that
     * state's override handles the step. If the transition fails, nothing happens.
     */
    protected void onStepNavigated(RouteStep paramRouteStep, boolean paramBoolean) {
        if (this.stateManager.transitionTo(InspectStepMapState.INSTANCE, false)) {
            this.stateManager.currentState().onStepNavigated(paramRouteStep, paramBoolean);
        }
    }

    protected void onStopped() {
    }

    protected void onTrafficToggled(boolean paramBoolean) {
        if (paramBoolean) {
            this.stateManager.transitionTo(InspectTrafficState.INSTANCE, false);
        }
    }

    /**
     * Turning satellite on gives mode 2. Turning it off returns to 3 with a valid location or to 1
     * without one, the same pair that updateTravelMode keeps in sync.
     */
    protected void onSatelliteToggled(boolean paramBoolean) {
        if (paramBoolean) {
            this.navView.setViewMode(2);
        } else if (this.navData.isLocationValid()) {
            this.navView.setViewMode(3);
        } else {
            this.navView.setViewMode(1);
        }
        notifyStateChanged();
    }

    /**
     * Stores the volume value as the progress message, so updateStepIndex either shows it or
     * dismisses the dialog when it is -1.
     */
    protected void onVolumeUpdated(int paramInt) {
        this.navView.setProgressMessage(paramInt);
        updateStepIndex();
    }

    public void onRouteUpdated(Trip paramTrip) {
    }

    /**
     * The counters are flushed before the model takes the new step, then the current state does a
     * full refresh.
     */
    public final void onRouteIndexChanged(GuidanceStep paramGuidanceStep, int paramInt) {
        ensureActive();
        reportCounters();
        setRoute(paramGuidanceStep, paramInt);
        notifyStateChanged();
    }

    /**
     * Skipped when there is no trip, because the trip's route index is passed along with the step.
     */
    protected void setRoute(GuidanceStep paramGuidanceStep, int paramInt) {
        if (this.navData.getTrip() != null) {
            this.navView.onStepUpdate(paramGuidanceStep, paramInt, this.navData.getTrip().getRouteIndex());
        }
    }

    /**
     * Unlike onRouteIndexChanged, only caches the step in the model and triggers no refresh or
     * counter flush.
     */
    public final void onRouteSwitched(GuidanceStep paramGuidanceStep, int paramInt) {
        ensureActive();
        if (this.navData.getTrip() != null) {
            this.navView.cacheStep(paramGuidanceStep, paramInt, this.navData.getTrip().getRouteIndex());
        }
    }

    /**
     * By default, shows the chosen trip as the only route, wrapped in a one-element array.
     */
    protected void showRoute(Trip paramTrip, Trip[] paramArrayOfTrip) {
        this.display.showRoutes(paramTrip, new Trip[] { paramTrip }, false);
    }

    public void onStart() {
        setUpDisplay();
    }

    public final void onTrafficChanged(boolean paramBoolean) {
        ensureActive();
        // Only turning traffic on changes state; turning it off is logged, but the base
        // onTrafficToggled then does nothing.
        EventSource.dispatch(new UiParamEvent("viewTraffic", paramBoolean));
        DebugLog.log("f", paramBoolean);
        onTrafficToggled(paramBoolean);
    }

    public final void onSatelliteChanged(boolean paramBoolean) {
        ensureActive();
        EventSource.dispatch(new UiParamEvent("viewSatellite", paramBoolean));
        DebugLog.log("S", paramBoolean);
        onSatelliteToggled(paramBoolean);
    }

    public final void showStreetView() {
        ensureActive();
        EventSource.dispatch(new UiEvent("showStreetView"));
        exitStreetView();
    }

    /**
     * A null step is ignored entirely: no event, no log and no refresh.
     */
    public final void onStepTapped(RouteStep paramRouteStep, boolean paramBoolean) {
        ensureActive();
        if (paramRouteStep != null) {
            EventSource.dispatch(new UiParamEvent("step", paramRouteStep.getIndex()));
            DebugLog.log("p", paramBoolean);
            onStepNavigated(paramRouteStep, paramBoolean);
            notifyStateChanged();
        }
    }

    public final void onStepChanged(RouteStep paramRouteStep1, RouteStep paramRouteStep2) {
        ensureActive();
        onStepAdvanced(paramRouteStep1, paramRouteStep2);
        notifyStateChanged();
    }

    /**
     * Counts the change for reportCounters, passes the value to adjustVolume, then shows a toast
     * with the resulting level against the maximum.
     */
    public final void onVolumeChanged(int paramInt) {
        ensureActive();
        EventSource.dispatch(new UiParamEvent("volume", paramInt));
        this.volumeChangeCount = (1 + this.volumeChangeCount);
        this.navView.adjustVolume(paramInt);
        this.display.showProgressToast(this.navView.getVolume(), this.navView.getMaxVolume());
        updateViewMode();
    }

    /**
     * Moves the camera and sets the rotation from the last argument, then recomputes the camera
     * mode through updateDisplay with the flag true.
     */
    public final void onCameraChanged(int paramInt1, int paramInt2, float paramFloat, int paramInt3, int paramInt4, int paramInt5, int paramInt6) {
        this.navView.getMapController().moveCamera(paramInt1, paramInt2, paramFloat);
        this.navView.getMapController().setRotation(paramInt6);
        updateDisplay(true);
    }

    public final void onLocationChanged(Location paramLocation) {
        ensureActive();
        this.display.setCurrentLocation(paramLocation);
    }

    public final void onMarkerClicked(InfoBubble paramInfoBubble, boolean paramBoolean) {
        ensureActive();
        EventSource.dispatch(new UiParamPairEvent("marker", paramInfoBubble.getInfo().getTag(), paramBoolean));
        DebugLog.log("t", paramBoolean);
        onMarkerSelected(paramInfoBubble, paramBoolean);
    }

    /**
     * The third dialog flag is true only in view mode 2. The fourth is true only while the traffic
     * inspection state is current.
     */
    public final void onLayersChanged(BoundingRect paramBoundingRect, NavigationStateListener paramNavigationStateListener) {
        ensureActive();
        EventSource.dispatch(new UiEvent("layers"));
        DebugLog.log("s");
        LayerManager localLayerManager = this.navView.getLayerManager();
        localLayerManager.setMapController(paramBoundingRect);
        boolean bool = false;
        if (this.stateManager.currentState() == InspectTrafficState.INSTANCE) {
            bool = true;
        }
        this.display.showRouteDialog(localLayerManager.getDefaultLayers(), localLayerManager.getRecentLayers(), this.navView.getMode() == 2, bool, paramNavigationStateListener);
    }

    public final void onPan(float x, float y) {
        ensureActive();
        handlePan(x, y);
    }

    public final void onInputEvent(Vector2 paramVector2) {
        ensureActive();
        onInputEventHandler(paramVector2);
    }

    /**
     * Key events are never consumed here; returning false leaves them to the caller.
     */
    public final boolean onKeyEvent(KeyEvent paramKeyEvent) {
        ensureActive();
        return false;
    }

    /**
     * Mutes or unmutes the model before the hook runs, then updateViewMode shows or hides the
     * recenter button to match.
     */
    public final void onMuteChanged(boolean paramBoolean) {
        ensureActive();
        EventSource.dispatch(new UiParamEvent("mute", paramBoolean));
        DebugLog.log("u", paramBoolean);
        if (paramBoolean) {
            this.navView.mute();
        } else {
            this.navView.unmute();
        }
        onMuteUpdated(paramBoolean);
        updateViewMode();
    }

    public boolean isBackEnabled() {
        return true;
    }

    public boolean isEnabled(StateTransition paramStateTransition) {
        return true;
    }

    public void setUpDisplay() {
    }

    public void onRouteResumed() {
    }

    /**
     * Runs the refresh steps in a fixed sequence that ends with the onNavigationUpdate hook, so a
     * subclass hook sees every base update already applied.
     */
    public final void onFullUpdate() {
        ensureActive();
        updateViewMode();
        updateTravelMode();
        updateDisplay(false);
        updateInstructionPanel();
        updateRouteStatus();
        refreshRoute();
        updateStepIndex();
        updateDistance();
        onNavigationUpdate();
    }

    /**
     * A lighter refresh: it moves the marker and camera, and redraws the instruction panel only
     * after arrival, where the distance to the last stop decides the destination buttons.
     */
    public final void onPartialUpdate() {
        updateBearing();
        updateDisplay(false);
        if (this.navData.isArrived()) {
            updateInstructionPanel();
        }
    }

    /**
     * Always refreshes the state StateManager reports as current, which after a successful
     * transition is the new state rather than this one.
     */
    private void notifyStateChanged() {
        this.stateManager.currentState().onFullUpdate();
    }

    private final void ensureActive() {
    }

    /**
     * Sets the camera mode from the follow and heading settings, then lets this state's
     * onRouteReady position the camera.
     */
    private void updateDisplay(boolean paramBoolean) {
        this.navView.getMapController().setCameraMode(getCameraMode());
        onRouteReady(paramBoolean);
    }

    /**
     * After a successful move to route overview, the request is replayed on the now-current state.
     */
    public void requestRoute() {
        if (this.stateManager.transitionTo(RouteOverviewState.INSTANCE, false)) {
            this.stateManager.currentState().requestRoute();
        }
    }

    public final void setViewMode(int paramInt) {
        ensureActive();
        this.display.setManeuverIcon(paramInt);
        onZoomChanged(paramInt);
    }

    /**
     * Clears the model's progress message, then updateStepIndex shows or dismisses the dialog
     * according to what remains.
     */
    protected void refreshDisplay() {
        this.navView.clearProgressMessage();
        updateStepIndex();
    }

    protected void reset() {
        this.display.hideRouteSummary();
        updateButtons();
    }

    protected void recenterMap() {
        this.display.hideTrafficButton();
    }

    protected void resetView() {
        this.display.setAutoMode(false);
        this.display.showTrafficButton();
    }

    /**
     * Sets the displayed step (null clears it) and resets the view. A non-null step whose type is
     * not 16, with a trip present, gets an arrow overlay whose listener reports taps as
     * onStepTapped on the current state.
     */
    protected final void showStep(RouteStep paramRouteStep) {
        ensureActive();
        this.navView.setState(paramRouteStep);
        this.display.resetView();
        if (paramRouteStep != null) {
            Trip localTrip = this.navData.getTrip();
            if ((paramRouteStep.getType() != 16) && (localTrip != null)) {
                NavArrowOverlay localNavArrowOverlay = new NavArrowOverlay(localTrip, paramRouteStep);
                localNavArrowOverlay.setListener(new RouteStepListener(this, paramRouteStep));
                this.display.setNavigationTarget(localNavArrowOverlay);
            }
        }
    }

    /**
     * Resolves the message id through getErrorResId and shows it as a status line;
     * WaitForDirectionsState replaces this with an options list or an alert.
     */
    protected void showStatusError(DirectionsRequest paramDirectionsRequest) {
        int i = getErrorResId(paramDirectionsRequest);
        if (i > 0) {
            this.display.showStatus(this.context.getString(i), 1);
        }
    }

    public void onExit() {
        tearDownDisplay();
    }

    public void tearDownDisplay() {
    }

    /**
     * Checks in priority order: no coverage or isStatus7 first, then no results, then a partial
     * result with routes on action 2, and any other request gets the general id. A request that
     * has both no results and no coverage gets the first id.
     */
    protected final int getErrorResId(DirectionsRequest paramDirectionsRequest) {
        if ((paramDirectionsRequest.isNoCoverage()) || (paramDirectionsRequest.isStatus7())) {
            return 2131296376;
        }
        if (paramDirectionsRequest.isNoResults()) {
            return 2131296375;
        }
        if ((paramDirectionsRequest.getAction() == 2) && (paramDirectionsRequest.isPartialResult()) && (paramDirectionsRequest.getRoutes() != null)) {
            return 2131296379;
        }
        return 2131296374;
    }

    /**
     * Does nothing without waypoints. Otherwise it picks the notification text by priority; the
     * second flag is false only when updates are enabled, and the first is true only for the step,
     * navigating and null-text cases.
     */
    protected void updateRouteMessage() {
        boolean bool1 = false;
        boolean bool2 = true;
        RouteTextFormatter localRouteTextFormatter = RouteTextFormatter.getInstance();
        StopInfo[] arrayOfStopInfo = this.navData.getWaypoints();
        if ((arrayOfStopInfo == null) || (arrayOfStopInfo.length == 0)) return;
        CharSequence localCharSequence;
        if (this.navData.isUpdatesEnabled()) {
            bool2 = false;
            localCharSequence = this.context.getString(2131296313);
        } else if (!this.navData.isEnabled()) {
            localCharSequence = this.context.getString(2131296315);
        } else if (this.navData.needsReroute()) {
            localCharSequence = this.context.getString(2131296316);
        } else if (this.navData.getCurrentStep() != null) {
            bool1 = true;
            // This branch reads getTrip() without a null check, so a current step is taken to come
            // with a trip.
            localCharSequence = localRouteTextFormatter.formatStepWithDistance(this.navData.getRemainingDistance(), this.navData.getCurrentStep(), this.navData.getTrip().getRouteIndex());
        } else if (this.navData.isNavigating()) {
            bool1 = true;
            localCharSequence = this.context.getString(2131296344);
        } else {
            bool1 = true;
            localCharSequence = null;
        }
        this.navView.getForegroundNotifier().show(arrayOfStopInfo, this.navData.getWaypointIndex(), localCharSequence, bool1, bool2);
    }

    public void saveState() {
    }

    /**
     * The viewport is written into the bundle before the saver stores it, so the saved bundle
     * includes it.
     */
    public void onSearch(Bundle paramBundle, Shape paramShape, StateSaver paramStateSaver) {
        ensureActive();
        EventSource.dispatch(new UiEvent("search"));
        DebugLog.log("?");
        openSearch(paramBundle, paramShape);
        paramStateSaver.saveState(paramBundle);
    }

    public void restoreState() {
    }

    protected void openSearch(Bundle paramBundle, Shape paramShape) {
        SearchActivity.putViewport(paramBundle, this.navData, null);
    }

    /**
     * Offers the remaining waypoints; SearchCallback closes the options and then either reroutes
     * to the picked stop or saves a viewport bundle on cancel.
     */
    public final void chooseDestination(StateSaver paramStateSaver) {
        ensureActive();
        DebugLog.log("e");
        StopInfo[] arrayOfStopInfo = this.navData.getRemainingWaypoints();
        this.display.showRouteOptions(arrayOfStopInfo, false, false, new SearchCallback(this, paramStateSaver));
    }

    /**
     * Relaunches the navigation activity with a view URI built from the stop and the current
     * waypoint index, marked as a user-requested reroute. 268435456 is
     * Intent.FLAG_ACTIVITY_NEW_TASK, which lets the activity start from a context that may not be
     * an activity.
     */
    public final void onNewDestination(StopInfo paramStopInfo) {
        ensureActive();
        EventSource.dispatch(new UiParamEvent("newDestination", paramStopInfo.getTitle()));
        DebugLog.log("d");
        Intent localIntent = new Intent();
        localIntent.setClass(this.context, NavigationActivity.class);
        localIntent.setAction("android.intent.action.VIEW");
        localIntent.setData(NavigationIntentUri.buildUri(paramStopInfo, this.navData.getWaypointIndex()));
        localIntent.setFlags(268435456);
        localIntent.putExtra("UserRequestedReroute", true);
        this.context.startActivity(localIntent);
    }

    /**
     * Performs the same relaunch as onNewDestination, except the URI carries the next waypoint and
     * the chosen mode instead of the waypoint index.
     */
    public final void onTravelModeSelected(int paramInt) {
        EventSource.dispatch(new UiParamEvent("changeTravelMode", paramInt));
        DebugLog.log("m", paramInt);
        Intent localIntent = new Intent();
        localIntent.setClass(this.context, NavigationActivity.class);
        localIntent.setAction("android.intent.action.VIEW");
        localIntent.setData(NavigationIntentUri.buildUri(this.navData.getNextWaypoint(), paramInt));
        localIntent.setFlags(268435456);
        localIntent.putExtra("UserRequestedReroute", true);
        this.context.startActivity(localIntent);
    }

    public final void requestZoomOut() {
        ensureActive();
        EventSource.dispatch(new UiEvent("zoomOut"));
        this.zoomChangeCount = (1 + this.zoomChangeCount);
        doZoomOut();
    }

    public final boolean requestBack() {
        ensureActive();
        EventSource.dispatch(new UiEvent("back"));
        return canGoBack();
    }

    public final void requestZoomIn() {
        ensureActive();
        EventSource.dispatch(new UiEvent("zoomIn"));
        this.zoomChangeCount = (1 + this.zoomChangeCount);
        doZoomIn();
    }

    public final void requestOverviewRoute() {
        ensureActive();
        EventSource.dispatch(new UiEvent("routeOverview"));
        DebugLog.log("r");
        this.stateManager.transitionTo(RouteOverviewState.INSTANCE, false);
    }

    public final void requestList() {
        ensureActive();
        EventSource.dispatch(new UiEvent("viewList"));
        DebugLog.log("l");
        this.stateManager.transitionTo(ListViewState.INSTANCE, false);
    }

    public final void requestRestart() {
        ensureActive();
        reset();
    }

    public final void requestBackToLocation() {
        ensureActive();
        EventSource.dispatch(new UiEvent("backToLocation"));
        DebugLog.log("n");
        goBackToLocation();
    }

    public final void requestRecenter() {
        ensureActive();
        DebugLog.log("+");
        recenterMap();
        notifyStateChanged();
    }

    public final void requestReset() {
        ensureActive();
        DebugLog.log("-");
        resetView();
        notifyStateChanged();
        // announceStart is issued only after the reset hook and the full refresh have run.
        this.navView.announceStart();
    }

    public final void requestUpdate() {
        ensureActive();
        onUpdateRequested();
        notifyStateChanged();
    }

    /**
     * The logged name is the mode being switched to: follow off logs headingUp3D, and follow on
     * logs northUp2D. The model flip happens after logging, in updateLocationOverlay.
     */
    public final void toggleHeadingMode() {
        ensureActive();
        boolean bool = this.navView.isFollowMode();
        int i = 1;
        if (bool) {
            i = 0;
        }
        EventSource.dispatch(new UiEvent(i != 0 ? "headingUp3D" : "northUp2D"));
        DebugLog.log(i != 0 ? "3" : "2");
        updateLocationOverlay();
        notifyStateChanged();
    }

    protected void updateLocationOverlay() {
        this.navView.toggleFollowMode();
    }

    /**
     * Runs the overview hook and a full refresh first; announceStop is issued only when show is
     * true.
     */
    public final void showDetails(boolean show) {
        ensureActive();
        DebugLog.log(",");
        onOverview();
        notifyStateChanged();
        if(show == true)
        {	this.navView.announceStop();
        }
    }

    /**
     * For a subway trip with a displayed step, keeps the same step index on the new trip if the
     * trip has enough stops (index 3 needs at least 4); otherwise it returns to following the
     * location. Non-subway trips clear the displayed step and prompts. showRoute runs in every
     * case.
     */
    public final void advanceRoute(Trip paramTrip, Trip[] paramArrayOfTrip) {
        ensureActive();
        if ((paramTrip.isSubway()) && (this.navView.getDisplayedStep() != null)) {
            int i = this.navView.getDisplayedStep().getIndex();
            if (paramTrip.getStopCount() > i) {
                showStep(paramTrip.getStop(i));
            } else {
                this.stateManager.transitionTo(FollowLocationState.INSTANCE, true);
            }
        } else {
            this.navView.setState(null);
            this.navView.resetPrompts();
        }
        showRoute(paramTrip, paramArrayOfTrip);
    }

    /**
     * Picks the status text from the current step's side, 1 or 2, with a default for no step or
     * any other side. It then hides the route, clears the displayed step and refreshes the panel
     * and status before the onStopped hook.
     */
    public final void requestRouteStatusReset() {
        ensureActive();
        DebugLog.log(".");
        int i = 2131296271;
        if (this.navData.getCurrentStep() != null) {
            if (this.navData.getCurrentStep().getSide() == 1) {
                i = 2131296269;
            } else if (this.navData.getCurrentStep().getSide() == 2) {
                i = 2131296270;
            }
        }
        this.display.showStatus(this.context.getString(i), 1);
        this.display.setRouteVisible(false);
        showStep(null);
        updateInstructionPanel();
        updateRouteStatus();
        onStopped();
        DebugLog.logFlag(true);
    }

    public final void reportError(DirectionsRequest paramDirectionsRequest) {
        ensureActive();
        showStatusError(paramDirectionsRequest);
    }

    public final void setDisplay(NavigationControls paramNavigationControls) {
        this.display = paramNavigationControls;
    }
}
