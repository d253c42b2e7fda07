/*
 * Routes menu and UI message ids for a location-history screen to actions on the Controller,
 * dialogs, toasts and the EventBus. handleMessage is the single dispatcher: it reads the selected
 * entry and then switches on the id. Most branches either post packets that hide, show, stop or
 * resume reporting for one entry's id, or open dialogs whose callbacks call back into this
 * handler. A search field built in the constructor feeds phone-number entry through onItemChanged,
 * and the privacy setting decides whether enable or disable requests are sent.
 */
package app.handlers;

import app.locationhistory.ModeCallback;
import app.core.AppContext;
import app.input.ItemListener;
import app.input.MenuItem2;
import java.util.Vector;

import callbacks.MapCallbacks;
import app.location.Controller;
import app.mapview.ToastPresenter;
import app.net.EventBus;
import app.platform.Timestamp;
import app.sensors.LocationSource;
import app.shell.EntryId;
import app.shell.Shell;
import app.strings.Place;
import app.model.StateManager;
import app.strings.ResourceStrings;
import html.TextUtil;
import app.ui.BytesResult;
import app.ui.MainView;
import app.ui.UiFlags;
import app.ui4.SettingsKeys;
import app.widgets.SearchField;

public class LocationHistoryHandler implements ItemListener {
    /**
     * Shared static menu item that identifies changes coming from this handler's search field in
     * onItemChanged.
     */
    private static final MenuItem2 flagKey = MenuItem2.create(ResourceStrings.getString(584), 4, 5);
    final MapCallbacks api;
    final ToastPresenter ui;
    private final LocationSource network;
    private final Shell prefs;
    final Controller account;
    final PeriodicRequestScheduler poller;
    private final HistoryReporter pendingQueue;
    final MainView dialogs;
    private final TermsManager menu;
    private final SearchField cache;
    private MessageListener pending;

    public LocationHistoryHandler(MapCallbacks session, ToastPresenter ui, LocationSource network, Shell prefs, Controller controller, PeriodicRequestScheduler poller, HistoryReporter pendingQueue, MainView dialogs, TermsManager menu) {
        this.api = session;
        this.ui = ui;
        this.network = network;
        this.prefs = prefs;
        this.account = controller;
        this.poller = poller;
        this.pendingQueue = pendingQueue;
        this.dialogs = dialogs;
        this.menu = menu;
        // The field is created with this handler as its listener, so its item changes arrive in
        // onItemChanged.
        this.cache = AppContext.getInstance().getItemFactory().createItem(this, "", flagKey, SettingsKeys.setting01);
    }

    private void onClearStart() {
        this.prefs.showView(326);
        this.account.startClear();
    }

    private void showEnableDialog(ModeCallback container) {
        // The current mode is captured before the controller is reset, and LocationWriteCallback
        // restores it after a place is written.
        byte flags = this.account.getMode();
        this.account.hideMenu();
        this.account.clearSelection();
        this.account.closePopup();
        this.account.stopUpdates();
        int dialogFlags = UiFlags.defaultFlags();
        // bit 8 only where the screen supports it; bit 4 always off
        if (!this.dialogs.hasKeyboard()) {
            // For example, default flags of 15 become 7 without a keyboard, then 3 after the -5
            // mask in the call below.
            dialogFlags &= -9;
        }
        this.dialogs.showInputDialog(ResourceStrings.getString(120), dialogFlags & -5, true, ResourceStrings.getString(120), new LocationWriteCallback(this.account, flags, this.pendingQueue, this.network, container), ResourceStrings.getString(184), ResourceStrings.getString(184), ResourceStrings.getString(621), ResourceStrings.getString(619), "typed Location history", ResourceStrings.getString(694), ResourceStrings.getString(932), (byte) 10);
    }

    private void openMenu(HistoryEntry entry) {
        // Mode 2 logs the list as the source and any other mode logs the map; the mode is then set
        // to 1.
        if (this.account.getMode() == 2) {
            ReportEvents.logMenuFromList();
        } else {
            ReportEvents.logMenuFromMap();
        }
        this.account.showEntryMenu();
        this.account.setMode((byte) 1);
    }

    /**
     * Exactly one of the two id sets holds the entry id: visible=true fills the second packet
     * argument and false fills the first. The entry's added state is then set to the opposite of
     * visible.
     */
    private void setVisibility(HistoryEntry entry, boolean visible) {
        Timestamp unhidden = null;
        Timestamp hidden = null;
        if (visible) {
            unhidden = new Timestamp();
            unhidden.add(entry.getId().longValue());
        } else {
            hidden = new Timestamp();
            hidden.add(entry.getId().longValue());
        }
        EventBus.getInstance().post(new ItemListPacket(hidden, unhidden, this.api));
        entry.setAdded(!visible);
        this.account.refreshEntries();
    }

    private void onLocationResult(BytesResult result) {
        this.ui.showToast(ResourceStrings.getString(53));
        // A null or empty result only shows the toast; the image is saved only when there is data
        // and an own entry exists.
        if (result != null && result.data.length > 0) {
            HistoryEntry entry = this.account.getEntries().getOwnEntry();
            if (entry != null) {
                EmptyResultCallback cb = new EmptyResultCallback(this);
                this.account.getPhotoStore().save(new EntryId(entry.getId()), AppContext.getInstance().getImageFactory().createImage(result.data, 0, result.data.length), "", cb);
            }
        }
    }

    private void onPhoneEntered(String phone) {
        ReportEvents.logPhoneEntered();
        Long num = null;
        try {
            // A non-numeric string leaves num null, which later shows an error toast instead of
            // sending a request.
            num = new Long(Long.parseLong(phone));
        } catch (NumberFormatException e) {
        }
        String deviceName = this.account.getEntries().getOwnEntry().getPhoneNumber();
        // The own entry's number gets a leading plus if it lacks one; for example, 123 becomes
        // +123.
        if (!deviceName.startsWith("+")) {
            deviceName = "+" + deviceName;
        }
        if (num != null) {
            EventBus.getInstance().post(new PhoneNumberRequest(deviceName, num, null, null, this.api, new AvCallbackAdapter(this)));
        } else {
            this.ui.showToast(ResourceStrings.getString(275));
        }
    }

    private void loadDevices() {
        Vector devices = this.account.getEntries().toVector();
        // The same Vector goes to the list dialog and to the deletion handler, so both see the
        // same indices.
        this.dialogs.showList(devices, new DeviceDeletionHandler(this, devices));
    }

    private void checkReporting(ModeCallback container) {
        // Setting 2 skips the request and reports code 2 to the container directly; any other
        // value asks the queue to enable.
        if (!LocationReportingPrivacy.isSettingSecond()) {
            this.pendingQueue.requestEnable(true, container);
        } else {
            container.onReload(2);
        }
    }

    private void deleteEntry(HistoryEntry entry) {
        this.account.selectEntry(entry);
        this.account.focusSelection();
    }

    private void toggleEntry(HistoryEntry entry, boolean enabled) {
        // An entry not yet added is first posted and marked added, so stopping or resuming always
        // applies to a listed entry.
        if (!entry.isAdded()) {
            Timestamp unhidden = new Timestamp();
            unhidden.add(entry.getId().longValue());
            EventBus.getInstance().post(new ItemListPacket(unhidden, null, this.api));
            entry.setAdded(true);
        }
        Timestamp stopped = null;
        Timestamp resumed = null;
        if (enabled) {
            resumed = new Timestamp();
            resumed.add(entry.getId().longValue());
        } else {
            stopped = new Timestamp();
            stopped.add(entry.getId().longValue());
        }
        // Only the resumed or the stopped set is non-null, matching the enabled flag, and the
        // entry's local reporting state is updated to match.
        EventBus.getInstance().post(new LocationSettingsPacket(null, null, null, null, null, null, resumed, stopped, this.api));
        entry.setReporting(enabled);
        this.account.refreshEntries();
    }

    private void showHistory() {
        ReportEvents.logClearDialog();
        this.dialogs.openHistory(new ClearCallback(this));
    }

    private void checkReportingOff(ModeCallback container) {
        // Setting 0 reports code 2 to the container; any other value requests disabling.
        if (!LocationReportingPrivacy.isSettingOff()) {
            this.pendingQueue.requestDisable(true, container);
        } else {
            container.onReload(2);
        }
    }

    private void confirmDelete(HistoryEntry entry) {
        ReportEvents.logDeleteDialog();
        String message = TextUtil.format(ResourceStrings.getString(337), entry.getName());
        String title = ResourceStrings.getString(336);
        this.dialogs.showConfirmation(message, title, null, null, true, new ItemDismissCallback(this, entry));
    }

    private void enableReporting() {
        ReportEvents.logEnableDialog();
        // The controller is marked busy before the number menu opens.
        this.account.setBusy(true);
        this.dialogs.showMenu(96, new NumberEntryListener(this));
    }

    final void markDeleted(HistoryEntry entry) {
        // Posts the entry id as deleted; finishDelete then clears the entry locally and switches
        // to mode 3.
        Timestamp deleted = new Timestamp();
        deleted.add(entry.getId().longValue());
        EventBus.getInstance().post(new LocationSettingsPacket(null, null, null, null, deleted, null, null, null, this.api));
        finishDelete(entry);
    }

    private void showSettings() {
        ReportEvents.logSettingsDialog();
        this.dialogs.openSettings(new FocusListenerImpl(this));
    }

    private void finishDelete(HistoryEntry entry) {
        // Position -1 and clear() detach the entry before the list is refreshed.
        entry.setPosition(-1);
        entry.clear();
        this.account.refreshEntries();
        this.account.setMode((byte) 3);
    }

    @Override
    public void onItemChanged(MenuItem2 item, Object result) {
        // Only changes from this handler's own field are handled. The field text is stored through
        // message 314, then the stored text is parsed as a phone number.
        if (item.equals(flagKey)) {
            handleMessage(314, -1, this.cache.getText());
            onPhoneEntered(this.prefs.getText());
        }
    }

    public boolean handleMessage(int id, int type, Object data) {
        // The selection is read before the switch, so branches that use entry act on whatever is
        // selected, which may be null.
        HistoryEntry entry = this.account.getSelectedEntry();
        switch (id) {
            case 1:
                openMenu(entry);
                return true;
            case 2:
                return true;
            case 300:
                loadDevices();
                return true;
            case 301:
                showSettings();
                return true;
            case 302:
                ReportEvents.logEntrySelected();
                // Here type is the list index of the chosen entry; it is also stored as the
                // selection key, along with the entry's id.
                HistoryEntry vis = this.account.getEntries().get(type);
                deleteEntry(vis);
                this.prefs.setValue(Controller.SELECTION_KEY, type);
                this.prefs.setSelectedId(vis.getId().longValue());
                return true;
            case 303:
                this.ui.showToast(ResourceStrings.getString(300));
                checkReportingOff(new SettingsCallback(this.ui));
                return true;
            case 304:
                this.ui.showToast(ResourceStrings.getString(300));
                checkReporting(new SettingsCallback(this.ui));
                return true;
            case 305:
                showEnableDialog(new SettingsCallback(this.ui));
                return true;
            case 306:
                this.account.goBack();
                return true;
            case 307:
                ReportEvents.logSignIn();
                this.account.closePopup();
                StateManager.getInstance().requestSignIn(this.menu);
                return true;
            case 308:
                toggleEntry(entry, false);
                return true;
            case 309:
                toggleEntry(entry, true);
                return true;
            case 310:
                setVisibility(entry, true);
                return true;
            case 311:
                setVisibility(entry, false);
                return true;
            case 312:
                showHistory();
                return true;
            case 313:
                this.cache.setText("");
                this.cache.activate();
                // Cases 313, 314, 327 and 328 break rather than return, so they return false after
                // acting.
                break;
            case 314:
                this.prefs.setText((String) data);
                break;
            case 315:
                enableReporting();
                return true;
            case 316:
                onLocationResult((BytesResult) data);
                return true;
            case 317:
                confirmDelete(entry);
                return true;
            case 318:
                this.account.goBack();
                return true;
            case 319:
                ReportEvents.logBackToMap();
                this.account.setMode((byte) 3);
                return true;
            case 320:
                this.ui.showToast(ResourceStrings.getString(334));
                this.poller.requestLocation(null);
                return true;
            case 323:
                // Registers a listener for entry updates and sends it the current entries at once;
                // 324 removes it and 329 resends.
                this.pending = (MessageListener) data;
                if (this.pending != null) {
                    this.pending.update(this.account.getEntries());
                }
                return true;
            case 324:
                this.pending = null;
                return true;
            case 325:
                this.prefs.scrollTo(type);
                return true;
            case 326:
                onClearStart();
                return true;
            case 327:
                ReportEvents.logContact();
                this.ui.getMessenger().send(entry.getAddress());
                break;
            case 328:
                ReportEvents.logShare();
                this.ui.getMessenger().compose(new String[]{entry.getAddress()}, null, null);
                break;
            case 329:
                if (this.pending != null) {
                    this.pending.update(this.account.getEntries());
                }
                return true;
            case 333:
            case 334:
                boolean enabled;
                Shell shell = this.prefs;
                // 333 turns the toggle on and 334 turns it off.
                if (id == 333) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                shell.setToggle(enabled);
                return true;
            case 410:
                this.prefs.showView(-1);
                return true;
            case 603:
                ReportEvents.logShowOnMap();
                this.account.setMode((byte) 1);
                // The place is shown only when the selected entry exists and has a location; the
                // mode changes to 1 either way.
                if (entry != null && entry.hasLocation()) {
                    this.ui.showPlace(null, Place.fromEntry(entry), this.ui.getMapView());
                }
                return true;
        }
        // Unknown ids, and the cases that break, return false.
        return false;
    }
}
