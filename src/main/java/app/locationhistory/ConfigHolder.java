/*
 * Menu item that keeps the friends layer given at construction.
 */
package app.locationhistory;

import app.browser2.FriendsLayer;

public class ConfigHolder extends MenuItemBase {
    private final FriendsLayer settings;

    public ConfigHolder(FriendsLayer settings) {
        this.settings = settings;
    }
}
