/*
 * Base for labs that keeps only an active flag. Subclasses call super first, then do their own
 * work.
 */
package app.labs;

import app.ui4.MapController;

public abstract class AbstractLab implements Lab
{
    private boolean active=false;

    public void deactivate(MapController context)
    {
        active=false;
    }

    public void activate(MapController context, boolean startup)
    {
        active=true;
    }

    public boolean isActive()
    {
        return active;
    }
}
