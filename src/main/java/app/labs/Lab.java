/*
 * Contract for a lab: a numeric id that LabManager saves, activate and deactivate hooks, and
 * display text and icon.
 */
package app.labs;

import app.text.Image;
import app.ui4.MapController;

public interface Lab
{
    int getId();

    void deactivate(MapController context);

	void activate(MapController context, boolean startup);

    String getTitle();

    String getDescription();

    Image getButton();

    boolean isActive();
}
