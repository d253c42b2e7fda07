package app.ui4;

final class DeferredRefreshTask implements Runnable {
    final PageListener listener;
    
    DeferredRefreshTask(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Each run refreshes the view of the listener's target.
        listener.target.refreshView();
    }
}
