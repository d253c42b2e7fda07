/*
 * Callback for response items with a next key, and for setting changes.
 */
package app.locationhistory;

import app.tags.ProtoMessage;
import java.util.Vector;

public interface SettingsCallback {
    void onResponseItems(ProtoMessage response, Vector items, long nextKey);

    void onSettingChanged(long key);
}
