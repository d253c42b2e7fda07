/*
 * Lab that cancels the map controller's timer when it is deactivated, and when it is activated
 * other than on a first launch. The private cancelTimer helper only forwards to
 * MapController.cancelTimer.
 */
package labs;

import app.labs.AbstractLab;
import app.model.StringTable;
import app.text.Image;
import app.ui4.MapController;
import app.ui4.UiHelper;

public class TrafficLabelsLab extends AbstractLab {
    public static final TrafficLabelsLab INSTANCE = new TrafficLabelsLab();

    private void cancelTimer(MapController mapController) {
        mapController.cancelTimer();
    }

    @Override
    public int getId() {
        return 13;
    }

    @Override
    public void deactivate(MapController mapController) {
        // Here the cancel comes before the base deactivation, the reverse of activate, where the
        // base activation runs first.
        cancelTimer(mapController);
        super.deactivate(mapController);
    }

    @Override
    public void activate(MapController mapController, boolean firstLaunch) {
        super.activate(mapController, firstLaunch);
        if (!firstLaunch) {
            cancelTimer(mapController);
        }
    }

    @Override
    public String getTitle() {
        return StringTable.getString(824);
    }

    @Override
    public String getDescription() {
        return StringTable.getString(823);
    }

    @Override
    public Image getButton() {
        return UiHelper.getInstance().loadIcon("lab_traffic_with_labels");
    }
}
