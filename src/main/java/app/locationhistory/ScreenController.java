/*
 * Handles user actions on a map screen for a thread model. It selects items, shows the best known
 * location, opens a place search and sends requests through the EventBus.
 */
package app.locationhistory;

import app.chatlist.ThreadModel;
import app.geo.GeoPoint;
import app.map.MapView;
import app.model.StringTable;
import app.net.BaseRequest;
import app.net.EventBus;
import app.settings.LocationManager2;
import app.ui3.BackStack;
import app.ui3.MainController;
import app.ui4.LocationOverlay;
import app.ui4.MapController;

public class ScreenController {
    private final ThreadModel threadModel;
    private final MapView mapView;
    private final MapController screen;
    private ConnectionHandler presenter;

    public ScreenController(MapController mapController, MapView mapView, MainController mainController, ThreadModel threadModel) {
        this.threadModel = threadModel;
        this.mapView = mapView;
        this.screen = mapController;
        this.presenter = new ConnectionHandler(mainController);
    }

    private void showErrorDialog() {
        this.screen.showOverlay(StringTable.getString(381), null, BackStack.EMPTY, 0L);
    }

    /**
     * Does nothing when the overlay handles an off-route state itself. Otherwise it shows the
     * navigator's best location, or opens string 410 when there is no best cost or no location.
     */
    public void openFirstMessage() {
        LocationOverlay locationOverlay = this.screen.getOverlayController();
        if (!locationOverlay.handleOffRoute()) {
            LocationManager2 locationManager2 = locationOverlay.getNavigator();
            if (!locationManager2.hasBestCost()) {
                this.screen.openKey(StringTable.getString(410));
            } else {
                GeoPoint geoPoint = locationManager2.getBestLocation();
                if (geoPoint == null) {
                    this.screen.openKey(StringTable.getString(410));
                } else {
                    this.screen.showLocation(geoPoint, (String[]) null);
                }
            }
        }
    }

    /**
     * An index of -1 means the item is given directly, with object as its name string; any other
     * value selects item n's name.
     */
    public void onSelected(int n, Object object) {
        if (n != -1) {
            this.threadModel.select(this.threadModel.getItem(n).getName());
        } else {
            this.threadModel.select((String) object);
        }
    }

    public void enqueue(BaseRequest queuedRequest) {
        EventBus.getInstance().post(queuedRequest);
    }

    /**
     * Searches for "cid:" followed by string. string2 is passed to the search along with the fixed
     * arguments.
     */
    public void openLink(String string, String string2) {
        this.screen.search("cid:" + string, 2, 2, "100", null, 0, string2, true);
    }

    /**
     * The request is always handed to the ConnectionHandler first, and the overlay with string 381
     * is shown afterwards.
     */
    public void handleResult(BaseRequest baseRequest) {
        this.presenter.handleRequest(baseRequest);
        this.showErrorDialog();
    }
}
