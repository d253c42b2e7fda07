/*
 * Runs a server round trip for an on/off setting and keeps the outcome as a 4-byte flag under the
 * subclass's key. onStart marks a request in flight and posts this object to the EventBus; write
 * sends an empty message, and read parses the reply, handing success to a subclass reply task and
 * failure to StateManager plus a CloseAndAlertTask. commit stores true and starts the attached
 * listeners, while onResume stores false and clears GAIA_ID_PREF. Each lifecycle call is passed on
 * to the attached listeners in attach order.
 */
package app.locationhistory;

import app.core.AppContext;
import app.core.PersistentStore;
import app.codec.IntCodec;
import app.descriptors.DescriptorRegistry;
import app.io.Storage;
import app.model.LifecycleListener;
import app.model.StateListener;
import app.model.StateManager;
import app.net.BaseRequest;
import app.net.EventBus;
import callbacks.MapCallbacks;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.ui3.MainController;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Base for a server-checked setting whose accepted state is stored under
 * a key and passed on to the attached listeners.
 */
public abstract class AbstractLocationSetting extends BaseRequest
        implements StateListener {

    final app.model.MainController context;
    protected final MainController handler;
    /**
     * Static, so every instance and subclass shares it: onStart sets it, and commit, onResume or a
     * failed reply clear it. read acts on replies only while it is true.
     */
    static volatile boolean inProgress = false;
    /**
     * Holds the LifecycleListener entries added by attach; each lifecycle method walks them by
     * index from first to last.
     */
    private final Vector children = new Vector();
    private final MapCallbacks store;
    private static final Object lock = new Object();

    public AbstractLocationSetting(MapCallbacks store, MainController handler,
            app.model.MainController ctx) {
        this.store = store;
        this.handler = handler;
        this.context = ctx;
    }

    private LifecycleListener getChild(int i) {
        return (LifecycleListener) this.children.elementAt(i);
    }

    /**
     * Stores the IntCodec bytes of 1 or 0 and saves storage right after each write.
     */
    public static void writeFlag(boolean flag, String key) {
        byte[] data = IntCodec.toBytes(flag ? 1 : 0);
        AppContext.getInstance().getStorage().put(key, data);
        AppContext.getInstance().getStorage().save();
    }

    /**
     * Absent data or any length other than 4 reads as 0. The flag is true only for exactly 1, so a
     * stored 2 also reads as false.
     */
    public static boolean readFlag(String key) {
        Storage prefs = AppContext.getInstance().getStorage();
        byte[] data = prefs.get(key);
        int value = data != null && data.length == 4 ? IntCodec.fromBytes(data) : 0;
        return value == 1;
    }

    /**
     * Runs the beforeChange hook first, then persists true and clears the in-flight flag before
     * the listeners are started.
     */
    synchronized void commit() {
        this.beforeChange();
        writeFlag(true, this.getSettingKey());
        inProgress = false;

        int i = 0;
        for (int size = this.children.size(); i < size; ++i) {
            this.getChild(i).onStart();
        }

    }

    private static void ignore() {
    }

    /**
     * Returns 0 when nothing is stored under GAIA_ID_PREF or the long cannot be read.
     */
    public static long readGaiaId() {
        DataInput in = PersistentStore.read("GAIA_ID_PREF");
        if (in != null) {
            try {
                return in.readLong();
            } catch (IOException err) {
                ignore();
            }
        } else {
            ignore();
        }

        return 0L;
    }

    private static void clearGaiaId() {
        Storage prefs = AppContext.getInstance().getStorage();
        prefs.put("GAIA_ID_PREF", null);
        prefs.save();
    }

    @Override
    public synchronized void onStart() {
        // Set before posting so that read acts on the reply to this request.
        inProgress = true;
        EventBus.getInstance().post(this);
        ignore();
    }

    @Override
    public void onStop() {
        writeFlag(false, this.getSettingKey());

        int i = 0;
        for (int size = this.children.size(); i < size; ++i) {
            this.getChild(i).onStop();
        }

        this.handler.refresh();
    }

    @Override
    public synchronized void onPause() {
        // Listeners are paused only while the stored flag is 1 and StateManager reports available.
        if (isEnabled(this.getSettingKey())) {
            int i = 0;
            for (int size = this.children.size(); i < size; ++i) {
                this.getChild(i).onPause();
            }
        }
    }

    @Override
    public boolean isIdle() {
        return inProgress;
    }

    @Override
    public int getMessageType() {
        return 71;
    }

    protected abstract SettingReplyTask createReplyTask(MainController handler,
            MapCallbacks store, AbstractLocationSetting dep, boolean flag);

    @Override
    public void attach(LifecycleListener listener) {
        this.children.addElement(listener);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        ProtoMessage msg = new ProtoMessage(DescriptorRegistry.emptyDescriptor);
        msg.writeTo((OutputStream) out);
    }

    protected abstract boolean isAccepted(ProtoMessage msg);

    @Override
    public boolean read(DataInput in) {
        // Replies that arrive while no request is in flight are consumed without effect; true is
        // returned either way.
        if (inProgress) {
            ProtoMessage msg = TagIo.readTag(
                    DescriptorRegistry.subjectUpdateDescriptor, in);
            // Field 1 is the status code, and field 2 is a nested error whose field 1 is the error
            // code; both default to -1 when absent.
            int code = TagIo.getIntOr(msg, 1, -1);
            ProtoMessage errMsg = msg.getMessage(2);
            int errCode = TagIo.getIntOr(errMsg, 1, -1);
            switch (code) {
                case 0:
                    if (this.store != null) {
                        // Status 0 hands the subclass's isAccepted verdict to its reply task, and
                        // nothing is posted without a store. The in-flight flag stays set on this
                        // path.
                        this.store.post(this.createReplyTask(this.handler, this.store,
                                this, this.isAccepted(msg)));
                    }
                    break;
                default:
                    // Any other status, including the -1 default, dispatches the error code,
                    // closes with an alert and then clears the in-flight flag.
                    StateManager.getInstance().dispatchAction(errCode, this.store);
                    if (this.store != null) {
                        this.store.post(new CloseAndAlertTask(this));
                    }

                    inProgress = false;
            }
        }

        return true;
    }

    protected boolean isEnabled(String key) {
        return readFlag(key) && StateManager.getInstance().isAvailable();
    }

    @Override
    public synchronized void onResume() {
        writeFlag(false, this.getSettingKey());
        clearGaiaId();
        inProgress = false;

        int i = 0;
        for (int size = this.children.size(); i < size; ++i) {
            this.getChild(i).onResume();
        }

    }

    @Override
    public synchronized void onDestroy() {
        int i = 0;
        for (int size = this.children.size(); i < size; ++i) {
            this.getChild(i).onDestroy();
        }
    }

    protected void beforeChange() {
    }

    protected abstract String getSettingKey();
}
