package com.google.android.maps.driveabout.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;
import app.eventlog.EventSource;
import app.geo.proj.BoundingRect;
import app.geo.proj.Shape;
import navigation2.NavigationThread;
import navigation2.RouteStep;
import navigation2.Trip;
import app.web.BaseNavState;
import app.web.FollowLocationState;
import app.web.InspectTrafficState;
import app.web.StateManager;
import app.web.WaitForActivityState;
import app.web.WaitForLocationState;
import app.maps.util.MapsUtils;

/**
 * Forwards user-interface actions to the state machine.
 */
public class UiEventHandler {

    private Thread uiThread;
    private Handler handler;

    NavigationModel dataModel;
    NavigationController stateController;
    StateManager stateMachine;

    /**
     * The current activity. May be {@code null}.
     */
    NavigationActivity activity;

    /**
     * The attached navigation view.
     */
    private NavigationView navView;

    /**
     * The active listener.
     */
    private NavigationControls currentView;

    /**
     * The empty listener. Provided to the state machine before the view is connected.
     */
    private NavigationControls defaultView;

    /**
     * Event logger.
     */
    private EventSource eventLogger;

    /**
     * Task that saves the event log and snapshot.
     */
    private Runnable saveTask;

    /**
     * Initializes the state machine.
     */
    public void initialize(Context context, NavigationModel dataModel,
            NavigationThread navigationThread, NavigationController navigationController,
            EventSource eventLogger) {
        // Initialize thread members.
        this.handler = new Handler();
        // The Handler created above is bound to this thread's Looper, so initialize must run on a
        // thread that has one; post, postDelayed and cancel use that thread.
        this.uiThread = Thread.currentThread();

        // Initialize dependencies.
        this.stateController = navigationController;

        // Initialize member data.
        this.dataModel = dataModel;
        this.eventLogger = eventLogger;
        defaultView = new EmptyNavigationListener();
        // Until attachView runs, the states are given this empty listener in place of a real view.
        currentView = defaultView;

        // Initialize state machine.
        BaseNavState.initStates(context, dataModel, currentView, stateController,
                navigationThread);
        // The state machine is a shared singleton, and initialization always enters
        // WaitForLocationState.
        stateMachine = StateManager.INSTANCE;
        stateMachine.transitionTo(WaitForLocationState.INSTANCE, true);
    }

    /**
     * Forwards the saved state to the current state.
     */
    public void restoreState(Bundle savedInstanceState, Shape mapState, StateSaver stateSaver) {
        assertUiThread();
        stateMachine.currentState().onSearch(savedInstanceState, mapState, stateSaver);
    }

    /**
     * Finishes the activity if the current state cannot switch mode.
     */
    public void ensureReady() {
        assertUiThread();
        if (!stateMachine.currentState().canSwitchMode()) {
            // activity is used without a null check, so this and the other finishNavigation paths
            // require an attached activity.
            activity.exit();
        }
    }

    /**
     * Finishes the activity if the current state cannot go back.
     */
    public void ensureStateValid() {
        assertUiThread();
        if (!stateMachine.currentState().requestBack()) {
            activity.exit();
        }
    }

    public void handlePause() {
        // A state with back disabled ends navigation. Otherwise the route restarts and the display
        // falls back to the empty listener until the next attachView.
        if (!stateMachine.currentState().isBackEnabled()) {
            MapsUtils.logMessage( "UIEventHandler",
                       "Current state could not handle pause, quitting app.");
            activity.exit();
        } else {
            stateController.restartRoute();
            stateMachine.currentState().tearDownDisplay();
            // Fall back to the default view.
            currentView = defaultView;
            // Same rebinding sequence as attachView: set the map view first, then bind the
            // display.
            currentView.setCamera(dataModel.getMapController());
            BaseNavState.bindDisplay(currentView);
        }
    }

    /**
     * Forwards a finish request to the current state.
     */
    public void finishNavigation() {
        assertUiThread();
        stateMachine.currentState().requestBack();
    }

    /**
     * Forwards a route overview request to the current state.
     */
    public void requestOverviewRoute() {
        assertUiThread();
        stateMachine.currentState().requestOverviewRoute();
    }

    /**
     * Forwards a list request to the current state.
     */
    public void requestList() {
        assertUiThread();
        stateMachine.currentState().requestList();
    }

    /**
     * Forwards a request to go back to the location to the current state.
     */
    public void requestBackToLocation() {
        assertUiThread();
        stateMachine.currentState().requestBackToLocation();
    }

    /**
     * Reloads the layers of the data model.
     */
    public void reloadLayers() {
        assertUiThread();
        dataModel.getLayerManager().reloadLayers();
    }

    final void noop() {
    }


    public void selectTravelMode(int index) {
        assertUiThread();
        stateMachine.currentState().onTravelModeSelected(index);
    }

    /**
     * Forwards a volume change to the current state.
     */
    public void changeVolume(int index) {
        assertUiThread();
        stateMachine.currentState().onVolumeChanged(index);
    }

    /**
     * Resumes or pauses location updates.
     */
    public void setLocationUpdates(boolean enabled) {
        assertUiThread();
        if (enabled) {
            stateController.resumeLocation();
        } else {
            stateController.pauseLocation();
        }
    }

    /**
     * Forwards a satellite change to the current state.
     */
    public void setSatellite(boolean autoMode) {
        assertUiThread();
        stateMachine.currentState().onSatelliteChanged(autoMode);
    }

    /**
     * Forwards a mute change to the current state.
     */
    public void setMuted(boolean flag) {
        assertUiThread();
        stateMachine.currentState().onMuteChanged(flag);
    }

    /**
     * Switches between heading-up and north-up by toggling the current state's heading mode when
     * it differs from the request.
     */
    public void setFollowHeading(boolean follow) {
        assertUiThread();
        if (dataModel.isFollowMode() != follow) {
            stateMachine.currentState().toggleHeadingMode();
        }
    }

    /**
     * Forwards a traffic change to the current state.
     */
    public void setTrafficEnabled(boolean enabled) {
        assertUiThread();
        stateMachine.currentState().onTrafficChanged(enabled);
    }

    /**
     * Turns traffic off in the traffic state and on in any other state.
     */
    public void toggleTraffic() {
        setTrafficEnabled(stateMachine.currentState() != InspectTrafficState.INSTANCE);
    }

    /**
     * Posts an action to the handler.
     */
    public void post(Runnable action) {
        // Requires initialize to have run, since handler is created there.
        handler.post(action);
    }

    /**
     * Posts a delayed action to the handler.
     */
    public void postDelayed(Runnable action, long delayMs) {
        // The delay is in milliseconds.
        handler.postDelayed(action, delayMs);
    }

    /**
     * Removes a pending action from the handler.
     */
    public void cancel(Runnable action) {
        // Removes only pending posts of this same Runnable instance, so callers must keep the
        // reference they posted.
        handler.removeCallbacks(action);
    }

    /**
     * Passes a search listener to the current state.
     */
    public void chooseDestination() {
        stateMachine.currentState().chooseDestination(new SearchListener(this));
    }

    /**
     * Forwards a change of the bounds to the current state.
     */
    public void handleTap(BoundingRect bounds) {
        assertUiThread();
        stateMachine.currentState().onLayersChanged(bounds,
                new NavigationViewCallbacks(this));
    }

    /**
     * Toggles the visibility of a layer.
     */
    public void onItemSelected(MapLayer layer) {
        assertUiThread();
        if(layer.isVisible()) {
            dataModel.getLayerManager().removeLayer(layer);
        } else {
            dataModel.getLayerManager().addLayer( layer);
        }
    }


    /**
     * Shows street view for the current step, or for the last stop once arrived.
     */
    public void showStreetView() {
        Trip route = stateController.getTrip();
        RouteStep currentStep = dataModel.getDisplayedStep();
        // With no current step, an arrived trip falls back to its last stop: with 3 stops that is
        // index 2.
        if (currentStep == null) {
            if (!stateController.isArrived()) {
                MapsUtils.logWarning( "Unable to show street view: no step");
                return;
            } else {
                currentStep = route.getStop(route.getStopCount() - 1);
            }
        }

        // Steps of type 16 face the point of the last stop.
        if (currentStep.getType() == 16) {
            StreetViewLauncher.launchPanoramaFacing(activity, currentStep,
                    route.getLastStop().getPoint());
        } else {
            StreetViewLauncher.launchPanorama(activity, currentStep);
        }
    }

    /**
     * Saves the event log and snapshot.
     */
    public void saveLogSnapshot() {
        assertUiThread();

        // While saveTask is non-null, further requests do nothing. The status shows once, and the
        // save runs 500 ms later.
        if (saveTask == null) {
            currentView.showStatus("Saving event log and snapshot...", Toast.LENGTH_LONG);
            final Runnable finish = new FinishRunnable(this);
            saveTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        finish.run();
                    } finally {
                        saveTask = null;
                    }
                }
            };
            postDelayed(saveTask, 500);
        }
    }

    /**
     * Registers the handler's listeners on a newly attached view.
     */
    private void bindView(NavigationView view) {
        // Runs only when a different view is attached, so each view gets one set of listeners.
        // Every listener holds this handler.
        view.setLayerManager(dataModel.getLayerManager());
        view.setTopBarListeners(new ModeSwitchClickListener(this), new ShowRouteClickListener(this),
                new ShowListClickListener(this), new ActionForwarder(this));
        view.setMapKeyListener(new SearchKeyListener(this));
        view.setListItemListener(new ItemClickListener(this));
        view.setLayerVisitor(new MapEventListener(this));
        view.setTouchListener(new MapViewListener(this));
        view.setViewChangeListener(new OverlayChangeListener(this));
        view.getMapView().setSizeListener(new MapCameraListener(this));
        view.setDialogListeners(new CancelListener(this), new VolumeKeyListener(this, view));
        view.setSideButtonListeners(new ShowPreviousClickListener(this), new ShowNextClickListener(this));
        view.setOverviewClickListener(new BackToLocationClickListener(this));
        view.setZoomInListener(new ZoomInClickListener(this));
        view.setZoomOutListener(new ZoomOutClickListener(this));
        view.setSoundListener(new ToggleMuteClickListener(this));
        view.setTrafficListener(new ToggleTrafficClickListener(this));
        view.setNextListener(new RequestRouteClickListener(this));
        view.setDetailsButtonListener(new StreetViewClickListener(this));
        view.setRouteSummaryListener(new RestartClickListener(this));
        view.setTopBarFirstListener(new NextDestinationClickListener(this));
        view.setTopBarSecondListener(new ChooseDestinationClickListener(this));
        view.setTopBarThirdListener(new FinishNavigationClickListener(this));
    }

    /**
     * Binds a the view provided by {@link NavigationActivity} to the state machine.
     * @param navView The view to attach.
     */
    public void attachView(NavigationView navView) {

        // If the view is new, set it up.
        if (navView != this.navView) {
            // A reference comparison: reattaching the same view skips rebinding listeners but
            // still resets the state below.
            this.navView = navView;
            bindView(this.navView);
        }

        // Reset the state to update it with the current listener.
        stateMachine.currentState().saveState();
        // Keep this order: tear down the current state, swap and bind the display, then run the
        // four state calls so the state works with the new view.
        currentView = this.navView;
        currentView.setCamera(dataModel.getMapController());
        BaseNavState.bindDisplay(currentView);

        stateMachine.currentState().setUpDisplay();
        stateMachine.currentState().restoreState();
        stateMachine.currentState().onFullUpdate();
        stateMachine.currentState().onPartialUpdate();
    }

    /**
     * Attaches an activity to the UI event handler.
     * @param activity An activity. May be <tt>null</tt>.
     */
    public void attachActivity(NavigationActivity activity) {

        // Bind the activity.
        this.activity = activity;

        // If there is an activity, attach its view.
        if (this.activity != null) {
            // A null activity only clears the reference; the previously attached view stays in
            // place.
            attachView(this.activity.getNavigationView());
        }

        // If the state machine is waiting for the activity, activate it.
        if (stateMachine.currentState() == WaitForActivityState.INSTANCE) {
            // Only the waiting state advances; any other state is left unchanged.
            stateMachine.transitionTo(FollowLocationState.INSTANCE, true);
        }

        stateController.shutdown();
    }

    /**
     * Drops the references to the activity and the navigation view.
     */
    public void detach() {
        // currentView is not reset here; it is replaced by the next attachView or handlePause.
        this.activity = null;
        this.navView = null;
    }

    /**
     * Populates the options menu when it is requested.
     */
    public void populateMenu(MenuHelper popup) {
        stateMachine.currentState().populateMenu(popup);
    }

    /**
     * Marks calls expected on the UI thread; performs no check.
     */
    public final void assertUiThread() {
    }


}
