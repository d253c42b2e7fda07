package store;

import java.util.Hashtable;

/**
 * Count starts as given, the timestamp at 0 and values empty.
 */
class SyncCounter
{
    final GroupStore owner;
    public int count;
    public long timestamp;
    public Hashtable values;

    SyncCounter(GroupStore owner, int count)
    {
        this.owner = owner;
        this.count = count;
        this.timestamp = 0;
        this.values = new Hashtable();
    }
}
