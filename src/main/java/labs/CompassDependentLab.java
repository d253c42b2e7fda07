/*
 * Lab that, while active, keeps an interest registered with SensorSource and keeps CompassLab off.
 * activate runs the base activation, registers interest, then removes CompassLab through
 * LabManager if it is active. deactivate unregisters before the base deactivation, so each
 * activation is matched by one unregistration.
 */
package labs;

import app.labs.AbstractLab;
import app.labs.LabManager;
import app.model.StringTable;
import app.orientation.SensorSource;
import app.text.Image;
import app.ui4.MapController;
import app.ui4.UiHelper;

public class CompassDependentLab extends AbstractLab {
    public static final CompassDependentLab INSTANCE = new CompassDependentLab();

    @Override
    public int getId() {
        // Fixed identifier for this lab, distinct from the one CompassLab returns.
        return 6;
    }

    @Override
    public void deactivate(MapController mapController) {
        SensorSource.unregisterInterest();
        super.deactivate(mapController);
    }

    @Override
    public void activate(MapController controller, boolean manual) {
        super.activate(controller, manual);
        SensorSource.registerInterest();
        // Only one of the compass labs may be active at a time
        if (CompassLab.INSTANCE.isActive()) {
            LabManager.getInstance().removeLab(CompassLab.INSTANCE);
        }
    }

    @Override
    public String getTitle() {
        return StringTable.getString(127);
    }

    @Override
    public String getDescription() {
        return StringTable.getString(126);
    }

    @Override
    public Image getButton() {
        return UiHelper.getInstance().loadIcon("lab_unreleased");
    }
}
