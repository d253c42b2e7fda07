/*
 * Network request of message type 75 that asks the server for parameter entries and keeps what
 * comes back. write sends every stored entry with its key and field 2 bytes, plus a bare key entry
 * for each expected key that is not stored yet. The expected keys are 2 and 3, and 4 when voice
 * search is on. read applies each returned entry that carries field 2 and that applyUpdate
 * accepts. It then replaces that entry in the stored list and, if anything changed, saves the
 * whole list to the file name given at construction.
 */
package app.voicesearch;

import app.net.BaseRequest;
import app.descriptors.DescriptorRegistry;
import app.model.NavSettings;
import app.tags.ProtoMessage;
import app.tags.TagIo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

class ServerParamsRequest
        extends BaseRequest {
    private final String fileName;

    public ServerParamsRequest(String name) {
        fileName = name;
    }

    @Override
    public boolean isImmediate() {
        return false;
    }

    @Override
    public int getMessageType() {
        return 75;
    }

    @Override
    public void write(DataOutput dataOutput) throws IOException {
        // Keys not yet stored are requested without a value.
        Hashtable<Object, Object> missing = new Hashtable<>();
        missing.put(new Integer(2), Boolean.TRUE);
        missing.put(new Integer(3), Boolean.TRUE);
        if (NavSettings.getInstance().hasVoiceSearch()) {
            missing.put(new Integer(4), Boolean.TRUE);
        }
        ProtoMessage request = new ProtoMessage(DescriptorRegistry.configListDescriptor);

        int count = ServerControlledParameters.storedMessage.getCount(1);

        for (int i = 0; i < count; i++) {
            ProtoMessage entry = ServerControlledParameters.storedMessage.getMessageAt(1, i);
            ProtoMessage escape = new ProtoMessage(DescriptorRegistry.configDescriptor);

            int pn = entry.getInt(1);
            escape.setInt(1, pn);
            if (entry.has(2)) {
                // Only the key and field 2 are copied from a stored entry; none of its other
                // fields are sent.
                escape.setBytes(2, entry.getBytes(2));
            }
            request.addMessage(1, escape);
            missing.remove(new Integer(pn));
        }
        // Hashtable enumeration order is unspecified, so the missing keys may be appended in any
        // order.
        Enumeration<Object> keys = missing.keys();
        while (keys.hasMoreElements()) {
            int pn = (Integer) keys.nextElement();
            ProtoMessage escape = new ProtoMessage(DescriptorRegistry.configDescriptor);

            escape.setInt(1, pn);
            request.addMessage(1, escape);
        }
        // The cast requires the DataOutput passed in to also be an OutputStream; any other
        // implementation throws ClassCastException.
        request.writeTo((OutputStream) dataOutput);
    }

    @Override
    public boolean read(DataInput dataInput) {
        ProtoMessage response = TagIo.readTag(DescriptorRegistry.configGroupDescriptor, dataInput);

        int count = response.getCount(1);
        boolean persist = false;
        for (int i = 0; i < count; i++) {
            ProtoMessage entry = response.getMessageAt(1, i);
            entry.getInt(1);
            if (entry.has(2) &&
                    ServerControlledParameters.applyUpdate(entry)) {
                ServerControlledParameters.replaceEntry(entry);
                persist = true;
            }
        }

        if (persist) {
            ServerControlledParameters.saveToStorage(ServerControlledParameters.storedMessage, fileName);
        }
        // Returns true even when no entry was applied or the save failed.
        return true;
    }

    @Override
    public boolean isForeground() {
        return false;
    }
}
