/*
 * Map layer over an empty "s" layer model that reports itself unclickable and picks an item at the
 * map center only after key repeats settle. handleRepeat re-enables the layer and, while pending,
 * records the time of the repeat. findIndexAt and commitPending hold back selection until more
 * than 300 ms have passed. commitPending then marks the found item priority 1, attaches the layer
 * to the host and clicks it. isTouchEnabled registers the layer and dispose undoes that.
 */
package app.browser2;

import app.core.AppContext;
import app.core.PersistentStore;
import app.geo.GeoPoint;
import app.map.MapView;
import app.map.SyncListener;
import photocache.ImageLoader;
import photocache.PhotoManager;
import app.ui4.MapController;
import app.ui4.NavigationView2;
import app.layers.LayerModel;

public class IdleMapScreen extends LayerView {
    /**
     * Long.MIN_VALUE means no repeat has been seen yet, which counts as the delay being over.
     */
    private long lastTime = Long.MIN_VALUE;
    /**
     * Set by a lookup that arrives while pending; commitPending acts on it once the delay is over
     * and then clears it.
     */
    private boolean pendingSelect = false;

    public IdleMapScreen(MapController e_, MapView nView, NavigationView2 nav, ImageLoader dispatcher_, PhotoManager ioScheduler) {
        super(e_, nView, nav, new LayerModel("s"), nView.getTileStore(), dispatcher_, ioScheduler);
    }

    // true once more than 300 ms of uptime have passed since the last repeat
    private boolean isRepeatDelayOver() {
        return lastTime == Long.MIN_VALUE || AppContext.getInstance().getClock().now() - lastTime > 300L;
    }

    @Override
    protected void attachListListener() {
        // nothing
    }

    @Override
    public boolean isTouchEnabled() {
        // dispose reverses both registrations and also releases the menu key.
        PersistentStore.register(this);
        projection.addTileDecorator(this);
        return true;
    }

    @Override
    public void dispose() {
        PersistentStore.unregister(this);
        if (menuSoftKey != null) menuSoftKey.dispose();
        projection.removeTileDecorator(this);
    }

    @Override
    public boolean isEnabledAt(int action) {
        switch (action) {
        case 1:
        case 2:
            return false;
        default:
            return super.isEnabledAt(action);
        }
    }

    @Override
    public int findIndexAt(GeoPoint bm_) {
        // While pending, the lookup is remembered for commitPending and is answered only after the
        // delay. For example, lastTime 1000 and now 1120 give a gap of 120, which is not over 300,
        // so the result is -1.
        if (isPending())
            pendingSelect = true;
        else
            return super.findIndexAt(bm_);
        return (isRepeatDelayOver()) ? super.findIndexAt(bm_) : -1;
    }

    @Override
    public int getViewType() {
        return 16;
    }

    public boolean isSelectable2() {
        return false;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    protected boolean commitPending() {
        super.commitPending();
        if (pendingSelect && isRepeatDelayOver()) {
            int index = findIndexAt(projection.getCenter());
            if (index != -1) {
                getModel().setPriority((byte) 1);
                getModel().setIndex(index);
                host.attach(this);
                onClick();
            }
            pendingSelect = false;
        }
        return false;
    }

    @Override
    public void handleRepeat() {
        enabled = true;
        if (isPending()) {
            if (model.getPriority() == 1) confirmSelection();
            lastTime = AppContext.getInstance().getClock().now();
        }
    }
}
