package app.location;

import android.location.LocationProvider;

/**
 * Reports GPS as temporarily unavailable once the scheduled delay passes without a new
 * GPS-based location.
 */
final class ProviderResetTask implements Runnable {
    final LocationDispatcher dispatcher;

    ProviderResetTask(LocationDispatcher dispatch) {
        this.dispatcher = dispatch;
    }

    @Override
    public void run() {
        // Because state is no longer AVAILABLE, the next GPS fix reports AVAILABLE again.
        this.dispatcher.state = LocationProvider.TEMPORARILY_UNAVAILABLE;
        this.dispatcher.dispatchGpsStatus(this.dispatcher.state, null);
    }
}
