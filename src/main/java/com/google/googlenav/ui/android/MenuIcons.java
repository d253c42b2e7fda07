package com.google.googlenav.ui.android;

import java.util.Hashtable;

import app.input.MenuItem2;
import app.ui4.SettingsKeys;

/**
 * The icons of the standard options-menu items, the same ones the map's own menu shows, for the
 * menus of dialogs.
 */
public class MenuIcons {
  private static MenuIcons instance;

  /** MenuItem2 to Integer drawable id. */
  private final Hashtable icons = new Hashtable();

  private MenuIcons() {
    put(SettingsKeys.setting28, android.R.drawable.ic_menu_search);
    put(SettingsKeys.setting30, android.R.drawable.ic_menu_directions);
    put(SettingsKeys.setting38, android.R.drawable.ic_menu_revert);
    put(SettingsKeys.setting29, 2130837776);
    put(SettingsKeys.setting37, android.R.drawable.ic_menu_mylocation);
    put(SettingsKeys.setting31, 2130837775);
    put(SettingsKeys.setting32, 2130837775);
    put(SettingsKeys.setting40, 2130837781);
  }

  public static synchronized MenuIcons getInstance() {
    if (instance == null) {
      instance = new MenuIcons();
    }
    return instance;
  }

  private void put(MenuItem2 item, int drawableId) {
    if (item != null) {
      icons.put(item, new Integer(drawableId));
    }
  }

  public boolean hasIcon(MenuItem2 item) {
    return icons.containsKey(item);
  }

  /**
   * @return the drawable id of the item's icon; only valid when hasIcon is true
   */
  public int getIcon(MenuItem2 item) {
    return ((Integer) icons.get(item)).intValue();
  }
}
