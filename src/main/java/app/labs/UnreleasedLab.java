/*
 * Lab with id 20 that only toggles the inherited active flag. It supplies strings 95 and 94 and
 * the lab_unreleased icon, which the lab with id 16 also uses.
 */
package app.labs;

import app.model.StringTable;
import app.text.Image;
import app.ui4.UiHelper;

public class UnreleasedLab extends AbstractLab
{
    public UnreleasedLab()
    {
    }

    public static final UnreleasedLab instance=new UnreleasedLab();

    public int getId()
    {
        return 20;
    }

    public String getTitle()
    {
        return StringTable.getString(95);
    }

    public String getDescription()
    {
        return StringTable.getString(94);
    }

    public Image getButton()
    {
        return UiHelper.getInstance().loadIcon("lab_unreleased");
    }
}
