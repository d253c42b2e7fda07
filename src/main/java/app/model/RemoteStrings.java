/*
 * Fetches a locale's string table from the network, caches the raw block with a version tag in
 * storage, and parses it into strings. loadStrings posts a StringsRequest and blocks on lock until
 * write delivers data or cancel sets the flag, and it shares the data field with those callbacks.
 * isStale tells callers whether the cached tag matches this version.
 */
package app.model;

import app.core.AppContext;
import app.io.Storage;
import app.io.UrlCodec;
import app.net.EventBus;
import app.net.NetworkListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class RemoteStrings implements ByteSink, NetworkListener {
    private byte[] data;
    private boolean cancelled;
    private final Object lock = new Object();
    private final Storage cache = AppContext.getInstance().getStorage();
    private final String locale;
    private final String version;

    public RemoteStrings(String locale, String version) {
        this.locale = locale;
        this.version = version;
    }

    /**
     * Stores the version tag as a writeUTF record, which isStale reads back with readUTF, and then
     * stores the block under a per-locale key.
     */
    private void storeBlock(byte[] data) {
        byte[] versionData;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(this.version);
            versionData = baos.toByteArray();
            dos.close();
            this.cache.put("RemoteStringsVersionPref_" + this.locale, versionData);
            this.cache.save();
            if (this.cache.write(data, "RemoteStringsBlock_" + this.locale) <= 0) {
            }
        } catch (IOException ex) {
            throw new RuntimeException(this.version + ": " + ex.getMessage());
        }
    }

    private byte[] loadBlock() {
        return this.cache.read("RemoteStringsBlock_" + this.locale);
    }

    protected abstract void onError(int code);

    @Override
    public void handleStatus(int status, boolean started) {
        // Success means status 3 with started set; every other combination goes to onError with
        // the raw status.
        if (status != 3 || !started) {
            onError(status);
        }
    }

    @Override
    public void write(String url, byte[] data) {
        // A null payload reports error 6 and leaves data unchanged; waiters are woken either way.
        if (data != null) {
            this.data = data;
        } else {
            onError(6);
        }
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    public boolean isStale() {
        byte[] versionData = this.cache.get("RemoteStringsVersionPref_" + this.locale);
        if (versionData == null) {
            return true;
        }
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(versionData));
        String version = null;
        try {
            version = dis.readUTF();
            dis.close();
            return !version.equals(this.version);
        } catch (IOException ex) {
            throw new RuntimeException(this.version + ": " + ex.getMessage());
        }
    }

    /**
     * Unless forced, the cached block is tried first. A forced fetch clears data so the wait
     * cannot end on an old block. Returns null when cancelled.
     */
    public String[] loadStrings(boolean forceFetch) {
        if (!forceFetch) {
            this.data = loadBlock();
        }
        if (this.data == null || forceFetch) {
            this.data = null;
            this.cancelled = false;
            EventBus.getInstance().post(new StringsRequest(this.version, this));
            synchronized (this.lock) {
                // Only a delivered block or a cancel ends the wait; the loop re-checks both after
                // each wake-up.
                while (this.data == null && !this.cancelled) {
                    try {
                        this.lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (this.cancelled) {
                return null;
            }
            storeBlock(this.data);
        }
        DataInput input = UrlCodec.asDataInput(this.data);
        try {
            return AppContext.readStrings(this.locale, input, true);
        } catch (IOException ex) {
            throw new RuntimeException(this.version + ": " + ex.getMessage());
        }
    }

    /**
     * The flag is set before notifying so the woken loop sees it and loadStrings returns null.
     */
    protected void cancel() {
        this.cancelled = true;
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }
}
