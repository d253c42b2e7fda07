/*
 * Sends up to eight lists as message type 47. The base list and the five id lists go as repeated
 * ints in fields 1 and 4 to 8, and the two name vectors go as repeated strings in fields 2 and 3;
 * a null list adds nothing. read sends a non-zero status's nested code to StateManager, then sets
 * enabled from field 1 of the reply. ActionHandler fills field 5 when deleting a friend, and field
 * 7 or 8 when setting the starred flag.
 */
package app.locationhistory;

import callbacks.MapCallbacks;
import app.common.LongList;
import app.descriptors.DescriptorRegistry;
import app.model.StateManager;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class TimelineSyncRequest extends BaseRequest {
    private Vector addedNames;
    private final LongList baseList;
    private LongList updatedA;
    private LongList updatedB;
    private LongList updatedC;
    private LongList updatedD;
    private LongList updatedE;
    private MapCallbacks connection;
    /**
     * Set at the end of read: true when field 1 of the reply is 0.
     */
    private boolean enabled;
    private Vector removedNames;

    /**
     * The eight lists map in order to fields 1 through 8; connection is passed on when errors are
     * dispatched.
     */
    public TimelineSyncRequest(LongList baseList, Vector addedNames, Vector removedNames, LongList updatedA, LongList updatedB, LongList updatedC, LongList updatedD, LongList updatedE, MapCallbacks connection) {
        this.baseList = baseList;
        this.addedNames = addedNames;
        this.removedNames = removedNames;
        this.updatedA = updatedA;
        this.updatedB = updatedB;
        this.updatedC = updatedC;
        this.updatedD = updatedD;
        this.updatedE = updatedE;
        this.connection = connection;
    }

    @Override
    public int getMessageType() {
        return 47;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        ProtoMessage message = new ProtoMessage(DescriptorRegistry.valueListsDescriptor);
        // Each list keeps its order, and an empty list adds nothing, the same as a null one.
        if (this.baseList != null) {
            int count = this.baseList.size();
            for (int i = 0; i < count; i++) {
                message.addInt(1, this.baseList.get(i));
            }
        }
        if (this.addedNames != null) {
            int size = this.addedNames.size();
            for (int i2 = 0; i2 < size; i2++) {
                // Elements must be Strings, or the cast fails.
                message.addString(2, (String) this.addedNames.elementAt(i2));
            }
        }
        if (this.removedNames != null) {
            int size = this.removedNames.size();
            for (int i3 = 0; i3 < size; i3++) {
                message.addString(3, (String) this.removedNames.elementAt(i3));
            }
        }
        if (this.updatedA != null) {
            int count = this.updatedA.size();
            for (int i4 = 0; i4 < count; i4++) {
                message.addInt(4, this.updatedA.get(i4));
            }
        }
        if (this.updatedB != null) {
            int count2 = this.updatedB.size();
            for (int i5 = 0; i5 < count2; i5++) {
                message.addInt(5, this.updatedB.get(i5));
            }
        }
        if (this.updatedC != null) {
            int count3 = this.updatedC.size();
            for (int i6 = 0; i6 < count3; i6++) {
                message.addInt(6, this.updatedC.get(i6));
            }
        }
        if (this.updatedD != null) {
            int count4 = this.updatedD.size();
            for (int i7 = 0; i7 < count4; i7++) {
                message.addInt(7, this.updatedD.get(i7));
            }
        }
        if (this.updatedE != null) {
            int count5 = this.updatedE.size();
            for (int i8 = 0; i8 < count5; i8++) {
                message.addInt(8, this.updatedE.get(i8));
            }
        }
        // All fields go out together as one size-prefixed message.
        message.writeWithSizeTo((OutputStream) output);
    }

    public void setEnabled(boolean enabled) {
    }

    @Override
    public boolean read(DataInput input) {
        ProtoMessage message = TagIo.readTag(DescriptorRegistry.idCheckDescriptor, input);
        int status = TagIo.getIntOr(message, 1, -1);
        // -1 replaces a missing status or nested code.
        int errorCode = TagIo.getIntOr(message.getMessage(2), 1, -1);
        switch (status) {
            // Status 0 skips the error dispatch; status 1 and every other status pass the nested
            // code to StateManager.
            case 0:
                setEnabled(true);
                break;
            case 1:
                // also reports the error below
                setEnabled(false);
            default:
                StateManager.getInstance().dispatchAction(errorCode, this.connection);
                break;
        }
        // Field 1 is read here with getInt rather than the getIntOr fallback used above.
        this.enabled = message.getInt(1) == 0;
        // The reply always counts as consumed.
        return true;
    }
}
