/*
 * Runs navigation on its own looper thread. Public calls and location fixes become numbered
 * messages posted to a handler, and handleMessage maps each code onto the NavigationEngine or onto
 * local pause, resume and quit steps. The constructor starts the thread and blocks until
 * initLooper has created the handler, so the posting methods can be used as soon as construction
 * returns. Location fixes are coalesced: only the newest is kept, and an idle handler is queued at
 * most once while one is pending.
 */
package navigation2;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import app.dataservice.DataRequestDispatcher;
import app.dataservice.LoggingThread;
import app.location.ExtendedLocation;
import app.maps.util.MapsUtils;

public class NavigationThread extends LoggingThread implements LocationListener {
	private Looper looper;
	private Handler handler;
	final NavigationEngine navigator;
	boolean running;
	boolean idleHandlerPending;
	Location lastLocation;
	public static final String LOCATION_PATH;
	
	protected NavigationThread() {
		navigator = null;
	}
	
	/**
	 * Blocks the caller until execute, on the new thread, has run initLooper and set the handler.
	 * Interrupts are swallowed and the wait simply resumes, so every posting method below sees a
	 * non-null handler.
	 */
	public NavigationThread(DataRequestDispatcher dispatcher) {
		super("NavigationThread");
		Router router = new Router(dispatcher, this);
		navigator = new NavigationEngine(router, this);
		running = true;
		start();
		synchronized (this) {
			while (handler == null) try {
				wait();
			} catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Keeps only the newest fix in lastLocation. While an idle handler is pending, later fixes
	 * just overwrite it, so a burst of updates is processed once when the queue goes idle.
	 */
	private void updateLocation(Location location) {
		checkState();
		lastLocation = location;
		if (!idleHandlerPending) {
			Looper.myQueue().addIdleHandler(new LocationTask(this, "NavigationThread.IdleHandler"));
			idleHandlerPending = true;
		}
	}
	
	/**
	 * Runs on the looper thread. Each code is posted by one public method here; for example
	 * onLocationChanged sends 7, setRouteTo sends 3 and shutdown sends 2.
	 */
	void handleMessage(Message msg) {
		switch (msg.what) {
		case 8: 
			navigator.onRouteResponse((DirectionsRequest)msg.obj); 
			break;
		case 7: 
			updateLocation((Location)msg.obj); 
			break;
		case 2: 
			quitLooper(); 
			break;
		case 1: 
			pauseNavigation(); 
			break;
		case 0: 
			resumeNavigation(); 
			break;
		case 3: {
			RouteRequest request = (RouteRequest)msg.obj; 
			navigator.requestRoutes(request.location, request.waypoints, request.index, request.limit); 
			break;
		}
		case 4: {
			RouteRequest request = (RouteRequest)msg.obj; 
			navigator.requestRoute(request.location, request.route); 
			break;
		}
		case 5: 
			navigator.requestTrafficForRoutes(); 
			break;
		case 6: 
			navigator.reroute((Trip)msg.obj); 
			break;
		case 9: 
			navigator.onNetworkError(); 
			break;
		}
		
	}
	
	/**
	 * Synchronized with the constructor's wait. The handler is created on this thread after
	 * Looper.prepare, and notifyAll wakes the constructor once the handler is set.
	 */
	private synchronized void initLooper() {
		Looper.prepare();
		looper = Looper.myLooper();
		handler = new RouteMessageHandler(this);
		notifyAll();
	}
	
	private void pauseNavigation() {
		checkState();
		running = false;
	}
	
	private void resumeNavigation() {
		checkState();
		running = true;
	}
	
	/**
	 * Nulls the looper after quitting so that a repeated shutdown message does not quit twice;
	 * once quit, Looper.loop in execute returns.
	 */
	private void quitLooper() {
		checkState();
		if (looper != null) {
			looper.quit();
			looper = null;
		}
	}
	
	private final void checkState() {}
	
	public void runSafely() {
		handler.sendMessage(handler.obtainMessage(1));
	}
	
	/**
	 * Posts code 9 with no payload; the looper thread handles it as navigator.onNetworkError.
	 */
	public void resetRoute(int index, boolean approaching) {
		handler.sendMessage(handler.obtainMessage(9));
	}

	public void addRoute(ExtendedLocation location, Trip route) {
		handler.sendMessage(handler.obtainMessage(4, new RouteRequest(location, route)));
	}
	
	/**
	 * Rejects a null waypoint array on the caller's thread before anything is posted; the request
	 * carries limit 0.
	 */
	public void setRouteTo(ExtendedLocation location, StopInfo[] waypoints, int index) {
		if (waypoints == null) {
			throw new IllegalArgumentException("A to location must be specified.");
		}
		handler.sendMessage(handler.obtainMessage(3, new RouteRequest(location, waypoints, index, 0)));
	}
	
	public void addAlternate(DirectionsRequest request) {
		handler.sendMessage(handler.obtainMessage(8, request));
	}
	
	/**
	 * Unlike the posting methods, this registers the listener directly on the caller's thread.
	 */
	public void setRouteListener(DirectionsListener listener) {
		navigator.addListener(listener);
	}
	
	public void setRoute(Trip trip) {
		handler.sendMessage(handler.obtainMessage(6, trip));
	}
	
	/**
	 * Guards against the protected constructor, which leaves navigator null.
	 */
	public void setEnabled(boolean value) {
		if (navigator != null) {
			navigator.setEnabled(value);
		}
	}
	
	public void resumeGuidance() {
		handler.sendMessage(handler.obtainMessage(0));
	}
	
	@Override
	public void execute() {
		try {
			Process.setThreadPriority(1);
		} catch (SecurityException e) {
			MapsUtils.logError("Could not set thread priority", e);
		}
		MapsUtils.logNavigation("Starting NavThread");
		initLooper();
		Looper.loop();
		MapsUtils.logNavigation("NavThread finished");
	}
	
	public void shutdown() {
		handler.sendMessage(handler.obtainMessage(2));
	}
	
	public void clearRoute() {
		handler.sendMessage(handler.obtainMessage(5));
	}

	@Override
	public void onLocationChanged(Location location) {
		handler.sendMessage(handler.obtainMessage(7, location));
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	static {
		LOCATION_PATH = MapsUtils.debugDir + "/navgation_location";
	}
}
