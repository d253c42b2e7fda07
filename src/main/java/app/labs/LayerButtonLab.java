/*
 * Lab with id 1 that reloads the map display's layers when turned off, and when turned on outside
 * startup.
 */
package app.labs;

import app.model.StringTable;
import app.text.Image;
import app.ui4.MapController;
import app.ui4.UiHelper;

public class LayerButtonLab extends AbstractLab
{
    public LayerButtonLab()
    {
    }

    public static final LayerButtonLab instance=new LayerButtonLab();

    public int getId()
    {
        return 1;
    }

    public void deactivate(MapController context)
    {
        super.deactivate(context);
        context.getMapDisplay().reloadLayers();
    }

    public void activate(MapController context, boolean startup)
    {
        // Passes false instead of startup, but AbstractLab ignores both arguments. Only the check
        // below uses the real flag, which skips the reload during restore.
        super.activate(context, false);
        if (!startup)
            context.getMapDisplay().reloadLayers();
    }

    public String getTitle()
    {
        return StringTable.getString(491);
    }

    public String getDescription()
    {
        return StringTable.getString(490);
    }

    public Image getButton()
    {
        return UiHelper.getInstance().loadIcon("lab_layer_button");
    }
}
