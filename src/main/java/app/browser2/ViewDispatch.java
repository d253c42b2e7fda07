/*
 * Runnable that FeatureSetManager.dispatch posts through MapCallbacks; when run it passes the
 * stored selection, which may be null, to the host's setView.
 */
package app.browser2;

import app.model.ListSelection;

final class ViewDispatch implements Runnable {
    final FeatureSetManager manager;
    final ViewHost host;
    final ListSelection track;

    ViewDispatch(FeatureSetManager manager_, ViewHost host_, ListSelection v_) {
        this.manager = manager_;
        this.host = host_;
        this.track = v_;
    }

    @Override
    public void run() {
        host.setView(track);
    }
}
