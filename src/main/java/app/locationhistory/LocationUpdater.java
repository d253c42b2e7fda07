package app.locationhistory;

import app.core.AppContext;
import app.handlers.TermsManager;
import app.map.MapView;
import app.model.LifecycleListener;
import app.model.RouteListListener;
import app.model.RouteListRequest;
import app.net.EventBus;
import app.tasks2.DelayedTask;
import app.tasks2.TaskRunner;

/**
 * Requests the current location on start, then asks again every two minutes after each result
 * while running and not paused. Each new request goes through fetchLocation with this object as
 * the listener.
 */
public class LocationUpdater implements LifecycleListener, RouteListListener, Runnable {
    private final MapView context;
    private final SyncManager tracker;
    private boolean paused = false;
    private volatile boolean running;
    private final DelayedTask timer;
    private long lastRequestTime;
    /** When the request whose result is held in data was asked for. */
    private long dataRequestTime;
    /** The last result that came back, or null. */
    private RouteListRequest data;
    /** Hears each result that came back: the map, which shows the friends. */
    private final RouteListListener results;

    public LocationUpdater(MapView context, SyncManager tracker, TaskRunner runner,
            RouteListListener results) {
        this.context = context;
        this.tracker = tracker;
        this.timer = new DelayedTask(runner, this);
        this.results = results;
    }

    /**
     * The first request is sent at once. The two-minute repeat is only armed later, in onResult.
     */
    private void start() {
        running = true;
        paused = false;
        requestLocation();
    }

    // Repeats the location request every two minutes
    private void scheduleTimeouts() {
        timer.setDelay(120000L);
        timer.setPeriod(120000L);
        timer.submit();
    }

    private void cancelTimer() {
        this.timer.cancel();
    }

    private void requestLocation() {
        fetchLocation(this);
    }

    @Override
    public void onStart() {
        start();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
        paused = true;
        cancelTimer();
    }

    /**
     * While paused, nothing is posted and a non-null listener is told at once that the request was
     * cancelled. Otherwise the tracker is resumed, a request for the current map view is posted,
     * whose result comes back here and so to the map, and the post time is recorded from the app
     * clock.
     */
    public void fetchLocation(RouteListListener listener) {
        if (paused) {
            if (listener != null) {
                listener.onCancelled();
                return;
            }
            return;
        }
        tracker.resume(false, false);
        RouteListRequest request = new RouteListRequest("", context.getViewState(), context.getTileSpan(), context.getRotationAngle(), 7, 0);
        request.setListener(this);
        EventBus.getInstance().post(request);
        lastRequestTime = AppContext.getInstance().getClock().now();
    }

    @Override
    public void onLoaded(RouteListRequest request, boolean aborted) {
        // Cancelling first keeps at most one repeat pending. A new one is armed only if still
        // running, the result was not aborted, and not paused.
        cancelTimer();
        if (!aborted) {
            data = request;
            dataRequestTime = lastRequestTime;
        }
        if (running && !aborted && !paused) {
            scheduleTimeouts();
        }
        results.onLoaded(request, aborted);
    }

    public long getLastRequestTime() {
        return this.lastRequestTime;
    }

    /** Replaces the last result; null drops it. */
    public void setData(RouteListRequest data) {
        this.data = data;
    }

    /**
     * When the result still held was asked for: the start of the time the friend list shows as
     * "updated ... ago". 0 once setData(null) has dropped it.
     */
    public long getDataRequestTime() {
        return data == null ? 0L : dataRequestTime;
    }

    /**
     * Clears running, so a later onResult no longer arms the repeat.
     */
    @Override
    public void onResume() {
        running = false;
        cancelTimer();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onDestroy() {
        paused = false;
        // Nothing is restarted unless TermsManager.isReady() returns true. It starts fresh when not
        // running, and otherwise only re-arms the repeat.
        if (TermsManager.isReady()) {
            if (!running) {
                start();
            } else {
                scheduleTimeouts();
            }
        }
    }

    @Override
    public void run() {
        // The periodic timer is cancelled before requesting, so re-arming is left to onResult.
        cancelTimer();
        requestLocation();
    }
}
