/*
 * Lab that refreshes the overlay controller's indicator when it is turned off, and when it is
 * turned on other than on a first launch.
 */
package labs;

import app.labs.AbstractLab;
import app.model.StringTable;
import app.text.Image;
import app.ui4.MapController;
import app.ui4.UiHelper;

public class MyLocationLab extends AbstractLab {
    public static final MyLocationLab INSTANCE = new MyLocationLab();

    @Override
    public int getId() {
        return 14;
    }

    @Override
    public void deactivate(MapController mapController) {
        super.deactivate(mapController);
        // The refresh runs after the base deactivation has finished.
        mapController.getOverlayController().updateIndicator();
    }

    @Override
    public void activate(MapController mapController, boolean firstLaunch) {
        // The base activation always receives false, whatever firstLaunch is. The indicator is
        // refreshed only when firstLaunch is false.
        super.activate(mapController, false);
        if (!firstLaunch) {
            mapController.getOverlayController().updateIndicator();
        }
    }

    @Override
    public String getTitle() {
        return StringTable.getString(542);
    }

    @Override
    public String getDescription() {
        return StringTable.getString(541);
    }

    @Override
    public Image getButton() {
        return UiHelper.getInstance().loadIcon("lab_myloc_button");
    }
}
