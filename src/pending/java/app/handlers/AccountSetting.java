/*
 * Base for a synced account setting that is both a network request and a Syncable driving a list
 * of SyncItems. start sets a shared static syncing flag, posts the request to the EventBus and may
 * post a settings packet. read parses the response and posts a subclass-made handler through the
 * session, or an error task. The failure, error and account-change paths clear syncing. The flag
 * persisted under getSettingKey decides whether resume forwards to the items. The gaia id is kept
 * separately in prefs as an eight-byte long.
 */
package app.handlers;

import app.core.AppContext;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import app.codec.IntCodec;
import callbacks.MapCallbacks;
import app.net.EventBus;
import app.net.BaseRequest;
import app.platform.Prefs;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.protocol.MessageTypes;
import app.storage.PrefsEditor;
import app.strings.ConfigProvider;
import app.model.StateManager;
import app.strings.SyncItem;
import app.strings.Syncable;
import app.ui.MainView;

public abstract class AccountSetting extends BaseRequest implements Syncable {
    /**
     * The flag is static, so every subclass instance shares it; it is volatile because both
     * synchronized and unsynchronized methods read and write it.
     */
    static volatile boolean syncing = false;
    private final Vector items = new Vector();
    private final MapCallbacks session;
    protected final MainView api;
    final ConfigProvider owner;

    protected abstract SyncHandler createHandler(
            MainView api, MapCallbacks session, AccountSetting settings, boolean flag);

    protected abstract boolean parseResponse(ProtoMessage response);

    public AccountSetting(MapCallbacks session, MainView api, ConfigProvider owner) {
        this.session = session;
        this.api = api;
        this.owner = owner;
    }

    /**
     * Returns 0 when the pref is missing or unreadable, after posting a settings packet to fetch
     * it if StateManager is available.
     */
    public static long loadGaiaId(MapCallbacks session) {
        DataInput input = Prefs.openInput("GAIA_ID_PREF");
        if (input != null) {
            try {
                return input.readLong();
            } catch (IOException e) {
                notifyBlocked(session);
            }
        } else {
            notifyBlocked(session);
        }
        return 0;
    }

    private SyncItem getItem(int n) {
        return (SyncItem) this.items.elementAt(n);
    }

    public static void saveFlag(boolean enabled, String key) {
        // Stores 1 for true and 0 for false as four bytes, which is the form readFlag expects.
        byte[] data = IntCodec.toBytes(enabled ? 1 : 0);
        AppContext.getInstance().getStorage().put(key, data);
        AppContext.getInstance().getStorage().save();
    }

    /**
     * Write failures are ignored, so whatever id was stored before stays in place.
     */
    private static void saveGaiaId(long gaiaId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(gaiaId);
            PrefsEditor editor = AppContext.getInstance().getStorage();
            editor.writeBytes("GAIA_ID_PREF", baos.toByteArray());
            editor.flush();
        } catch (IOException e) {
        }
    }

    /**
     * Posts only when StateManager reports availability; otherwise nothing happens.
     */
    private static void notifyBlocked(MapCallbacks session) {
        if (StateManager.getInstance().isAvailable()) {
            EventBus.getInstance().post(new SettingsPacket(session, new GaiaIdReceiver()));
        }
    }

    public static boolean readFlag(String key) {
        int value = 0;
        byte[] data = AppContext.getInstance().getStorage().get(key);
        // flags are stored as four-byte integers, 1 meaning set
        if (data != null && data.length == 4) {
            // Any value other than a four-byte 1 reads as false; for example, a stored 2 is false.
            value = IntCodec.fromBytes(data);
        }
        return value == 1;
    }

    private synchronized void onSyncSucceeded() {
        // onBeforeSync runs first, so subclasses act before the flag is persisted and the items
        // start.
        onBeforeSync();
        saveFlag(true, getSettingKey());
        syncing = false;
        int count = this.items.size();
        for (int i = 0; i < count; i++) {
            getItem(i).start();
        }
    }

    private synchronized void onSyncFailed() {
        syncing = false;
        this.session.post(new SyncFailedTask(this));
    }

    final synchronized void onAccountChanged() {
        syncing = false;
        this.session.post(new AccountChangedTask(this));
    }

    private static void clearGaiaId() {
        PrefsEditor editor = AppContext.getInstance().getStorage();
        editor.writeBytes("GAIA_ID_PREF", null);
        editor.flush();
    }

    @Override
    public synchronized void start() {
        // syncing is set before posting because read ignores responses while syncing is false.
        syncing = true;
        EventBus.getInstance().post(this);
        notifyBlocked(this.session);
    }

    @Override
    public void stop() {
        // Clears the stored flag before stopping the items, then refreshes the view.
        saveFlag(false, getSettingKey());
        int count = this.items.size();
        for (int i = 0; i < count; i++) {
            getItem(i).stop();
        }
        this.api.refresh();
    }

    @Override
    public synchronized void resume() {
        // Items resume only when the stored flag is set and StateManager is available.
        if (isFlagEnabled(getSettingKey())) {
            int count = this.items.size();
            for (int i = 0; i < count; i++) {
                getItem(i).resume();
            }
        }
    }

    @Override
    public boolean isSyncing() {
        return syncing;
    }

    @Override
    public void addItem(SyncItem item) {
        this.items.addElement(item);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        new ProtoMessage(MessageTypes.ACCOUNT_SETTING_WRITE).writeTo((OutputStream) output);
    }

    @Override
    public boolean read(DataInput input) throws IOException {
        // When syncing is false, nothing is read from the input and true is returned.
        if (syncing) {
            ProtoMessage response =
                    TagIo.readTag(MessageTypes.ACCOUNT_SETTING_READ, input);
            int status = TagIo.getIntOr(response, 1, -1);
            int errorCode = TagIo.getIntOr(response.getMessage(2), 1, -1);
            switch (status) {
                case 0:
                    // syncing stays true on this branch. With a null session, a status-0 response
                    // posts nothing.
                    if (this.session != null) {
                        this.session.post(createHandler(this.api, this.session, this, parseResponse(response)));
                        break;
                    }
                    break;
                default:
                    StateManager.getInstance().dispatchAction(errorCode, this.session);
                    if (this.session != null) {
                        this.session.post(new SyncErrorTask(this));
                    }
                    // On error, syncing is cleared even when there is no session to notify.
                    syncing = false;
                    break;
            }
        }
        return true;
    }

    protected boolean isFlagEnabled(String key) {
        return readFlag(key) && StateManager.getInstance().isAvailable();
    }

    @Override
    public synchronized void reset() {
        // Clears the flag and the stored gaia id, then resets every item.
        saveFlag(false, getSettingKey());
        clearGaiaId();
        syncing = false;
        int count = this.items.size();
        for (int i = 0; i < count; i++) {
            getItem(i).reset();
        }
    }

    protected void onBeforeSync() {
    }

    @Override
    public synchronized void refresh() {
        int count = this.items.size();
        for (int i = 0; i < count; i++) {
            getItem(i).refresh();
        }
    }

    protected abstract String getSettingKey();

    @Override
    public int getMessageType() {
        return 71;
    }
}
