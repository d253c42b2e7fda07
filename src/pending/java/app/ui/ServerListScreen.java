/*
 * Lists servers in two sections from a ServerListRequest and caches the result for 15 minutes.
 * activate either posts a new request behind a progress indicator and closes the screen, or
 * renders the cached lists. setData, the listener callback, stores both arrays with a timestamp
 * and shows the screen again, so the next activation takes the render branch. Choosing a row
 * closes the screen and shows that server's info through the ConfigProvider, and onError reports a
 * failed load with an alert.
 */
package app.ui;

import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.mapview.ItemKey;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.StyleConstants;
import app.strings.ConfigProvider;
import app.strings.ResourceStrings;
import app.strings.StatusListener;
import app.dialog.DialogModel;
import input.UpdateException;
import app.net.EventBus;
import servers.ServerEntry;
import servers.ServerListListener;
import servers.ServerListRequest;
import html.TextUtil;

import java.util.Vector;

public class ServerListScreen extends BaseScreen implements ServerListListener, StatusListener {
    private final ConfigProvider session;
    /**
     * Second section, whose rows send command 1008.
     */
    private ServerEntry[] extraItems;
    /**
     * The request in flight; onError reads which list it was, and both setData and onError clear
     * it.
     */
    private ServerListRequest loader;
    /**
     * Clock time of the last setData; clearData resets it to 0.
     */
    private long loadTime;

    private ServerEntry[] items;
    /**
     * Returned by the input handlers; isFinished is true at 1 or 2.
     */
    private int step;

    public ServerListScreen(ScreenContext s, ConfigProvider session) {
        super(s);

        items = null;
        extraItems = null;
        loadTime = 0L;

        step = 3;
        this.session = session;
    }

    /**
     * Cancels the controller's current action, then passes the info text, fixed display arguments
     * and a title formatted from string 504 with the server name to session.show.
     */
    private void showError(String message, String name) {
        if (navigator != null && navigator.getController() != null) {
            navigator.getController().cancel();
        }

        session.show(
                        message,
                        9,
                        3,
                        -1,
                        null,
                        "100",
                        null,
                        0,
                        TextUtil.format(ResourceStrings.getString(504),
                                        name), null, false);
    }

    /**
     * An empty array adds nothing, not even its header. Each row's index is its array position, so
     * handleCommand can index back into the same array.
     */
    private void addSection(Vector model, ServerEntry[] servers, String label, int cmd) {
        if (servers.length > 0) {
            model.addElement(new MenuItemBuilder().setLabel(ItemKey.create(label, StyleConstants.SECTION))
                            .setFlags(2).build());

            for (int index = 0; index < servers.length; index++) {
                Vector keys = new Vector();

                keys.addElement(ItemKey.createBold(servers[index].getName(), StyleConstants.PRIMARY));

                if (!TextUtil.isEmpty(servers[index].getDescription())) {
                    keys.addElement(ItemKey.createBold(
                                    servers[index].getDescription(),
                                    StyleConstants.DETAIL));
                }

                model.addElement(new MenuItemBuilder().setLabel(keys).setCommand(cmd).setIndex(index)
                                .build());
            }
        }
    }

    private DialogModel buildEmptyModel() {
        String nameObj = ResourceStrings.getString(548);
        Vector model = collectRows();
        return new DialogModel(2, nameObj, null, model, null, null);
    }

    /**
     * Stays empty unless the screen is active and both arrays are loaded; when both arrays are
     * empty, a single text row (549) is added.
     */
    private Vector collectRows() {
        Vector model = new Vector();
        if (isActive() && items != null && extraItems != null) {
            addSection(model, items, ResourceStrings.getString(545),
                            1007);
            addSection(model, extraItems, ResourceStrings.getString(546),
                            1008);

            if (model.size() == 0) {
                model.addElement(new MenuItemBuilder().setLabel(ItemKey.create(
                                ResourceStrings.getString(549),
                                StyleConstants.DETAIL)).build());
            }
        }
        return model;
    }

    /**
     * The first call creates the dialog; later calls replace the items in its existing model,
     * ignoring UpdateException.
     */
    private void refreshView() {

        if (dialog == null) {
            dialog = ComponentFactory.getInstance().createDialog(buildEmptyModel(), this);
            dialog.setSelectedIndex(-1);
        }
        else {
            DialogModel model = (DialogModel) dialog.getConfig();
            try {
                model.setItems(collectRows());
            }
            catch (UpdateException e) {
                // ignore
            }
        }
    }

    /**
     * Chooses message 551 when the failed request was the default list, or 547 otherwise, which
     * needs loader to still be set when this runs.
     */
    @Override
    public void onError() {
        if (navigator != null) {
            navigator.hideProgress();
        }
        String title = ResourceStrings
                        .getString(loader.isDefaultList() ? 551
                                        : 547);
        loader = null;
        session.showAlert(title);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public int handleKey(KeyPress event) {
        if (event.getDisplayIndex() == 8) {
            onBack();
        }
        else {
            if (dialog != null) {
                dialog.handleKey(event);
            }
        }

        return step;
    }

    @Override
    public int handlePointer(MotionSample event) {
        if (dialog != null) {
            dialog.handlePointer(event);
        }

        return step;
    }

    @Override
    protected void activate() {
        AppContext plat = AppContext.getInstance();
        step = 3;

        // For example, a list loaded 16 minutes earlier has an age of 960000 ms, which is over
        // 900000, so it reloads.
        long age = plat.getClock().currentTime() - loadTime;
        // reload the list when it is missing or older than 15 minutes
        if (items == null || extraItems == null || age > (15 * 60000L)) {
            loader = new ServerListRequest();
            loader.setListener(this);

            if (navigator != null) {
                navigator.showProgress(ResourceStrings.getString(501), loader,
                                new NavCommand(11), 0L);
            }

            EventBus.getInstance().post(loader);
            // The screen closes while loading and comes back through show in setData.
            close();
        }
        else {
            refreshView();
        }
    }

    @Override
    public void setData(ServerEntry[] servers, ServerEntry[] extras) {
        if (navigator != null) {
            navigator.hideProgress();
        }

        loader = null;
        items = servers;
        extraItems = extras;
        loadTime = AppContext.getInstance().getClock().currentTime();
        show();
    }

    @Override
    public void onResume() {

    }

    /**
     * ty is the row index within its section as set by addSection, so 1007 indexes items and 1008
     * indexes extraItems.
     */
    @Override
    public boolean handleCommand(int cmd, int ty, Object data) {
        switch (cmd) {
            case 1007: {
                close();
                showError(items[ty].getInfo(), items[ty].getName());
                step = 3;
                return true;
            }

            case 1008: {
                close();
                showError(extraItems[ty].getInfo(), extraItems[ty].getName());
                step = 3;
                return true;
            }

            default: {
                step = 3;
                return false;
            }
        }
    }

    @Override
    public MenuItem2 getLeftItem() {
        return MenuItems.menuEntry07;
    }

    /**
     * Forwards key 16 to the navigator and marks the screen finished.
     */
    @Override
    public void onBack() {
        navigator.sendKey(16, (KeyPress) null);
        step = 1;
    }

    @Override
    public boolean isFinished() {
        return step == 1 || step == 2;
    }

    /**
     * Dropping the cache forces the next activate to reload the lists.
     */
    @Override
    public void clearData() {
        items = null;
        extraItems = null;
        loadTime = 0L;
    }

}
