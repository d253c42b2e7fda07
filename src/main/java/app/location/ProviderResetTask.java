package app.location;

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
        // The value 1 is LocationProvider.TEMPORARILY_UNAVAILABLE. Because state is no longer
        // AVAILABLE, the next GPS fix reports AVAILABLE again.
        this.dispatcher.state = 1;
        this.dispatcher.dispatchGpsStatus(this.dispatcher.state, null);
    }
}
