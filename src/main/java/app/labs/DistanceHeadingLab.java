/*
 * Lab with id 10 that, while active, adds a text giving the distance and bearing from the user's
 * best known location to a given point. Item views call the static helpers with a point. These go
 * through distanceText, which checks the shared instance's flag, so they add nothing while the lab
 * is off. Turning the lab on or off refreshes the top map layer, so shown items gain or lose the
 * text.
 */
package app.labs;

import java.util.Vector;

import app.browser2.AbstractItemPanel;
import app.geo.GeoPoint;
import app.model.NavSettings;
import app.model.StringTable;
import app.settings.LocationManager2;
import app.text.Image;
import app.ui4.DistanceFormatter;
import app.ui4.MapController;
import app.ui4.NamedKey;
import app.ui4.ComponentBuilder;
import app.ui4.TypeTag;
import app.ui4.UiHelper;

public class DistanceHeadingLab extends AbstractLab
{
    public DistanceHeadingLab()
    {
    }

    public static final DistanceHeadingLab instance=new DistanceHeadingLab();

    public int getId()
    {
        return 10;
    }

    private static String distanceText(MapController context, GeoPoint point)
    {
        // Returns null, so callers add nothing, when the lab is off, the point is null, or the
        // navigator has no best cost or no best location.
        if (instance.isActive() && point!=null)
        {
            LocationManager2 locator=context.getOverlayController().getNavigator();
            if (!locator.hasBestCost())
                return null;
            GeoPoint user=locator.getBestLocation();
            if (user==null)
                return null;
            // Distance and bearing are both measured from the user's location toward the point.
            return DistanceFormatter.formatDirectionalDistance(DistanceFormatter.distanceBetween(user, point), 0, DistanceFormatter.bearingBetween(user, point));
        }
        return null;
    }

    public static void appendDistanceText(MapController context, Vector details, GeoPoint point, TypeTag type)
    {
        String text=distanceText(context, point);
        if (text!=null)
            details.addElement(NamedKey.createHidden(text, type));
    }

    public static void drawDistanceText(MapController context, ComponentBuilder row, GeoPoint point, TypeTag type)
    {
        String text=distanceText(context, point);
        if (text!=null)
        {
            row.add(NamedKey.createHidden(text, type));
            // The layout mode is changed only when a text was added, so rows without one keep
            // their layout.
            row.setLayoutMode(12);
        }
    }

    private void updateLayer(MapController context)
    {
        AbstractItemPanel ui=context.getMapDisplay().getTopLayer();
        if (ui!=null)
            ui.refreshView();
    }

    public void deactivate(MapController context)
    {
        super.deactivate(context);
        updateLayer(context);
    }

    public void activate(MapController context, boolean startup)
    {
        super.activate(context, startup);
        updateLayer(context);
    }

    public String getTitle()
    {
        return StringTable.getString(155);
    }

    public String getDescription()
    {
        // Chooses between two description strings depending on NavSettings.hasLayerB().
        return NavSettings.getInstance().hasLayerB() ? StringTable.getString(154) : StringTable.getString(153);
    }

    public Image getButton()
    {
        return UiHelper.getInstance().loadIcon("lab_distance_and_heading");
    }
}
