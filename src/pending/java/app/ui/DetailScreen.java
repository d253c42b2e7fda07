/*
 * Shows the entries of a HistoryStore index as a dialog list and rebuilds the list when the index
 * reports a change or the store's sync status flips. attach must run before activation, because
 * activate and every row builder dereference the store. activate registers this screen as a
 * listener, starts a sync or a sign-in, and builds the dialog. update then polls the dirty flag on
 * each cycle. Picking a row either hands the parsed address to a result listener or selects the
 * matching item in a map layer, and isFinished turns true once step reaches 1.
 */
package app.ui;

import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.browser.layer.Layer;
import app.browser.layer.LayerManager;
import app.mapview.ItemKey;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.StyleConstants;
import app.strings.AccountState;
import app.strings.AddressInfo;
import app.strings.ConfigProvider;
import app.strings.DeviceCapabilities;
import app.strings.Place;
import app.strings.ResourceStrings;
import app.strings.StatusListener;
import app.strings.StorageIterator;
import app.dialog.DialogModel;
import history.HistoryEntry;
import history.HistoryItem;
import history.HistoryListener;
import history.HistoryStore;
import input.UpdateException;
import html.TextUtil;

import java.util.Vector;

public class DetailScreen extends BaseScreen implements StatusListener, HistoryListener
{
    /**
     * When set, row selection reports a Place to this listener instead of driving the layer view;
     * deactivate clears it.
     */
    private ResultListener2 listener;

    /**
     * Right soft-key item: menuEntry03 when buildRows produced at least one row, otherwise null.
     */
    private MenuItem2 state;

    private LayerManager view;

    private HistoryStore store;

    /**
     * Sync status captured at the last refresh; update compares it with the current status to
     * detect a change.
     */
    private boolean listening;

    /**
     * Set by onEntryChanged or by a sync-status flip, and cleared by refreshModel.
     */
    private boolean dirty;

    /**
     * Returned by handleKey and handlePointer; a value of 1 makes isFinished true.
     */
    private int step;

    /**
     * Result code exposed by getSelection: 0 after activate, 1 after a row is reported to the
     * listener, 2 after back while a listener is set.
     */
    private int selection;

    private DialogModel model;

    private final ConfigProvider session;

    protected DetailScreen(ScreenContext context, ConfigProvider prefs) {
        super(context);

        selection = 0;
        step = 3;
        session = prefs;
    }

    /**
     * Builds the label keys for one row: the bold title as a heading, plus a secondary line built
     * from the street and city parsed from field 1 of the entry data. Without an entry or its
     * data, only the title is shown. For example, title "Home", street "Main St" and city "Home"
     * give "Main St, Home", because the city is kept whenever a street is present.
     */
    private Vector buildRow(HistoryItem history) {
        Vector model = new Vector();
        HistoryEntry entry = store.getIndex().getEntry(history.getKey());

        if (entry == null || entry.getData() == null) {
            model.addElement(ItemKey.createBold(history.getTitle(), StyleConstants.HEADING));
            return model;
        }

        AddressInfo local = AddressInfo
                        .parse(entry.getData().getField(1));
        String obj = history.getTitle();
        model.addElement(ItemKey.createBold(obj, StyleConstants.HEADING));

        StringBuffer label = new StringBuffer();
        String street = local.getStreet();

        if (!obj.equals(street) && !TextUtil.isEmpty(street)) {
            label.append(street);
        }

        String city = local.getCity();

        // The city is dropped only when it is empty, or when it repeats the title and there is no
        // street.
        if (!TextUtil.isEmpty(city) && (!obj.equals(city) || !TextUtil.isEmpty(street))) {
            if (label.length() != 0) {
                label.append(", ");
            }

            label.append(city);
        }

        if (label.length() != 0) {
            model.addElement(ItemKey.createBold(label.toString(), StyleConstants.SECONDARY));
        }

        return model;
    }

    /**
     * n indexes the same key list that buildRows passes to setIndex, so hidden entries still
     * occupy their slots; an out-of-range n is ignored.
     */
    private void selectRow(int n)
    {
        HistoryEntry entry;
        AddressInfo data;
        Vector history = store.getIndex().getKeys();

        if (n >= history.size() || n < 0) {
            return;
        }

        String name = (String) history.elementAt(n);

        if (listener != null)
        {
            entry = store.getIndex().getEntry(name);

            if (entry != null && entry.getData() != null)
            {
                data = AddressInfo.parse(entry.getData().getField(1));
                // The result is the parsed address with 0L and null. selection becomes 1 even when
                // the entry had no data and nothing was reported.
                listener.onResult(Place.fromAddress(data), new Long(0L), null);
            }

            selection = 1;
        }
        else
        {
            // Without a listener, the active layer is used, or a new one is created. The key is
            // looked up in the layer's storage, and only a match (not -1) selects, activates and
            // shows the layer, then runs NavCommand 13 and logs the event.
            Layer layer = null;
            if ((layer = view.getActiveLayer()) == null) {
                layer = view.createLayer(true);
            }

            StorageIterator i = (StorageIterator) layer.getStorage();
            int handle = i.indexOf(name);

            if (handle != -1)
            {
                layer.select(handle);
                view.setActiveLayer(layer);
                layer.show();
                layer.setMode((byte) 2);
                navigator.getController().execute(new NavCommand(13, null));
                store.logEvent("s", name);
            }
        }
    }

    /**
     * The first call creates the dialog from a full model with no row selected. Later calls swap
     * the rows inside the existing model and refresh it, ignoring UpdateException. Afterwards
     * dirty is cleared and the sync status is snapshotted, so update stays quiet until something
     * changes again.
     */
    private void refreshModel() {
        if (dialog == null)
        {
            model = buildModelWithRows();
            dialog = ComponentFactory.getInstance().createDialog(model, this);
            dialog.setSelectedIndex(-1);
        }
        else
        {
            if (model != null)
            {
                try
                {
                    model.setItems(buildRows());
                    dialog.refresh();
                }
                catch (UpdateException ex)
                {
                }
            }
        }

        dirty = false;
        listening = store.isSyncing();
    }

    /**
     * n counts the leading sign-in row, so the check below can tell whether any history row
     * followed it. Each history row stores its position in the key list as its index, for
     * selectRow.
     */
    private Vector buildRows() {
        int n = 0;

        Vector model = new Vector();

        if (!AccountState.getInstance().isSignedIn()) {
            MenuItemBuilder layout = new MenuItemBuilder();
            layout.setLabel(ItemKey.create(ResourceStrings.getString(756), StyleConstants.HEADING)).setCommand(1404);
            model.addElement(layout.build());
            // add a row!
            n++;
        }

        Vector history = store.getIndex().getKeys();

        for (int index = 0; index < history.size(); index++) {
            HistoryItem entry = store.getIndex().getItem(
                            (String) history.elementAt(index));

            if (entry == null || !entry.isVisible()) {
                continue;
            }

            MenuItemBuilder layout = new MenuItemBuilder();
            layout.setLabel(buildRow(entry)).setIndex(index).setCommand(1403);
            model.addElement(layout.build());
        }

        // This is evaluated before the placeholder message is added, so the message alone does not
        // enable the right item; the sign-in row does count.
        state = model.size() > 0 ? MenuItems.menuEntry03 : null;

        // For example, when the user is signed out and has no visible entries, size 1 equals n 1,
        // and a message is appended: string 764 while syncing, otherwise 749, with one bold key
        // per newline-separated line.
        if (model.size() == n) {
            String s = (store.isSyncing()) ? ResourceStrings.getString(764)
                            : ResourceStrings.getString(749);
            String[] tokens = TextUtil.split(s, "\n");

            Vector text = new Vector();
            for (int index = 0; index < tokens.length; index++) {
                text.addElement(ItemKey.createBold(
                                tokens[index], StyleConstants.MESSAGE));
            }

            model.addElement(new MenuItemBuilder().setLabel(text)
                            .setFlags(20).build());
        }

        return model;
    }

    private DialogModel buildModelWithRows() {
        String name = ResourceStrings.getString(744);
        Vector model = buildRows();
        return new DialogModel(0, name, null, model, null, getStates());
    }

    /**
     * onStart, onStop and clearData share this method, which rebuilds only while this screen is
     * the navigator's current screen.
     */
    private void refreshIfActive() {
        if (navigator.getCurrentScreen() == this) {
            refreshModel();
        }
    }

    @Override
    public void onStart() {
        refreshIfActive();
    }

    @Override
    public void onStop() {
        refreshIfActive();
    }

    @Override
    public void onPause() {
    }

    /**
     * menuEntry27, the only state returned by getStates, triggers a sync; every item returns 4.
     */
    @Override
    public int handleMenuItem(MenuItem2 item) {
        if (MenuItems.menuEntry27.equals(item)) {
            store.sync();
        }

        return 4;
    }

    @Override
    public int handleKey(KeyPress event)
    {
        // Display index 8 is handled as back.
        if (event.getDisplayIndex() == 8)
        {
            onBack();
        }
        else if (dialog == null)
        {
        }
        else
        {
            dialog.handleKey(event);
        }

        return step;
    }

    @Override
    public int handlePointer(MotionSample event)
    {
        if (dialog != null)
        {
            dialog.handlePointer(event);
        }

        return step;
    }

    /**
     * Resets the per-showing fields and registers for index changes and store callbacks. It then
     * syncs when signed in, or starts a sign-in when the device supports one, before building the
     * list.
     */
    @Override
    protected void activate() {
        step = 3;
        selection = 0;
        dirty = false;
        store.getIndex().addListener(this);
        store.setListener(this);

        if (AccountState.getInstance().isSignedIn()) {
            store.sync();
        }
        else if (DeviceCapabilities.getInstance().isSignInAvailable()) {
            AccountState.getInstance().signIn();
        }

        refreshModel();
    }

    public void setListener(ResultListener2 listener) {
        this.listener = listener;
    }

    public void attach(HistoryStore store, LayerManager view) {
        this.store = store;
        this.view = view;
        show();
    }

    /**
     * 1403 comes from history rows, where i is the key index, and finishing the screen follows the
     * selection. 1404 comes from the sign-in row. 1402 requests a sync.
     */
    @Override
    public boolean handleCommand(int cmd, int i, Object data) {
        switch (cmd) {
            case 1403: {
                selectRow(i);
                step = 1;
                return true;
            }

            case 1404: {
                store.signIn();
                return true;
            }

            case 1402: {
                store.sync();
                step = 3;
                return true;
            }

            default:
                return false;
        }
    }

    /**
     * Runs on each cycle: it rebuilds and returns true when the list is marked dirty or the sync
     * status differs from the snapshot; otherwise it defers to the base class.
     */
    @Override
    public boolean update(boolean backPressed)
    {
        if (listening != store.isSyncing()) {
            dirty = true;
        }

        if (dirty)
        {
            refreshModel();
            return true;
        }

        return super.update(backPressed);
    }

    /**
     * Only marks the list dirty; the rebuild is deferred to the next update.
     */
    @Override
    public void onEntryChanged(String title) {
        dirty = true;
    }

    /**
     * Dropping the listener means a later showing uses the layer path unless setListener is called
     * again.
     */
    @Override
    public void deactivate() {
        listener = null;
        store.getIndex().removeListener(this);
        super.deactivate();
    }

    @Override
    public void clearData() {
        refreshIfActive();
    }

    @Override
    public MenuItem2 getLeftItem() {
        return MenuItems.menuEntry01;
    }

    @Override
    public MenuItem2 getRightItem() {
        return state;
    }

    /**
     * Back finishes the screen; selection becomes 2 only when a result listener is waiting.
     */
    @Override
    public void onBack() {
        if (listener != null) {
            selection = 2;
        }

        step = 1;
    }

    @Override
    public void onResume() {
    }

    public int getSelection() {
        return selection;
    }

    @Override
    public MenuItem2[] getStates() {
        return new MenuItem2[] { MenuItems.menuEntry27 };
    }

    @Override
    public boolean isFinished() {
        return step == 1;
    }

}
