/*
 * Lab with id 16 that only toggles the inherited active flag. It shares the lab_unreleased icon
 * with the lab of id 20 but has its own title and description strings.
 */
package app.labs;

import app.model.StringTable;
import app.text.Image;
import app.ui4.UiHelper;

public class LegacyUnreleasedLab extends AbstractLab
{
    public LegacyUnreleasedLab()
    {
    }

    public static final LegacyUnreleasedLab instance=new LegacyUnreleasedLab();

    public int getId()
    {
        return 16;
    }

    public String getTitle()
    {
        return StringTable.getString(130);
    }

    public String getDescription()
    {
        return StringTable.getString(129);
    }

    public Image getButton()
    {
        return UiHelper.getInstance().loadIcon("lab_unreleased");
    }
}
