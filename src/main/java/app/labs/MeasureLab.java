/*
 * Lab with id 21 that hands the map controller to DistanceMeasurer when the user turns it on, and
 * again whenever it is turned off.
 */
package app.labs;

import app.model.StringTable;
import app.text.Image;
import app.ui4.DistanceMeasurer;
import app.ui4.MapController;
import app.ui4.UiHelper;

public class MeasureLab extends AbstractLab
{
    public MeasureLab()
    {
    }

    public static final MeasureLab instance=new MeasureLab();

    public int getId()
    {
        return 21;
    }

    public void activate(MapController context, boolean startup)
    {
        // The base ignores the flag, so passing false changes nothing there. The check below skips
        // the measurer when the lab is restored at startup.
        super.activate(context, false);
        if (!startup)
            DistanceMeasurer.getInstance().setMapScreen(context);
    }

    public void deactivate(MapController context)
    {
        super.deactivate(context);
        DistanceMeasurer.getInstance().setMapScreen(context);
    }

    public String getTitle()
    {
        return StringTable.getString(532);
    }

    public String getDescription()
    {
        return StringTable.getString(531);
    }

    public Image getButton()
    {
        return UiHelper.getInstance().loadIcon("lab_measure");
    }
}
