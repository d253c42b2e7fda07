package app.location2;


import app.core.AppContext;
import app.core.PersistentStore;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A cache for cell tower readings.
 */
class CellCache {
    /** The cell towers. */
    private final Vector entries = new Vector();

    /** Constructs a CellCache. */
    private CellCache() {
    }

    /**
     * Loads the cache.
     *
     * @return The cell cache
     */
    static CellCache load() {
        // Read the stored cache
        DataInput in = PersistentStore.read("CellTowerDB");
        CellCache cache = new CellCache();

        // A missing store yields an empty cache.
        if (null != in) {
            try {
                // Layout: unsigned short version 1, unsigned short count, then the records.
                // Another version, or a count over 100, leaves the cache empty.
                int version = in.readUnsignedShort();

                // If the version read from the storage is correct
                if (version == 1) {
                    int count = in.readUnsignedShort();

                    if (count <= 100) {
                        cache.entries.ensureCapacity(count);

                        for (int n = 0; n < count; ++n) {
                            CellRecord entry = CellRecord.read(in);
                            cache.entries.addElement(entry);
                        }
                    }
                }
            } catch (IOException e) {
                // If we're not compatible, clear and start over
                cache = new CellCache();
            }
        }

        return cache;
    }

    /**
     * Removes an element from the cache.
     *
     * @param record The record to remove
     */
    private void remove(CellRecord record) {
        entries.removeElement(record);
    }

    /**
     * Searches for a cell that is already in the cache and moves it to the end.
     *
     * @param mcc The first cell value to search for
     * @param mnc The second cell value to search for
     *
     * @return The matching cell record or <code>null</code> if none was found
     */
    public synchronized CellRecord find(int mcc, int mnc) {
        CellRecord result = null;

        // Searches from the newest end and moves a hit to the end, so index 0 is always the least
        // recently used.
        for (int n = entries.size() - 1; n >= 0; --n) {
            CellRecord entry = (CellRecord)entries.elementAt(n);

            // The first cell value is compared with mcc and the second with mnc.
            if (entry.getLac() == mcc && entry.getCid() == mnc) {
                entries.removeElementAt(n);
                entries.addElement(entry);
                result = entry;
                break;
            }
        }

        return result;
    }

    /**
     * Puts the record in the memory cache, dropping the oldest entry when full.
     *
     * @param record The record to put in the cache
     */
    public synchronized void put(CellRecord record) {
        // Removing an equal record first keeps one entry per cell.
        remove(record);

        // At 100 entries the least recently used one is dropped.
        if (entries.size() >= 100) {
            entries.removeElementAt(0);
        }

        entries.addElement(record);
    }

    /** Saves the cell tower information to persistent storage. */
    public synchronized void save() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutput d = new DataOutputStream(out);

        try {
            d.writeShort(1);
            // The count fits the short because put caps the cache at 100.
            d.writeShort(entries.size());

            for (int n = 0; n < entries.size(); ++n) {
                CellRecord record = (CellRecord)entries.elementAt(n);
                record.write(d);
            }

            byte[] data = out.toByteArray();
            AppContext.getInstance().getStorage().write(data, "CellTowerDB");
        } catch (IOException e) {
            // Do nothing
        }
    }

}
