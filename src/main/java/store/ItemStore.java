/*
 * Store for starred items and their star records, both looked up by url. StarManager registers a
 * StarListener on it, fills it from saved state with load and saves it back with writeTo. It adds
 * items and records one by one or as a pair.
 */
package store;

import app.tags.ProtoMessage;

import java.util.Vector;

// Store of starred items and their star records, keyed by url.
public interface ItemStore
{
    void addListener(StarListener listener);

    void load(ProtoMessage state);

    boolean isLoaded();

    void removeListener(StarListener listener);

    void addItemRecord(StarredItem item, StarRecord record);

    boolean addItem(StarredItem starredItem);

    void addRecord(StarRecord starredItem);

    Vector listItems();

    StarRecord getRecord(String url);

    StarredItem getItem(String url);

    Vector listRecords();

    void writeTo(ProtoMessage state);

    void clearPending(String url);
}
