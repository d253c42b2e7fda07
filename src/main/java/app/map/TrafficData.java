package app.map;

import app.core.AppContext;
import java.io.DataInput;
import java.io.IOException;

/**
 * Contains traffic data for a tile.
 */
public class TrafficData {

	/**
	 * Every record must start with these four bytes. read reports the first mismatching index and
	 * byte.
	 */
	static final byte[] HEADER = {'T', 'R', 'A', 'F'};
	/**
	 * parent tile.
	 */
	private final Tile owner;
	/**
	 * last update timestamp.
	 */
	private long timestamp;
	/**
	 * time when the segments were last set.
	 */
	private long loadedAt = Long.MIN_VALUE;
	/**
	 * traffic segments.
	 */
	private TrafficSegment[] segments;

	/**
	 * Creates a traffic data container for the given tile.
	 *
	 * @param owner tile
	 */
	public TrafficData(Tile owner) {
		this.owner = owner;
	}

	/**
	 * @return the owning parent.
	 */
	public Tile getOwner() {
		return owner;
	}

	/**
	 * Sets the timestamp.
	 *
	 * @param timestamp timestamp
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Sets the given segment list after updating the modification timestamp.
	 *
	 * @param lastModifiedMillis modification timestamp
	 * @param segments segment list
	 */
	protected void setSegments(long lastModifiedMillis, TrafficSegment[] segments) {
		loadedAt = lastModifiedMillis;
		this.segments = segments;
	}

	/**
	 * Reads traffic segments from the given <code>DataInput</code>.
	 *
	 * @param in the <code>DataInput</code> to read from
	 * @throws IOException on incorrect header
	 */
	public void read(DataInput in) throws IOException {
		byte[] header = new byte[4];
		in.readFully(header);
		for (int i = 0; i < header.length; i++) {
			if (header[i] != HEADER[i]) {
				throw new IOException("Bad traffic header @ " + i + " = " + header[i]);
			}
		}
		// An unsigned short, so 0 to 65535 segments. 0 gives an empty list, for which hasSegments
		// and isEmpty are both true.
		int size = in.readUnsignedShort();
		TrafficSegment[] segments = new TrafficSegment[size];
		for (int i = 0; i < size; i++) {
			segments[i] = TrafficSegment.read(in);
		}
		// Segments replace the old list only after all of them were read, so a failed read keeps
		// the previous list. The load time comes from the local clock, not from the data.
		setSegments(AppContext.getInstance().getClock().now(), segments);
	}

	/**
	 * @return a value indicating if this container has segments loaded and set
	 */
	public boolean hasSegments() {
		return segments != null;
	}

	/**
	 * Gets the traffic segments.
	 *
	 * @return the traffic
	 */
	public TrafficSegment[] getSegments() {
		return segments;
	}

	/**
	 * @return modification timestamp, or the current time if the segment list
	 * is empty
	 */
	public long getLoadedAt() {
		// An empty list always looks freshly loaded. Before any list is set, loadedAt is still
		// Long.MIN_VALUE.
		return isEmpty() ? AppContext.getInstance().getClock().now() : loadedAt;
	}

	/**
	 * @return timestamp
	 */
	long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return true if the traffic segment list is not null and has a count of
	 * zero
	 */
	public boolean isEmpty() {
		// Null means not loaded yet, which does not count as empty.
		return segments != null && segments.length == 0;
	}
}
