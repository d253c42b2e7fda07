package app.location2;

import app.core.AppContext;
import app.geo.GeoPoint;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Saved location of a cell tower, cached to avoid looking up the same
 * cell tower repeatedly.
 */
class CellRecord {
    /**
     * Equality and hash use only the two cell values. CellCache.put therefore replaces any older
     * record for the same cell.
     */
    private final int lac;
    private final int cid;
    private final int signal;
    private final long time;

    /** The location of the cell tower. */
    private final GeoPoint location;

    /**
     * Constructs a CellRecord.
     *
     * @param cellLac    The first cell value
     * @param cellCid    The second cell value
     * @param signalStrength The signal strength (accuracy) of the fix
     * @param where      The location
     * @param timeStamp  The timestamp when this location was generated
     */
    public CellRecord(int cellLac, int cellCid, int signalStrength,
                      GeoPoint where, long timeStamp) {
        lac = cellLac;
        cid = cellCid;
        signal = signalStrength;
        time = timeStamp;
        location = where;
    }

    /**
     * Creates a cell record without a known location.
     *
     * @param cellLac    The first cell value
     * @param cellCid    The second cell value
     *
     * @return The created CellRecord
     */
    public static CellRecord create(int cellLac, int cellCid) {
        // Signal -1 makes hasSignal false, so recordSample ignores it. Its current time keeps it
        // unexpired for four hours.
        return new CellRecord(cellLac, cellCid, -1, new GeoPoint(0,0), AppContext.getInstance().getClock().now());
    }

    /**
     * Parses a DataInput for a CellRecord.
     *
     * @param in The input stream
     * @exception IOException If the input stream is corrupted
     * @return The produced cell record
     */
    public static CellRecord read(DataInput in) throws IOException {
        // Field order must match write: two ints, signal, location, then the long time.
        int entryLac = in.readInt();
        int entryCid = in.readInt();
        int signalStrength = in.readInt();
        GeoPoint where = GeoPoint.read(in);
        long entryTime = in.readLong();
        return new CellRecord(entryLac, entryCid, signalStrength, where, entryTime);
    }

    /**
     * Gets the previously fixed location.
     *
     * @return The previously fixed location
     */
    public GeoPoint getLocation() {
        return location;
    }

    /**
     * Writes the object in DataOutput.
     *
     * @param out The stream to which the object should be written
     * @exception IOException Exception on write
     */
    public void write(DataOutput out) throws IOException {
        out.writeInt(lac);
        out.writeInt(cid);
        out.writeInt(signal);
        GeoPoint.write(location, out);
        out.writeLong(time);
    }

    /**
     * Gets the first cell value of the record.
     *
     * @return The first cell value
     */
    public int getLac() {
        return lac;
    }

    /**
     * Gets the second cell value of the record.
     *
     * @return The second cell value
     */
    public int getCid() {
        return cid;
    }

    /**
     * Gets the signal strength of the record.
     *
     * @return The signal strength or negative if not known
     */
    public int getSignal() {
        return signal;
    }

    /**
     * Gets <code>true</code> if the signal strength is present.
     *
     * @return <code>true</code> if the signal is positive
     */
    public boolean hasSignal() {
        // Zero counts as absent, like the -1 placeholder.
        return signal > 0;
    }

    /**
     * Gets <code>true</code> if the record is older than four hours.
     *
     * @return <code>true</code> if the record is too old
     */
    public boolean isExpired() {
        // 4*60*60*1000 = 14,400,000 ms, computed in int and then added to the long time. Exactly
        // four hours old is not yet expired.
        return time + 4 * 60 * 60 * 1000 < AppContext.getInstance().getClock().now();
    }

    /**
     * Gets a <code>boolean</code> indicating whether this object equals
     * another object.
     *
     * @param obj The object against which to compare
     * @return <code>true</code> if the objects are equal; <code>false</code>
     *         otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if ((null == obj) || (getClass() != obj.getClass())) {
            return false;
        }

        CellRecord rec = (CellRecord)obj;

        return lac == rec.lac && cid == rec.cid;
    }

    /**
     * Gets a hash code based on both cell values.
     *
     * @return The object's hash code
     */
    @Override
    public int hashCode() {
        // Uses the same two values as equals, so equal records hash alike.
        return lac * 31 + cid;
    }
}
