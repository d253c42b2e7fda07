/*
 * Sends a server request for profile photos in batches of five PhotoKeys, taken in turn from a
 * shared vector. write() asks for several icon sizes per photo, depending on the screen. read()
 * splits the reply back into CachedPhotos using the same count of sizes per photo. A successful
 * batch hands its photos to the ItemsListener, then posts a new request for the next five, until
 * the vector is used up. A failed one passes the server's nested code to StateManager.
 */
package app.locationhistory;

import callbacks.MapCallbacks;
import app.descriptors.DescriptorRegistry;
import app.model.StateManager;
import app.net.BaseRequest;
import app.net.EventBus;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.ui4.UiHelper;
import photocache.CachedPhoto;
import photocache.PhotoKey;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class PhotoBatchRequest extends BaseRequest {
    /**
     * Index of the first key of this batch; the public constructor starts at 0 and each follow-up
     * request adds 5.
     */
    private final int offset;
    private final Vector items;
    private final MapCallbacks callback;
    private final ItemsListener handler;

    private PhotoBatchRequest(int n, Vector vector, MapCallbacks mapCallbacks, ItemsListener itemsListener) {
        this.offset = n;
        this.items = vector;
        this.callback = mapCallbacks;
        this.handler = itemsListener;
    }

    public PhotoBatchRequest(Vector vector, MapCallbacks mapCallbacks, ItemsListener itemsListener) {
        this(0, vector, mapCallbacks, itemsListener);
    }

    @Override
    public int getMessageType() {
        // The server message type of this request.
        return 48;
    }

    @Override
    public void write(DataOutput dataOutput) throws IOException {
        // Sizes 2, 1 and 0 are read before the loop; which of them are requested depends on the
        // screen checks below.
        ProtoMessage protoMessage = new ProtoMessage(DescriptorRegistry.entryStampListDescriptor);
        int n = UiHelper.getInstance().getProfileIconHeight(2);
        int n2 = UiHelper.getInstance().getProfileIconWidth(2);
        int n3 = UiHelper.getInstance().getProfileIconHeight(1);
        int n4 = UiHelper.getInstance().getProfileIconWidth(1);
        int n5 = UiHelper.getInstance().getProfileIconHeight(0);
        int n6 = UiHelper.getInstance().getProfileIconWidth(0);
        int n7 = this.offset;
        int n8 = 0;
        // Covers at most five keys, and fewer at the end of the vector; for example, 7 keys with
        // offset 5 gives two.
        for (; n8 < 5 && n7 < this.items.size(); ++n7, ++n8) {
            ProtoMessage protoMessage2;
            long l = ((PhotoKey) this.items.elementAt(n7)).getPhotoId();
            // A large screen always asks for size 2 first.
            if (UiHelper.getInstance().isLargeScreen()) {
                protoMessage2 = new ProtoMessage(DescriptorRegistry.entryStampDescriptor);
                protoMessage2.setLong(1, l);
                protoMessage2.setInt(2, n);
                protoMessage2.setInt(3, n2);
                protoMessage.addMessage(1, protoMessage2);
            }
            // An initialized large screen asks for size 2 only. Otherwise sizes 1 and 0 follow,
            // giving 3 entries per photo on a large but uninitialized screen and 2 on a small one.
            // read() must step by the same count.
            if (UiHelper.getInstance().isInitialized() && UiHelper.getInstance().isLargeScreen()) continue;
            protoMessage2 = new ProtoMessage(DescriptorRegistry.entryStampDescriptor);
            protoMessage2.setLong(1, l);
            protoMessage2.setInt(2, n3);
            protoMessage2.setInt(3, n4);
            protoMessage.addMessage(1, protoMessage2);
            ProtoMessage protoMessage3 = new ProtoMessage(DescriptorRegistry.entryStampDescriptor);
            protoMessage3.setLong(1, l);
            protoMessage3.setInt(2, n5);
            protoMessage3.setInt(3, n6);
            protoMessage.addMessage(1, protoMessage3);
        }
        protoMessage.writeTo((OutputStream) dataOutput);
    }

    @Override
    public boolean read(DataInput dataInput) {
        ProtoMessage protoMessage = TagIo.readTag(DescriptorRegistry.profilePhotoRequestDescriptor, dataInput);
        // Field 1 is the status, where 0 means success; -1 is used when it is absent. n2 is the
        // code nested in message 2, used only on failure.
        int n = TagIo.getIntOr(protoMessage, 1, -1);
        int n2 = TagIo.getIntOr(protoMessage.getMessage(2), 1, -1);
        Vector vector = new Vector();
        switch (n) {
            case 0: {
                int n7 = 0;
                int n4 = 0;
                int n5 = protoMessage.getCount(3);
                // each photo occupies n3 consecutive entries, one per requested size
                int n3 = UiHelper.getInstance().isInitialized() && UiHelper.getInstance().isLargeScreen() ? 1 : (UiHelper.getInstance().isLargeScreen() ? 3 : 2);
                while (n4 < n5) {
                    // Entry n4 in fields 3 and 4 starts the sizes of the photo at key offset + n7.
                    CachedPhoto cachedPhoto = CachedPhoto.fromStream((PhotoKey) this.items.elementAt(this.offset + n7), n4, protoMessage, 3, 4);
                    vector.addElement(cachedPhoto);
                    n4 += n3;
                    ++n7;
                }
                this.handler.onItemsLoaded(vector);
                // Stops once this batch reached the end. With 12 keys, batches start at 0, 5 and
                // 10, and the third stops because 15 >= 12.
                if (this.offset + 5 >= this.items.size()) break;
                EventBus.getInstance().post(new PhotoBatchRequest(this.offset + 5, this.items, this.callback, this.handler));
                break;
            }
            default: {
                // Any non-zero status hands the server's code to StateManager, together with the
                // callback. No photos are delivered and no later batch is sent.
                StateManager.getInstance().dispatchAction(n2, this.callback);
            }
        }
        return true;
    }
}
