/*
 * Map layer built on a layer model and map session supplied by the caller. It reports view type
 * 11, turns off actions 1 and 2, and is neither clickable nor selectable; every other action and
 * behaviour comes from LayerView.
 */
package app.browser2;

import app.map.MapSession;
import app.map.MapView;
import photocache.ImageLoader;
import photocache.PhotoManager;
import app.ui4.MapController;
import app.ui4.NavigationView2;
import app.layers.LayerModel;

public class PlainMapScreen extends LayerView {
    public PlainMapScreen(MapController e_, MapView nView, NavigationView2 nav, LayerModel sHelper_, MapSession la_, ImageLoader dispatcher, PhotoManager ioScheduler) {
        super(e_, nView, nav, sHelper_, la_, dispatcher, ioScheduler);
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
    public int getViewType() {
        return 11;
    }

    public boolean isSelectable2() {
        return false;
    }

    @Override
    public boolean isClickable() {
        return false;
    }
}
