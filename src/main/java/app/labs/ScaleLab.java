/*
 * Lab with id 2 that asks the map controller to update its map state on activation and relies on
 * the base for deactivation.
 */
package app.labs;

import app.model.StringTable;
import app.text.Image;
import app.ui4.MapController;
import app.ui4.UiHelper;

public class ScaleLab extends AbstractLab
{
    public ScaleLab()
    {
    }

    public static final ScaleLab instance=new ScaleLab();

    public int getId()
    {
        return 2;
    }

    public void activate(MapController context, boolean startup)
    {
        super.activate(context, startup);
        // Runs even when startup is true, so a lab restored at launch also updates the map state.
        context.updateMapState();
    }

    public String getTitle()
    {
        return StringTable.getString(670);
    }

    public String getDescription()
    {
        return StringTable.getString(669);
    }

    public Image getButton()
    {
        return UiHelper.getInstance().loadIcon("lab_scale");
    }
}
