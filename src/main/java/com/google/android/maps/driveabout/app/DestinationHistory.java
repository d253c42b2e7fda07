/*
 * Keeps up to five recent destinations, newest first, as space-separated navigation URIs in one
 * SharedPreferences string. setPreferences must be called before the other methods.
 */
package com.google.android.maps.driveabout.app;

import android.content.SharedPreferences;

import java.util.ArrayList;

import navigation2.StopInfo;

public class DestinationHistory {
  private SharedPreferences preferences;

  public void setPreferences(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  /**
   * The new URI goes first, and stored copies equal to it are dropped. For example, stored "b a c"
   * plus a becomes "a b c".
   */
  public void addDestination(StopInfo destination) {
    String newUri = NavigationIntentUri.buildUri(destination, 0).toString();
    SharedPreferences.Editor editor = preferences.edit();
    String value = preferences.getString("DestinationHistory", null);
    if (value != null) {
      StringBuilder buffer = new StringBuilder();
      buffer.append(newUri);
      int count = 1;
      String[] values = value.split(" ");
      for (int i = 0; i < values.length; ++i) {
        if (!values[i].equals(newUri)) {
          buffer.append(' ');
          buffer.append(values[i]);
          // count includes the new entry, so at most four older entries are kept.
          if (++count == 5) {
            break;
          }
        }
      }
      editor.putString("DestinationHistory", buffer.toString());
    } else {
      editor.putString("DestinationHistory", newUri);
    }
    // commit writes synchronously before returning.
    editor.commit();
  }

  /**
   * Splitting on spaces assumes no stored URI contains a space. Entries that fail to parse are
   * skipped, and an empty array is returned when nothing is stored.
   */
  public StopInfo[] getDestinations() {
    String value = preferences.getString("DestinationHistory", null);
    if (value != null) {
      String[] values = value.split(" ");
      ArrayList<StopInfo> options = new ArrayList<StopInfo>(values.length);
      for (int i = 0; i < values.length; ++i) {
        NavigationIntentUri uri = new NavigationIntentUri(values[i]);
        if (uri.parse()) {
          options.add(uri.getDestination());
        }
      }
      return options.toArray(new StopInfo[options.size()]);
    }
    return new StopInfo[0];
  }
}
