/*
 * Runnable that posts a ReportingModeRequest for its listener, but only if enough time has passed
 * since the SyncManager last posted one.
 */
package app.locationhistory;

import app.core.AppContext;
import app.net.EventBus;

final class PeriodicSyncTask
implements Runnable {
    final SyncListener target;
    final SyncManager owner;

    PeriodicSyncTask(SyncManager syncManager, SyncListener syncListener) {
        this.owner = syncManager;
        this.target = syncListener;
    }

    @Override
    public void run() {
        // Checking and updating lastSyncTime under syncLock stops two runs from both seeing an old
        // time and posting twice.
        synchronized (this.owner.syncLock) {
            long l = AppContext.getInstance().getClock().getSequence();
            // Posts only when the clock sequence has advanced more than 2400000 past lastSyncTime.
            // The time is updated before posting, so later runs wait again.
            if (l - this.owner.lastSyncTime > 2400000L) {
                this.owner.lastSyncTime = l;
                EventBus.getInstance().post(new ReportingModeRequest(this.target, this.owner.executor, true));
            }
            return;
        }
    }
}
