/*
 * PlaceUtil subclass that holds a Controller supplied at construction.
 */
package app.handlers;

import app.location.Controller;

public class DefaultPlaceHelper extends PlaceUtil {
    private final Controller locator;

    public DefaultPlaceHelper(Controller locator) {
        this.locator = locator;
    }
}
