/*
 * Lab with id 5 whose deactivation may change the controller's map type. Its title, description
 * and lab_terrain icon come from shared resources.
 */
package app.labs;

import app.model.StringTable;
import app.text.Image;
import app.ui4.MapController;
import app.ui4.UiHelper;

public class TerrainLab extends AbstractLab
{
    public TerrainLab()
    {
    }

    public static final TerrainLab instance=new TerrainLab();

    public int getId()
    {
        return 5;
    }

    public void deactivate(MapController context)
    {
        super.deactivate(context);
        // Acts only when getMapType() returns 2; activation does nothing extra.
        if (context.getMapType()==2)
            context.setMapType(0);
    }

    public String getTitle()
    {
        return StringTable.getString(803);
    }

    public String getDescription()
    {
        return StringTable.getString(802);
    }

    public Image getButton()
    {
        return UiHelper.getInstance().loadIcon("lab_terrain");
    }
}
