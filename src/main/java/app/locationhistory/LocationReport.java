package app.locationhistory;

import app.descriptors.DescriptorRegistry;
import app.geo.GeoPoint;
import app.model.StateManager;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import callbacks.MapCallbacks;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reports one location with its options. The reply may carry the reporting state, for the
 * listener, and the reporting intervals; it goes on to the callback either way.
 */
public class LocationReport extends BaseRequest {
    private final int latitude;
    private final int longitude;
    private final String source;
    private final int accuracy;
    private final ProtoMessage cellInfo;
    private final boolean manual;
    private final boolean highPriority;
    private final boolean simpleMode;
    private final long credits;
    private final int newLocations;
    private final SyncListener listener;
    private final MapCallbacks executor;
    private final ResponseCallback callback;
    private final boolean noRetry;
    private final long fixTime;

    public LocationReport(GeoPoint location, String source, int accuracy, ProtoMessage cellInfo,
            boolean manual, boolean highPriority, boolean simpleMode, long credits,
            int newLocations, SyncListener listener, MapCallbacks executor,
            ResponseCallback callback, boolean noRetry, long fixTime) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.source = source;
        this.accuracy = accuracy;
        this.cellInfo = cellInfo;
        this.manual = manual;
        this.highPriority = highPriority;
        this.simpleMode = simpleMode;
        this.credits = credits;
        this.newLocations = newLocations;
        this.listener = listener;
        this.executor = executor;
        this.callback = callback;
        this.noRetry = noRetry;
        this.fixTime = fixTime;
    }

    public int getMessageType() {
        return 32;
    }

    public void write(DataOutput output) throws IOException {
        ProtoMessage request = new ProtoMessage(DescriptorRegistry.trackDescriptor);
        ProtoMessage location = new ProtoMessage(DescriptorRegistry.shapeDescriptor);
        ProtoMessage point = new ProtoMessage(DescriptorRegistry.pointDescriptor);
        point.setInt(1, latitude);
        point.setInt(2, longitude);
        // a point shape: type 1, the coordinates under field 2
        location.setInt(1, 1);
        location.setMessage(2, point);
        request.setMessage(1, location);
        // an accuracy of 99999 means none
        if (accuracy != 99999) {
            request.setInt(2, accuracy);
        }
        if (cellInfo != null) {
            request.setMessage(9, cellInfo);
        }
        if (source != null) {
            request.setString(3, source);
        }
        request.setBool(10, noRetry);
        request.setLong(11, fixTime);
        request.setBool(4, manual);
        request.setBool(8, !highPriority);
        // credits -1 means none
        if (credits != -1) {
            request.setLong(5, credits);
        }
        request.setInt(7, newLocations);
        request.writeTo((OutputStream) output);
    }

    /**
     * Type 0 takes the state and the intervals; type 1 the state, then the error; any other type
     * only the error. Field 7 asks for a new check of the reporting state.
     */
    public boolean read(DataInput input) throws IOException {
        ProtoMessage response = TagIo.readTag(DescriptorRegistry.subjectRequestDescriptor, input);
        // Without an executor (the background services) only the callback hears the reply.
        if (executor != null) {
            int type = TagIo.getIntOr(response, 1, -1);
            int status = TagIo.getIntOr(response.getMessage(2), 1, -1);
            switch (type) {
                case 0:
                    applyState(response);
                    ReportingInterval.loadSettings(response);
                    break;
                case 1:
                    applyState(response);
                    StateManager.getInstance().dispatchAction(status, executor);
                    break;
                default:
                    StateManager.getInstance().dispatchAction(status, executor);
                    break;
            }
        }
        boolean recheck = response.has(7) && response.getBool(7);
        if (callback != null) {
            callback.onResponse(recheck, response);
        }
        return true;
    }

    /** The state is taken only from automatic, full reports. */
    private void applyState(ProtoMessage response) {
        if (response.has(3) && !manual && !simpleMode) {
            ReportingModeRequest.applyState(response, listener);
        }
    }

    public boolean isImmediate() {
        return highPriority;
    }

    public boolean isRetryable() {
        return !noRetry;
    }
}
