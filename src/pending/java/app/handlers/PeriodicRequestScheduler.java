/*
 * Sends location report requests through the EventBus and retries failed ones on a two-minute
 * timer. running marks that polling has started, and dirty blocks new requests. resume sets dirty
 * and cancels the timer; refresh clears dirty and, when TermsManager is ready, either starts
 * polling or schedules a retry. Requests it sends itself carry this object as the callback, so
 * onResult decides whether to retry, and run sends the next request when the timer fires.
 */
package app.handlers;

import app.core.AppContext;
import app.net.EventBus;
import app.sensors.LocationSource;
import app.strings.LocationReportRequest;
import app.strings.SyncCallback;
import app.strings.SyncItem;
import app.tasks2.DelayedTask;
import app.tasks2.TaskRunner;

public class PeriodicRequestScheduler implements SyncItem, SyncCallback, Runnable {
    private final HistoryReporter pollTarget;
    private final LocationSource network;
    private final DelayedTask retryTimer;
    private volatile boolean running;
    /**
     * While true, requestLocation sends nothing and cancels its callback instead.
     */
    private boolean dirty = false;
    private long lastUpdate;

    public PeriodicRequestScheduler(LocationSource network, HistoryReporter pollTarget, TaskRunner timers) {
        this.network = network;
        this.pollTarget = pollTarget;
        this.retryTimer = new DelayedTask(timers, this);
    }

    private void startPolling() {
        this.running = true;
        this.dirty = false;
        scheduleNext();
    }

    // retry every two minutes
    private void scheduleRetry() {
        this.retryTimer.setDelay(120000);
        this.retryTimer.setPeriod(120000);
        this.retryTimer.submit();
    }

    private void cancelTimer() {
        this.retryTimer.cancel();
    }

    private void scheduleNext() {
        requestLocation(this);
    }

    @Override
    public void start() {
        startPolling();
    }

    @Override
    public void stop() {
    }

    @Override
    public void resume() {
        this.dirty = true;
        cancelTimer();
    }

    public void requestLocation(SyncCallback callback) {
        if (this.dirty) {
            // A dirty scheduler calls onCancel on a non-null callback instead of sending; a null
            // callback, as passed by the handler, is simply dropped.
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        // The reporter's pending state is cleared before each new request.
        this.pollTarget.setPending(false, false);
        LocationReportRequest req = new LocationReportRequest("", this.network.getPosition(), this.network.getCellData(), this.network.getWifiData(), 7, 0);
        req.setCallback(callback);
        EventBus.getInstance().post(req);
        // lastUpdate records when the request was sent, not when a response arrived.
        this.lastUpdate = AppContext.getInstance().getClock().now();
    }

    @Override
    public void onResult(LocationReportRequest request, boolean success) {
        cancelTimer();
        // Retries only when polling is running, the request failed and the scheduler is not dirty;
        // a success just cancels the timer.
        if (this.running && !success && !this.dirty) {
            scheduleRetry();
        }
    }

    public long getLastUpdate() {
        return this.lastUpdate;
    }

    @Override
    public void reset() {
        this.running = false;
        cancelTimer();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void refresh() {
        this.dirty = false;
        if (TermsManager.isReady()) {
            if (!this.running) {
                startPolling();
            } else {
                // When polling is already running, schedules a retry after the delay rather than
                // sending now.
                scheduleRetry();
            }
        }
    }

    @Override
    public void run() {
        // The periodic timer is cancelled before sending, so only this request's result can
        // reschedule it.
        cancelTimer();
        scheduleNext();
    }
}
