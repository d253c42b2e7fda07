/*
 * Lab with id 3 whose hooks reach beyond the flag. Turning it off refreshes the category catalog,
 * and turning it on outside startup stops the map controller.
 */
package app.labs;

import app.catalog.CategoryCatalog;
import app.model.StringTable;
import app.text.Image;
import app.ui4.MapController;
import app.ui4.UiHelper;

public class CategoryLab extends AbstractLab
{
    public CategoryLab()
    {
    }

    public static final CategoryLab instance=new CategoryLab();

    public int getId()
    {
        return 3;
    }

    public void deactivate(MapController context)
    {
        super.deactivate(context);
        CategoryCatalog.getInstance().refresh();
    }

    public void activate(MapController context, boolean startup)
    {
        super.activate(context, startup);
        // LabManager restores saved labs with startup set to true, so a restore at launch does not
        // stop the controller; only a user activation does.
        if (!startup)
            context.stop();
    }

    public String getTitle()
    {
        return StringTable.getString(104);
    }

    public String getDescription()
    {
        return StringTable.getString(103);
    }

    public Image getButton()
    {
        return UiHelper.getInstance().loadIcon("lab_category");
    }
}
