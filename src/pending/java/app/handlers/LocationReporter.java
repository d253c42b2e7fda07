/*
 * Keeps the latest cell-tower fix, forwards location events to registered cell listeners and sends
 * location reports as StatusPacket posts on the event bus. A DelayedTask running CellRefreshTask
 * every 60 seconds is started on connect or when the app becomes visible, and stopped on
 * disconnect, pause or hiding. onMessage, onResult and onError switch the global ReportingMode to
 * manual, automatic or disabled and pass the event to a delegate; a manual location that arrives
 * before any delegate is set is held and replayed by setDelegate.
 */
package app.handlers;

import app.locationhistory.ModeCallback;
import app.core.AppContext;
import app.tasks2.TaskRunner;
import cell.CellListener;
import cell.CellTower;
import client.Notifier;
import core.ConnectionListener;
import core.Settings;
import app.geo.GeoPoint;
import app.net.EventBus;
import callbacks.MapCallbacks;
import app.tasks2.DelayedTask;
import ui.DialogHost;
import app.tags.ProtoMessage;

import java.util.Vector;

public class LocationReporter implements CellListener, ResponseListener, ConnectionListener {
	/**
	 * Set on connect or when visible, cleared on pause; reports go out only while it is true and
	 * the mode is automatic.
	 */
	private volatile boolean active;
	/**
	 * Upload-stats time of the most recent request, written under lock.
	 */
	long lastRequestTime;
	private DelayedTask timer;
	private volatile GeoPoint lastPosition;
	private volatile String lastCellId;
	private volatile int lastAccuracy;
	private ResponseListener delegate;
	/**
	 * Location and accuracy from onMessage, held until a delegate is set.
	 */
	private GeoPoint pendingLocation;
	private Long pendingAccuracy;
	private PageListener pageListener;
	/**
	 * Guards timer and lastRequestTime.
	 */
	final Object lock = new Object();
	private final Object stateLock = new Object();
	/**
	 * Keeps the three last-fix fields consistent with one another when reportLastCell copies them.
	 */
	private final Object cellLock = new Object();
	private Vector listeners = new Vector();
	private final DialogHost dialogs;
	final MapCallbacks api;
	private TaskRunner scheduler;

	public LocationReporter(DialogHost dialogs,
			MapCallbacks api, Notifier notifier,
			TaskRunner overdue) {
		this.dialogs = dialogs;
		this.api = api;
		scheduler = overdue;
	}

	/**
	 * Creates the task on first use with a 60000 ms period; later calls cancel it first, so each
	 * start reschedules the one timer instead of adding another.
	 */
	private void startTimer() {
		synchronized (lock) {
			if (timer == null) {
				timer = new DelayedTask(scheduler, new CellRefreshTask(this, this));
				timer.setPeriod(60000L);
			} else {
				timer.cancel();
			}
			timer.submit();
		}
	}

	/**
	 * True only when both points exist and their squared distance exceeds the squared threshold,
	 * with a floor of 50. Example: minDistance 30 becomes 50, the score is 2500, and a squared
	 * distance of 3000 passes.
	 */
	public static boolean isFarEnough(GeoPoint updatedLoc, long minDistance,
			GeoPoint oldLoc) {
		if (oldLoc == null)
			return false;

		if (updatedLoc == null)
			return false;

		// 99999 disables the distance filter
		if (minDistance < 0 || minDistance == 99999)
			return false;

		if (minDistance < 50) minDistance = 50;

		// compared against the squared distance
		long score = (minDistance * minDistance);
		return oldLoc.squaredDistance(updatedLoc) > score;
	}

	private void stopTimer() {
		synchronized (lock) {
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	private boolean shouldReport() {
		if (active && ReportingMode.isAutomatic()) return true;
		return false;
	}

	/**
	 * Shows a ReportingPrompt only when a page listener is set and is not already showing one.
	 */
	final void showPromptIfNeeded() {
		if (pageListener != null && !pageListener.isShowing()) {
			pageListener.show(new ReportingPrompt(this));
		}
	}

	private void clearPending() {
		pendingLocation = null;
		pendingAccuracy = null;
	}

	@Override
	public synchronized void onConnected() {
		active = true;
		startTimer();
	}

	@Override
	public void onDisconnected() {
		stopTimer();
	}

	@Override
	public void onIdle() {
	}

	@Override
	public void onStatus(int status,
			CellTower cellTower) {
		// The size is read once, so listeners added during the loop are not called in this pass.
		int count = listeners.size();
		for (int m = 0; m < count; m++) {
			((CellListener) listeners.elementAt(m)).onStatus(status, cellTower);
		}
	}

	public void addListener(CellListener e) {
		listeners.addElement(e);
	}

	public void report(CellTower cellTower) {
	}

	@Override
	public void onLocation(GeoPoint locationUpdate,
			CellTower cellTower) {
		int count = listeners.size();
		for (int m = 0; m < count; m++) {
			((CellListener) listeners.elementAt(m))
					.onLocation(locationUpdate, cellTower);
		}
		// Listeners are told first; the fix is then saved for reportLastCell.
		synchronized (cellLock) {
			lastPosition = cellTower.getPosition();
			lastCellId = cellTower.getCellId();
			lastAccuracy = cellTower.getAccuracy();
		}

		if (shouldReport()) {
			report(cellTower);
		}
	}

	@Override
	public void onMessage(GeoPoint aco, Long ate,
			ProtoMessage payload, boolean r,
			ModeCallback callback) {
		// Pending data is cleared first, so only the newest location can be replayed.
		clearPending();
		// r asks for a mode change request of type 1 to be posted with the callback.
		if (r) {
			EventBus.getInstance().post(new ModeChangeRequest(1, api, callback));
		}
		if (!ReportingMode.isManual()) {
			ReportingMode.setManual();
		}

		// Without a delegate the location and accuracy are held for setDelegate to replay.
		if (delegate != null) {
			delegate.onMessage(aco, ate, payload, r, callback);
		} else {
			this.pendingLocation = aco;
			this.pendingAccuracy = ate;
		}
		if (aco != null) {
			// A null accuracy is sent as 0; the report is manual, high priority and simple mode,
			// with credits -1 so StatusPacket leaves field 5 out.
			sendLocation(aco, "manual",
					(ate != null ? (int) ate.longValue() : 0), payload,
					true, true, true, -1, false);
		}
	}

	public void sendLocation(GeoPoint aco,
			String source, int newLocations,
			ProtoMessage csn,
			boolean manual, boolean highPriority, boolean simplemode, long credits,
			boolean noRetry) {
		// The stats time is read outside the lock; only the store is guarded.
		long s = AppContext.getInstance().getUploadStats().getTime();
		synchronized (lock) {
			lastRequestTime = s;
		}
		long todaysUploads = AppContext.getInstance().getUploadStats().getTodaysUploads();
		// The packet carries this reporter as its response listener and a LocationResponseListener
		// as its response callback.
		EventBus.getInstance().post(new StatusPacket(aco, source,
				newLocations, csn, manual, highPriority, simplemode, credits, Settings.getInstance().getNewLocations(),
				this, api, new LocationResponseListener(this), noRetry, todaysUploads));
	}

	public void setDelegate(ResponseListener k2) {
		delegate = k2;
		// Replays a held location once, with a null payload and callback, then clears it so it is
		// not replayed again.
		if (delegate != null && pendingLocation != null) {
			delegate.onMessage(pendingLocation, pendingAccuracy, null, false, null);
			clearPending();
		}
	}

	public void requestState(boolean o) {
		synchronized (lock) {
			// The time stamp and the ReportingStateRequest post happen together under lock.
			lastRequestTime = AppContext.getInstance().getUploadStats().getTime();
			EventBus.getInstance().post(new ReportingStateRequest(this, api, o));
		}
	}

	@Override
	public void onResult(boolean r,
			ModeCallback callback) {
		clearPending();
		if (r) {
			EventBus.getInstance().post(new ModeChangeRequest(0, api, callback));
		}
		// The delegate and the last-cell report are triggered only by an actual switch into
		// automatic mode.
		if (!ReportingMode.isAutomatic()) {
			ReportingMode.setAutomatic();
			if (delegate != null) {
				delegate.onResult(r, callback);
			}
			// The mode is now automatic, so while active this sends the saved fix; otherwise it
			// requests the state.
			reportLastCell(true, true);
		}
	}

	public void reportLastCell(boolean hint,
			boolean activateLoc) {
		GeoPoint h1;
		String cellID;
		int locationAccuracy;
		// With no fix yet nothing is sent; the three values are copied together so they come from
		// the same onLocation.
		synchronized (cellLock) {
			if (lastPosition == null)
				return;
			h1 = lastPosition;
			cellID = lastCellId;
			locationAccuracy = lastAccuracy;
		}
		// When reporting is off this only requests the reporting state with false instead of
		// sending a location.
		if (!shouldReport()) {
			requestState(false);
		} else {
			// The cell id is sent as the source and the accuracy as the third argument.
			sendLocation(h1, cellID, locationAccuracy, null, ReportingMode
					.isManual(), hint, activateLoc, -1, false);
		}
	}

	public void removeListener(CellListener e2) {
		listeners.removeElement(e2);
	}

	@Override
	public void onError(boolean r,
			ModeCallback callback) {
		clearPending();
		if (r) {
			EventBus.getInstance().post(new ModeChangeRequest(2, api, callback));
		}
		// As in onResult, the delegate hears only an actual switch into disabled mode.
		if (!ReportingMode.isDisabled()) {
			ReportingMode.setDisabled();
			if (delegate != null) {
				delegate.onError(r, callback);
			}
		}
	}

	@Override
	public synchronized void onPaused() {
		active = false;
		stopTimer();
	}

	@Override
	public synchronized void onStateChanged() {
		// Becoming visible turns reporting on and restarts the timer; hiding stops the timer but
		// leaves active as it was.
		if (AppState.isVisible()) {
			active = true;
			startTimer();
		} else {
			stopTimer();
		}
	}
}
