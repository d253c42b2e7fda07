package app.ui4;

final class DeferredRefreshTask implements Runnable {
    final StartupTask listener;
    
    DeferredRefreshTask(StartupTask listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Each run refreshes the map of the startup task's owner.
        listener.owner.refresh();
    }
}
