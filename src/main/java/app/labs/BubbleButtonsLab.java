/*
 * Lab with id 15 that only toggles the inherited active flag. Its title and description come from
 * the string table and its icon is lab_bubble_buttons.
 */
package app.labs;

import app.model.StringTable;
import app.text.Image;
import app.ui4.UiHelper;

public class BubbleButtonsLab extends AbstractLab
{
    public BubbleButtonsLab()
    {
    }

    public static final BubbleButtonsLab instance=new BubbleButtonsLab();

    public int getId()
    {
        return 15;
    }

    public String getTitle()
    {
        return StringTable.getString(74);
    }

    public String getDescription()
    {
        return StringTable.getString(73);
    }

    public Image getButton()
    {
        return UiHelper.getInstance().loadIcon("lab_bubble_buttons");
    }
}
