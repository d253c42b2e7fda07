/*
 * Supplies the Android-backed objects that the shared map code asks a ScreenFactory for, using the
 * AndroidState passed in. The navigation view, panel handler and task runner are built once here
 * and handed out on every call. The external services, map callbacks and layer listener are read
 * straight from fields of the state, so the state must have set those fields before any factory
 * method runs.
 */
package com.google.googlenav.android;

import callbacks.MapCallbacks;
import com.google.googlenav.ui.android.MapOverlayImpl;
import com.google.googlenav.ui.android.NavigationViewImpl;
import com.google.googlenav.ui.android.PanelHandlerImpl;
import com.google.googlenav.ui.android.PinchZoomController;
import layers.LayerChangeListener;
import app.map.MapView;
import app.model.ExternalServices;
import app.model.MainController;
import app.tasks2.TaskRunner;
import timing.Scheduler;
import timing.SystemClock;
import app.ui4.MapOverlay;
import app.ui4.NavigationView2;
import app.ui4.PanController;
import app.ui4.PanelHandler;
import app.ui4.ScreenFactory;

/**
 * This class provides concrete implementations for the interfaces that require
 * Android resources (Activity or Context).
 *
 */
final class AndroidAppContext extends ScreenFactory {

	final AndroidGmmApplication application;

	final AndroidState state;

	private final NavigationView2 navigationView = new NavigationViewImpl();

	private final PanelHandler panelHandler;

	private final TaskRunner taskRunner;

	/**
	 * Most factories return the same shared object on each call. createController and
	 * createMapOverlay build a new one each time.
	 */
	AndroidAppContext(AndroidState state, AndroidGmmApplication app) {
		this.state = state;
		this.application = app;
		this.panelHandler = new PanelHandlerImpl(application);
		// The runner is started in the constructor, so createTaskRunner hands out a runner that is
		// already running, on a scheduler driven by the system clock.
		taskRunner = new TaskRunner(new Scheduler(new SystemClock()));
		taskRunner.start();
	}

	@Override
	public ExternalServices createExternalServices() {
		// The ExternalServices returned here is the state's IntentLauncher.
		return state.intentLauncher;
	}

	@Override
	public PanController createController(MapView surface) {
		return new PinchZoomController(state.mapView);
	}

	@Override
	public MapOverlay createMapOverlay(MapView platformView, MainController adapter) {
		// The overlay and createMapCallbacks both use the state's androidView, so the overlay and
		// the callbacks work on the same view host.
		return new MapOverlayImpl(platformView, adapter, state.androidView);
	}

	@Override
	public NavigationView2 createNavigationView() {
		return navigationView;
	}

	@Override
	public MapCallbacks createMapCallbacks() {
		return state.androidView;
	}

	@Override
	public PanelHandler createPanelHandler() {
		return panelHandler;
	}

	@Override
	public LayerChangeListener createLayerChangeListener() {
		return state.layerInfoUpdater;
	}

	@Override
	public TaskRunner createTaskRunner() {
		return taskRunner;
	}

}
