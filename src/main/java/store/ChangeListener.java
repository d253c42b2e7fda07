package store;

// Fired when the entry with the given name in the given category is modified.
public interface ChangeListener
{
    /**
     * SyncManager passes an empty name when reporting a whole store.
     */
    void onChanged(int category, String name);
}
