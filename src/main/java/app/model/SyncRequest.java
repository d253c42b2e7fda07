/*
 * Sends a message about one route and acts on the reply. Each factory picks a numeric type (0, 1,
 * 3 or 4) and may add a route index or a page number. write sends the type plus the route's
 * last-update id and departure text, each only when it is set. read parses the reply: action 0 may
 * post an OwnerRefreshTask, and any other action passes its sub code to
 * StateManager.dispatchAction, which ignores 0 and otherwise posts a task or signs out.
 */
package app.model;

import app.tags.TagIo;
import app.tags.ProtoMessage;
import app.descriptors.DescriptorRegistry;
import callbacks.MapCallbacks;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import app.net.BaseRequest;

class SyncRequest
        extends BaseRequest {
    /**
     * -1 and null mark unset fields, which write leaves out; a route whose last-update value is -1
     * therefore sends no id.
     */
    private long itemId = -1;
    private String key;
    private String text;
    private int pageNumber = -1;
    private int type, index = -1;

    private MapCallbacks callback;
    Action responder;

    public static SyncRequest ofPage(Route routeToView,
            int pageNumber,
            MapCallbacks placeMap, Action responder) {
        SyncRequest request
                = new SyncRequest(routeToView,
                        3, placeMap, responder);
        request.pageNumber = pageNumber;
        return request;
    }

    public static SyncRequest ofPlain(Route message,
            MapCallbacks callback, Action responseHandler) {
        return new SyncRequest(message,
                0, callback, responseHandler);
    }

    public static SyncRequest ofIndexed(Route route,
            int routeIndex, MapCallbacks placeMap, Action responder) {
        SyncRequest request = new SyncRequest(route,
                1, placeMap, responder);
        request.index = routeIndex;
        return request;
    }

    public static SyncRequest ofFlagged(Route message,
            MapCallbacks callback, Action responseHandler) {
        return new SyncRequest(message,
                4, callback, responseHandler);
    }

    /**
     * Uses the same type 1 as ofIndexed but sets no index, so field 4 is omitted.
     */
    public static SyncRequest ofSimple(Route route,
            MapCallbacks placeMap, Action responder) {
        return new SyncRequest(route,
                1, placeMap, responder);
    }

    /**
     * itemId is the route's last-update value, the same value RouteListRequest records as a known
     * id.
     */
    private SyncRequest(Route route, int type,
            MapCallbacks placeMap,
            Action tileProvider) {
        key = route.getDepartureText();
        itemId = route.getLastUpdate();
        this.type = type;
        this.callback = placeMap;
        responder = tileProvider;
    }

    public boolean isReady() {
        return true;
    }

    @Override
    public int getMessageType() {
        return 78;
    }

    @Override
    public void write(DataOutput dos)
            throws IOException {
        ProtoMessage message = new ProtoMessage(
                DescriptorRegistry.logEntryDescriptor);
        message.setInt(1, type);

        if (itemId != -1) {
            message.setLong(2, itemId);
        }

        if (key != null) {
            message.setString(3, key);
        }

        if (index != -1) {
            message.setInt(4, index);
        }

        if (text != null) {
            message.setString(5, text);
        }

        if (pageNumber != -1) {
            message.setInt(6, pageNumber);
        }

        // The cast requires the DataOutput to also be an OutputStream.
        message.writeTo((OutputStream) dos);
    }

    @Override
    public boolean read(DataInput dis) {
        ProtoMessage proto = TagIo
                .readTag(
                        DescriptorRegistry.idReferenceDescriptor,
                        dis);
        // A missing action gives -1, which takes the default branch; a missing sub code also gives
        // -1, which dispatchAction treats like any nonzero state.
        int action = TagIo.getIntOr(proto, 1,
                -1);
        int sub
                = TagIo.getIntOr(proto.getMessage(2),
                        1, -1);

        switch (action) {
        case 0:

            // Action 0 posts an OwnerRefreshTask only when both callback and responder are set, and
            // otherwise does nothing.
            if (callback != null
                    && responder != null) {
                callback.post(new OwnerRefreshTask(
                        this));
            }

            break;

        default:
            // Passes the callback along, so with a null callback the sign-out runs on the calling
            // thread.
            StateManager.getInstance()
                    .dispatchAction(sub, callback);
            break;
        }

        return true;
    }
}
