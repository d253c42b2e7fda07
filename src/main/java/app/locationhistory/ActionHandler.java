/*
 * Turns numbered location-history menu commands into actions on the friends layer, the settings
 * store, the map controller and the main menu. handleResult reads the current item once, then
 * routes the command to a private helper or to inline steps. Many helpers post an ItemListPacket
 * or a TimelineSyncRequest on the EventBus for the item's message key and then reload the layer's
 * state. Commands 323 and 324 set and clear a list callback that 329 notifies again. The pending
 * item built at construction links two steps: 313 clears its label and runs it, and its change
 * event stores the label through 314 before a verification SMS is sent with the stored text.
 */
package app.locationhistory;

import app.core.AppContext;
import app.handlers.ItemListPacket;
import app.handlers.TermsManager;
import app.handlers.ToastCallback;
import app.browser2.FriendsLayer;
import callbacks.MapCallbacks;
import app.common.LongList;
import app.friends.StateStore;
import app.input.Command;
import app.input.ItemListener;
import app.input.MenuItem2;
import app.map.MapView;
import app.model.StateManager;
import app.model.StringTable;
import app.model.Waypoint;
import app.photos.PhotoRef;
import app.net.EventBus;
import app.ui3.HelpContent;
import app.ui3.LocationWizard;
import app.ui3.MainController;
import app.ui4.MapController;
import app.ui4.SettingsKeys;
import html.TextUtil;

import java.util.Vector;

/**
 * Runs location history menu commands by number. handleResult returns whether the command counts
 * as handled.
 */
public class ActionHandler implements ItemListener {
    /**
     * Key of the pending item; onItemChanged acts only on events whose item equals it. The string
     * index and the two numbers go to MenuItem2.create as they stand.
     */
    private static final MenuItem2 ACTION_KEY = MenuItem2.create(StringTable.getString(582), 4, 5);
    /**
     * Set by command 323 and cleared by 324; while it is non-null, 323 and 329 hand it the full
     * item list.
     */
    private Callback callback;
    final MapCallbacks connection;
    private final StateStore settingsStore;
    final FriendsLayer account;
    private final SyncManager syncManager;
    final MapController requestQueue;
    final LocationUpdater reporter;
    private final TermsManager termsManager;
    private final MapView mapView;
    final MainController menu;
    /**
     * Created once per handler with this handler as its listener, so its change events come back
     * to onItemChanged.
     */
    private final Command pending;

    public ActionHandler(MapCallbacks connection, MapController requestQueue, MapView mapView, StateStore settingsStore, FriendsLayer account, LocationUpdater reporter, SyncManager syncManager, MainController menu, TermsManager termsManager) {
        this.connection = connection;
        this.requestQueue = requestQueue;
        this.mapView = mapView;
        this.settingsStore = settingsStore;
        this.account = account;
        this.reporter = reporter;
        this.syncManager = syncManager;
        this.menu = menu;
        this.termsManager = termsManager;
        this.pending = AppContext.getInstance().getItemFactory().createItem(this, "", ACTION_KEY, SettingsKeys.setting01);
    }

    /**
     * Command 326: the store state is set to 326 before the layer refresh runs.
     */
    private void clearHistoryMarker() {
        this.settingsStore.setState(326);
        this.account.refresh();
    }

    /**
     * Command 316: the message shows even when task is null or empty. An image is decoded from all
     * of task.data and stored under a PhotoRef built from the own item's message key, with a
     * PhotoUploadListener bound to this handler, only when there is data and an own item.
     */
    private void uploadOwnPhoto(HelpContent task) {
        this.requestQueue.showMessage(StringTable.getString(53));
        if (task != null && task.data.length > 0) {
            MessageItem item = this.account.getItems().getSelf();
            if (item != null) {
                PhotoUploadListener listener = new PhotoUploadListener(this);
                this.account.getPhotoManager().putBitmap(new PhotoRef(item.getMessageKey().longValue(), 2), AppContext.getInstance().getImageFactory().createImage(task.data, 0, task.data.length), "", listener);
            }
        }
    }

    /**
     * Command 305: the model state is read before the layer is cleared and moved, and that earlier
     * value goes to UpdateHandler; reporting is paused before the dialog opens.
     */
    private void showTypedHistoryDialog(ModeCallback callback) {
        byte item = this.account.getModelState();
        this.account.clearSoftKeys();
        this.account.clearOverlay();
        this.account.goToLast();
        this.reporter.onPause();
        int flags = LocationWizard.allFlags();
        // Flag 8 needs a data source; flag 4 is always left out
        int allowedFlags = this.menu.hasDataSource() ? flags : flags & -9;
        // Example: if allFlags() gave 15 and there is no data source, 15 & -9 gives 7, and 7 & -5
        // gives 3.
        this.menu.dispatchRoute(StringTable.getString(118), allowedFlags & -5, true, StringTable.getString(118), new UpdateHandler(this.account, item, this.syncManager, this.mapView, callback), StringTable.getString(182), StringTable.getString(182), StringTable.getString(619), StringTable.getString(617), "typed Location history", StringTable.getString(692), StringTable.getString(929), (byte) 10);
    }

    /**
     * Command 1: logs one of two events, depending on whether the model state is 2, then builds
     * the menu key and moves the layer by 1.
     */
    private void toggleReporting(MessageItem task) {
        if (this.account.getModelState() == 2) {
            EventLogger.logDefault();
        } else {
            EventLogger.logMapView();
        }
        this.account.createMenuKey();
        this.account.moveBy((byte) 1);
    }

    /**
     * Commands 310 (enabled) and 311: only one id list holds the item's key and the other stays
     * null. Enabling sends the key as the second list and marks the item unread; disabling sends
     * it as the first list and marks it read.
     */
    private void setHistoryVisibility(MessageItem task, boolean enabled) {
        LongList removeIds = null;
        LongList addIds;
        if (enabled) {
            addIds = new LongList();
            addIds.add(task.getMessageKey().longValue());
        } else {
            removeIds = new LongList();
            removeIds.add(task.getMessageKey().longValue());
            addIds = null;
        }
        EventBus.getInstance().post(new ItemListPacket(removeIds, addIds, this.connection));
        task.setRead(!enabled);
        this.account.reloadState();
    }

    /**
     * Reached from the pending item's change event. When the text does not parse as a long, the
     * timestamp stays null, so only message 273 shows and nothing is posted. The own item must
     * exist, because its title is read unconditionally.
     */
    private void sendVerificationSms(String task) {
        EventLogger.logViewPage();
        Long timestamp = null;
        try {
            timestamp = new Long(Long.parseLong(task));
        } catch (NumberFormatException e) {
        }
        String phoneNumber = this.account.getItems().getSelf().getTitle();
        // Adds a leading plus only when one is missing, e.g. "123" becomes "+123" and "+123" stays
        // as it is.
        if (!phoneNumber.startsWith("+")) {
            phoneNumber = "+" + phoneNumber;
        }
        if (timestamp != null) {
            EventBus.getInstance().post(new PhoneNumberRequest(phoneNumber, timestamp, null, null, this.connection, new ConnectionErrorListener(this)));
        } else {
            this.requestQueue.showMessage(StringTable.getString(273));
        }
    }

    /**
     * Command 300: the menu gets the visible items together with a PendingRemovalCallback built
     * over that same vector.
     */
    private void showHistoryList() {
        Vector items = this.account.getItems().getVisible();
        this.menu.setStatusItems(items, new PendingRemovalCallback(this, items));
    }

    /**
     * When isFull() holds, reporting is off already and the callback gets onReload(2) directly.
     */
    private void turnReportingOff(ModeCallback callback) {
        if (LocationPrivacySettings.isFull()) {
            callback.onReload(2);
            return;
        }
        this.syncManager.onReportingOff(true, callback);
    }

    /**
     * Used by command 302: the item is selected in the layer before the center key is created.
     */
    private void removeLocation(MessageItem task) {
        this.account.selectItem(task);
        this.account.createCenterKey();
    }

    /**
     * Commands 308 and 309. An unconfirmed item first gets its own ItemListPacket that removes its
     * key, and is marked read. The TimelineSyncRequest then carries the key in field 7 when
     * enabling and in field 8 otherwise, and the starred flag follows enabled.
     */
    private void setLocationVisible(MessageItem task, boolean enabled) {
        LongList removeIds = null;
        LongList addIds;
        if (!task.isConfirmed()) {
            LongList removeIds2 = new LongList();
            removeIds2.add(task.getMessageKey().longValue());
            EventBus.getInstance().post(new ItemListPacket(removeIds2, null, this.connection));
            task.setRead(true);
        }
        if (enabled) {
            removeIds = new LongList();
            removeIds.add(task.getMessageKey().longValue());
            addIds = null;
        } else {
            addIds = new LongList();
            addIds.add(task.getMessageKey().longValue());
        }
        EventBus.getInstance().post(new TimelineSyncRequest(null, null, null, null, null, null, removeIds, addIds, this.connection));
        task.setStarred(enabled);
        this.account.reloadState();
    }

    /**
     * The single-delete confirmation (strings 335 and 334), asked once for the names of all friends
     * of the list, the user's own item left out.
     */
    private void showDeleteAllConfirm() {
        EventLogger.logEditPage();
        ItemList list = this.account.getItems();
        StringBuffer names = new StringBuffer();
        // Joins the senders of non-local items with ", ", e.g. two remote items from A and B plus
        // a local item give "A, B". With no remote items an empty string is formatted into the
        // prompt.
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isLocal()) {
                names.append(names.length() > 0 ? ", " : "").append(list.get(i).getSender());
            }
        }
        String prompt = TextUtil.format(StringTable.getString(335), names.toString());
        this.menu.showConfirm(prompt, StringTable.getString(334), null, null, true, new DeleteAllListener(this));
    }

    /**
     * The condition is the reverse of turnReportingOff. Automatic reporting is asked for only
     * while isOff() is false.
     */
    private void turnReportingAutomatic(ModeCallback callback) {
        if (!LocationPrivacySettings.isOff()) {
            this.syncManager.onReportingAutomatic(true, callback);
        } else {
            callback.onReload(2);
        }
    }

    /**
     * Command 317: the same prompt and title strings as the delete-all confirmation, filled with
     * this item's sender; DeleteConfirmListener keeps the item.
     */
    private void confirmDelete(MessageItem item) {
        EventLogger.logRemoveMarker();
        String prompt = TextUtil.format(StringTable.getString(335), item.getSender());
        this.menu.showConfirm(prompt, StringTable.getString(334), null, null, true, new DeleteConfirmListener(this, item));
    }

    /**
     * Command 315: focus mode is turned on first, then menu actions go to a ReplyRequestListener
     * bound to this handler.
     */
    private void showRefreshDialog() {
        EventLogger.logBackPressed();
        this.account.setFocusMode(true);
        this.menu.setActionSink(new ReplyRequestListener(this));
    }

    /**
     * The key is sent in field 5 of a TimelineSyncRequest, and finishDelete then updates the local
     * item without waiting for a reply.
     */
    final void deleteFriend(MessageItem task) {
        LongList ids = new LongList();
        ids.add(task.getMessageKey().longValue());
        EventBus.getInstance().post(new TimelineSyncRequest(null, null, null, null, ids, null, null, null, this.connection));
        finishDelete(task);
    }

    /**
     * Command 301: logs, then gives the menu a ListChangeListener bound to this handler.
     */
    private void showExportDialog() {
        EventLogger.logAlertsFlag();
        this.menu.setPageListener(new ListChangeListener(this));
    }

    /**
     * The item gets status -1 and loses its tags before the state reload; the layer then moves by
     * 3, the same move that command 319 makes.
     */
    private void finishDelete(MessageItem task) {
        task.setStatus(-1);
        task.clearTags();
        this.account.reloadState();
        this.account.moveBy((byte) 3);
    }

    @Override
    public void onItemChanged(MenuItem2 item, Object task) {
        // Any other item's change is ignored.
        if (item.equals(ACTION_KEY)) {
            // Puts the pending label into the settings store through command 314, so the next line
            // reads it back from there.
            handleResult(314, -1, this.pending.getLabel());
            sendVerificationSms(this.settingsStore.getText());
        }
    }

    /**
     * Returns true for every listed command except 313, 314, 327 and 328, which act but report
     * false; an unlisted number does nothing and returns false. Case 2 reports handled without
     * acting.
     */
    public boolean handleResult(int command, int index, Object task) {
        boolean handled = false;
        MessageItem item = this.account.getCurrentItem();
        switch (command) {
            case 1:
                toggleReporting(item);
                handled = true;
                break;
            case 2:
                handled = true;
                break;
            case 300:
                showHistoryList();
                handled = true;
                break;
            case 301:
                showExportDialog();
                handled = true;
                break;
            case 302:
                EventLogger.logSaveFlag();
                // index is a position in the full item list, not the visible one; the row and the
                // item key are stored after removeLocation runs.
                MessageItem location = this.account.getItems().get(index);
                removeLocation(location);
                this.settingsStore.setRow(FriendsLayer.ROW_KEY, index);
                this.settingsStore.setItemId(location.getMessageKey().longValue());
                handled = true;
                break;
            case 303:
                this.requestQueue.showMessage(StringTable.getString(298));
                // Message 298 shows before the mode request; 303 and 304 differ only in the mode
                // that is asked for.
                turnReportingAutomatic(new ToastCallback(this.requestQueue));
                handled = true;
                break;
            case 304:
                this.requestQueue.showMessage(StringTable.getString(298));
                turnReportingOff(new ToastCallback(this.requestQueue));
                handled = true;
                break;
            case 305:
                showTypedHistoryDialog(new ToastCallback(this.requestQueue));
                handled = true;
                break;
            case 306:
                this.account.onBack();
                handled = true;
                break;
            case 307:
                EventLogger.logSolution();
                // Goes to the last page before starting a session with only the terms manager
                // passed.
                this.account.goToLast();
                StateManager.getInstance().startSession(null, null, null, null, this.termsManager);
                handled = true;
                break;
            case 308:
                setLocationVisible(item, false);
                handled = true;
                break;
            case 309:
                setLocationVisible(item, true);
                handled = true;
                break;
            case 310:
                setHistoryVisibility(item, true);
                handled = true;
                break;
            case 311:
                setHistoryVisibility(item, false);
                handled = true;
                break;
            case 312:
                showDeleteAllConfirm();
                handled = true;
                break;
            case 313:
                // The label is emptied before each run.
                this.pending.setLabel("");
                this.pending.run();
                break;
            case 314:
                // task must be a String or null here; any other type fails the cast.
                this.settingsStore.setText((String) task);
                break;
            case 315:
                showRefreshDialog();
                handled = true;
                break;
            case 316:
                // task must be a HelpContent or null; uploadOwnPhoto does nothing beyond the
                // message when it is null.
                uploadOwnPhoto((HelpContent) task);
                handled = true;
                break;
            case 317:
                confirmDelete(item);
                handled = true;
                break;
            case 318:
                this.account.onBack();
                handled = true;
                break;
            case 319:
                EventLogger.logListView();
                this.account.moveBy((byte) 3);
                handled = true;
                break;
            case 320:
                this.requestQueue.showMessage(StringTable.getString(332));
                this.reporter.fetchLocation(null);
                handled = true;
                break;
            case 323:
                // task must be a Callback or null; null just clears it, as 324 does.
                this.callback = (Callback) task;
                if (this.callback != null) {
                    this.callback.onListUpdated(this.account.getItems());
                }
                handled = true;
                break;
            case 324:
                this.callback = null;
                handled = true;
                break;
            case 325:
                this.settingsStore.setCurrentRow(index);
                handled = true;
                break;
            case 326:
                clearHistoryMarker();
                handled = true;
                break;
            case 327:
                EventLogger.logFpGet();
                // Commands 327 and 328 need a current item; its subject is the chat or email
                // target.
                this.requestQueue.getSharing().startChat(item.getSubject());
                break;
            case 328:
                EventLogger.logFpEvent();
                this.requestQueue.getSharing().sendEmail(new String[]{item.getSubject()}, null, null);
                break;
            case 329:
                if (this.callback != null) {
                    this.callback.onListUpdated(this.account.getItems());
                }
                handled = true;
                break;
            case 333:
            case 334:
                // 333 enables the setting and 334 disables it.
                this.settingsStore.setEnabled(command == 333);
                handled = true;
                break;
            case 410:
                this.settingsStore.setState(-1);
                handled = true;
                break;
            case 603:
                EventLogger.logDeleteFlag();
                this.account.moveBy((byte) 1);
                // A route is shown only for a current item that has a location; the layer moves by
                // 1 either way.
                if (item != null && item.hasLocation()) {
                    this.requestQueue.showRoute(null, Waypoint.ofPlace(item), this.requestQueue.getRouteScope());
                }
                handled = true;
                break;
        }
        return handled;
    }
}
