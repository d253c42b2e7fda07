package streetview;

import app.core.AppContext;
import app.geo.GeoPoint;
import app.map.LocationCodec;
import Strings.DelayedCall;
import Strings.DelayedCallOwner;
import app.descriptors.DescriptorRegistry;
import app.model.RouteStats;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.text.Image;
import html.TextUtil;
import app.net.BaseRequest;
import app.net.EventBus;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Street View metadata request, built either from a panorama id or from a point.
 */
public class StreetViewSession extends BaseRequest implements DelayedCallOwner {
    private static int instanceCount;

    /**
     * Zero or less makes requestLoad finish immediately without scheduling a task.
     */
    static int sampleRate = 0;
    private boolean enabled = true;
    private final long baseTime;
    private final int id;

    /**
     * Indicates whether the response data is corrupted. It is corrupted if
     * we have run out of memory during the parse.
     */
    boolean corrupted;
    private final ProtoMessage message;
    private ProtoMessage data;

    private long readStart;
    private long readEnd;
    private long writeTime;
    private boolean flushed;
    private boolean loaded;
    private final ResultListener listener;

    public StreetViewSession(ResultListener swResult, GeoPoint point) {
        this(swResult, null, point);
    }

    /**
     * An id takes precedence over a point. With neither, construction throws
     * IllegalArgumentException.
     */
    private StreetViewSession(ResultListener swResult, String id, GeoPoint point) {
        listener = swResult;
        this.id = instanceCount++;
        // All logged timings are offsets from this construction time.
        baseTime = AppContext.getInstance().getClock().getSequence();

        message = new ProtoMessage(DescriptorRegistry.tileSetDescriptor);
        if (null != id) {
            message.setString(1, id);
        } else if (null != point) {
            message.setMessage(2, LocationCodec.encodeLocation(point));
        } else {
            throw new IllegalArgumentException();
        }

        message.setBool(51, true);
    }

    /** Logs timing information that is received in the response stream. */
    private void logTimings() {
        // Counts the field-22 entries under field 17 and sums their field-25 byte lengths. Nothing
        // is recorded when there are none.
        int loss = 0;
        int length = 0;

        if (data.has(17)) {
            ProtoMessage d = data.getMessage(17);
            int count = d.getCount(22);

            for (int n = 0; n < count; ++n) {
                length += d.getMessageAt(22, n).getBytes(25).length;
            }

            loss = count;
        }

        if (0 != loss) {
            RouteStats.record("sv", (int)(writeTime - baseTime),
                (int)(readStart - baseTime), (int)(readEnd - baseTime), loss, length, null);
        }
    }

    /**
     * Gets the unique message type for a given request instance.
     *
     * @return The message type
     */
    @Override
    public int getMessageType() {
        return 40;
    }

	/**
	 * Repeated calls overwrite the same two values in field 53 rather than adding entries.
	 */
	public void addPoint(int i, int i1) {
	    ProtoMessage p = message.getOrCreateMessage(53);
	    p.setInt(54, i);
	    p.setInt(55, i1);
	    message.setMessage(53, p);
	}

    @Override
    public void handleAction(DelayedCall connexion) {
        connexion.finish();
        markDone();
    }

	/**
	 * Writes current state to an output stream.
	 *
	 * @param out The stream to which current state should be written
	 * @throws IOException Exception on write
	 */
    @Override
    public void write(DataOutput out) throws IOException {
        // out must also be an OutputStream, or the cast throws ClassCastException. The write time
        // is taken after the message is sent.
        message.writeTo((OutputStream) out);
        writeTime = AppContext.getInstance().getClock().getSequence();
    }

	/**
	 * Sets whether this request is enabled or not.
	 *
	 * @param flag True if enabled
	 */
    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    /**
	 * Updates this request with current dynamic state.
	 *
	 * @param in The stream from which the dynamic state should be read
	 * @return <code>true</code> always
	 * @throws IOException Exception on read failure
	 */
    @Override
    public boolean read(DataInput in) throws IOException {
        int msgLength;

        // First check if we previously ran out of memory while parsing the response
        if (corrupted) {
            // Read length of unparsed data
            msgLength = in.readInt();

            // Skipping the absolute value keeps a negative length from leaving bytes unread.
            int remaining = Math.abs(msgLength);
            while (remaining > 0) {
                int skipped = in.skipBytes(remaining);
                if (skipped <= 0) {
                    in.readByte();
                    skipped = 1;
                }
                remaining -= skipped;
            }
        } else {
            try {
                // The start and end stamps bracket only the tag parse.
                readStart = AppContext.getInstance().getClock().getSequence();
                data = TagIo.readTag(DescriptorRegistry.tilesDescriptor, in);
                readEnd = AppContext.getInstance().getClock().getSequence();
                logTimings();
            } catch (OutOfMemoryError e) {
                // Indicate parsed length to be zero and set corrupted to true
                message.setInt(33, 0);
                // The next readState skips the payload instead of parsing it again. The rethrow
                // means the listener is not called this time.
                corrupted = true;
                throw e;
            }
        }

        // Also reached on the skip path, so the listener can run while data is still null.
        loaded = true;

        if (null != listener) {
            listener.onComplete(this);
        }

        return true;
    }

    /**
	 * Tests whether the response carries a non-empty panorama ID.
	 *
	 * @return true if field 2 of the response is not empty
	 **/
    public boolean hasValidId() {
        // data is set only by a successful readState; before that this dereferences null.
        return !TextUtil.isEmpty(TagIo.getString(data, 2));
    }

    /**
	 * Checks if this result has any panorama links or not.
	 *
	 * @return true if the result has links, false otherwise.
	 */
    public boolean hasLinks() {
        return data.has(35);
    }

    /**
	 * Gets the panorama image associated with this result.
	 *
	 * @return The decoded image, or null if there is none
	 */
    public Image getDecodedImage() {
        byte[] imageData = null;

        if (data.has(35)) {
            // getImageBytes itself does not check for field 35, so the check has to stay here.
            imageData = getImageBytes();
        }

        return null == imageData? null:
            AppContext.getInstance().getImageFactory().createImage(imageData, 0, imageData.length);
    }

    /**
	 * Returns the encoded image data of the response.
	 *
	 * @return Encoded image data
	 */
    public byte[] getImageBytes() {
        ProtoMessage image = data.getMessage(35);
        return image.getBytes(38);
    }

	public void requestLoad() {
        // Schedules only when the rate is positive and the request carries field 17. Otherwise the
        // session completes at once.
        if (0 < sampleRate && message.has(17)) {
            createTask().schedule(sampleRate);
        } else {
	        markDone();
        }
    }

    /**
     * Marks the session flushed and posts it on the shared event bus.
     */
    void markDone() {
        flushed = true;
        EventBus.getInstance().post(this);
    }

    /**
     * Each call creates a new task bound to this session.
     */
    DelayedCall createTask() {
    	return new DelayedCall(this);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
	 * Gets the description of us.
	 *
	 * @return This instance's description
	 */
    @Override
    public String toString() {
        return "SVR[" + id + "]";
    }
}
