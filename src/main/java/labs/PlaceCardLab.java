/*
 * Lab that, when activated other than on a first launch, focuses the map on the node currently
 * shown by the first group layer's detail view. When deactivated, it clears the map controller's
 * alerts.
 */
package labs;

import app.browser2.DetailView;
import app.labs.AbstractLab;
import app.model.StringTable;
import app.text.Image;
import app.ui4.MapController;
import app.ui4.UiHelper;

public class PlaceCardLab extends AbstractLab {
    public static final PlaceCardLab INSTANCE = new PlaceCardLab();

    @Override
    public int getId() {
        return 12;
    }

    @Override
    public void deactivate(MapController mapController) {
        super.deactivate(mapController);
        // Alerts are cleared only after the base class has handled the deactivation.
        mapController.clearAlerts();
    }

    @Override
    public void activate(MapController mapController, boolean firstLaunch) {
        super.activate(mapController, firstLaunch);
        // On a first launch nothing is restored. Otherwise the detail view's node is
        // restored as the route. Without a detail view nothing happens.
        if (!firstLaunch) {
            DetailView detailView = mapController.getMapDisplay().getFirstGroupLayer();
            if (detailView != null) {
                // focusItem receives whichever node the detail view shows at the moment of
                // activation.
                mapController.focusItem(detailView.currentNode());
            }
        }
    }

    @Override
    public String getTitle() {
        return StringTable.getString(186);
    }

    @Override
    public String getDescription() {
        return StringTable.getString(185);
    }

    @Override
    public Image getButton() {
        return UiHelper.getInstance().loadIcon("lab_unreleased");
    }
}
