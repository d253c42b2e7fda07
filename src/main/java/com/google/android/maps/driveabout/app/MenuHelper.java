/*
 * Shows or hides menu items by id. An id with no matching item is ignored, so callers can pass ids
 * that a given menu does not contain.
 */
package com.google.android.maps.driveabout.app;

import android.view.Menu;
import android.view.MenuItem;

public class MenuHelper {
    private final Menu menu;

    public MenuHelper(Menu menu) {
        this.menu = menu;
    }

    public void showItem(int id) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(true);
        }
    }

    public void hideItem(int id) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(false);
        }
    }
}
