package store;

import app.tags.ProtoMessage;

import java.util.Vector;

// A store of tags grouped by category and keyed by a string.
public interface SyncStore
{
    ProtoMessage getEntry(int category, String key);

    /**
     * Callers may change the returned Vector; implementations here return a fresh one.
     */
    Vector listEntries(int category);

    void addListener(ChangeListener l);

    boolean putEntry(int category, ProtoMessage item);
}
