/*
 * Presents the category catalog as a layer menu. A path of keys starting at "__LAYERS" selects the
 * current group, and its items become rows. A row either enters a sub-group, by pushing that
 * group's key, or acts on a layer. Acting on a layer can pass it to host3.openProvider, show a
 * notice for labelled layers, or close layers from the optional root header row; each of these
 * sets state 1. Lifecycle calls are relayed to the controller's menu screen. A sign-in prompt sets
 * a flag that the next onStart or onStop consumes.
 */
package app.ui3;

import logging.Logger;
import app.catalog.CategoryCatalog;
import app.catalog.CategoryGroup;
import app.catalog.CategoryItem;
import app.layers.LayerModel;
import app.dialog.DialogModel;
import app.text.Image;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.browser2.LayerManager;
import app.model.Capabilities;
import app.model.LifecycleListener;
import app.model.NavSettings;
import app.model.StateListener;
import app.model.StringTable;
import callbacks.MapCallbacks;
import html.TextUtil;
import app.ui4.Glyphs;
import app.ui4.NamedKey;
import app.ui4.ComponentBuilder;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;
import app.factory.ComponentFactory;

import java.util.Vector;

public class LayerMenuScreen extends BaseNavState implements LifecycleListener, StateListener {
    public static final char ICON_FOLDER;
    public static final char ICON_ITEM;
    /**
     * Keys of the groups entered, root first. start4 seeds "__LAYERS" and onDone never pops the
     * last key, so currentKey and isAtRoot can rely on at least one element.
     */
    private Vector layerPath;
    /**
     * Row index of the close-layers header, or -1 when it is absent. buildMenuModel resets it
     * before addHeaderItem may set 0, so it always describes the most recently built dialog.
     */
    private int pendingId;
    /**
     * Manager supplied by setListener; onResume calls removeClosableLayers(0) on it.
     */
    private LayerManager listener;
    /**
     * Set by promptSignIn when the message is shown. The next onStart or onStop clears it, so
     * pauseMain runs once per message.
     */
    private boolean pendingReload = false;
    /**
     * Value returned from the handlers: 1 or 2 finish the screen, and 3 keeps it running.
     */
    private int state = 3;
    private final app.model.MainController host3;

    public LayerMenuScreen(MainController mainController, MapCallbacks callbacks, app.model.MainController navigator) {
        super(mainController, callbacks);
        this.host3 = navigator;
    }

    /**
     * Root title is string 536; deeper levels use the name of the catalog item for the current
     * key.
     */
    private String currentTitle() {
        return this.isAtRoot() ? StringTable.getString(536) : CategoryCatalog.getInstance().getItem(this.currentKey()).getName();
    }

    /**
     * Maps a row's action data back to a catalog key by indexing the current group's items.
     */
    private String itemName(int index) {
        return CategoryCatalog.getInstance().getGroup(this.currentKey()).getItems()[index];
    }

    /**
     * Runs a search through host3 with the given label, and string 502 is formatted with the layer
     * name.
     */
    private void showNotice(String label, String name) {
        this.host3.search(label, 9, 3, -1, null, "100", null, 5, TextUtil.format(StringTable.getString(502), name), null, false);
    }

    /**
     * Skipped items (groups with an empty layer name or not visible) still advance i, so each
     * row's action data stays the item's position in the group array. For example, keys [a, b, c]
     * with b hidden give rows with data 0 and 2.
     */
    private void addLayerItems(Vector rows) {
        CategoryCatalog catalog = CategoryCatalog.getInstance();
        CategoryGroup group = catalog.getGroup(this.currentKey());
        String[] keys;
        if (group != null) {
            keys = group.getItems();
        } else {
            keys = new String[0];
        }

        for(int i = 0; i < keys.length; ++i) {
            CategoryItem item = catalog.getItem(keys[i]);
            Image icon;
            if (item.isGroup()) {
                LayerModel layer = item.getLayer();
                if (TextUtil.isEmpty(layer.getName()) || !item.isVisible()) {
                    continue;
                }

                icon = layer.getImage(layer.getIconKey());
                if (icon == null) {
                    // When the layer has no image, the fallback glyph is ICON_ITEM for an empty
                    // label and ICON_FOLDER otherwise.
                    icon = this.resources.getIconSet().getGlyphImage(TextUtil.isEmpty(item.getLabel()) ? ICON_ITEM : ICON_FOLDER);
                }

                // A layer host3 already holds shows as TOGGLE with action -1. Otherwise the row is
                // TEXT, with action 1005 when the item has no label and 1015 when it has one.
                boolean addable = !this.host3.hasKey(layer.getKey());
                rows.addElement((new ComponentBuilder()).setItems(NamedKey.create(layer.getName(), addable ? TypeTag.TEXT : TypeTag.TOGGLE)).setLeftEdge(icon).setLayoutMode(4).setActionId(addable ? (TextUtil.isEmpty(item.getLabel()) ? 1005 : 1015) : -1).setActionData(i).build());
            } else {
                // Non-group items become navigation rows: a glyph from the catalog cache
                // (ICON_ITEM when missing), an arrow on the right, and action 1014.
                icon = catalog.getGlyphCache().getGlyphImage(catalog.getGlyphCache().charForKey((long)item.getIconId()));
                if (icon == null) {
                    icon = this.resources.getIconSet().getGlyphImage(ICON_ITEM);
                }

                rows.addElement((new ComponentBuilder()).setItems(NamedKey.create(item.getName(), TypeTag.TEXT)).setLeftEdge(icon).setRightEdge(this.resources.getIconSet().getGlyphImage(Glyphs.ARROW)).setLayoutMode(4).setActionId(1014).setActionData(i).build());
            }
        }

    }

    private void addHeaderItem(Vector rows) {
        // The header appears only at the root with both settings on. It is added before the layer
        // rows, which is why its index is 0.
        if (this.isAtRoot() && NavSettings.getInstance().hasLayers() && NavSettings.getInstance().isCloseLayersEnabled()) {
            this.pendingId = 0;
            rows.addElement((new ComponentBuilder()).setItems(NamedKey.create(StringTable.getString(546), TypeTag.TEXT)).setLeftEdge(this.resources.getIconSet().getGlyphImage(ICON_FOLDER)).setRightEdge(this.resources.getIconSet().getGlyphImage(Glyphs.ARROW)).setLayoutMode(4).setActionId(1006).build());
        }

    }

    /**
     * Closes any current dialog, then builds a fresh one from the top of layerPath with no row
     * selected.
     */
    private void reloadView() {
        if (this.currentScreen != null) {
            this.currentScreen.close();
        }

        this.currentScreen = ComponentFactory.getInstance().createDialog(this.buildMenuModel(), this);
        this.currentScreen.setSelectedIndex(-1);
    }

    private String currentKey() {
        return (String)this.layerPath.elementAt(this.layerPath.size() - 1);
    }

    private boolean isAtRoot() {
        return this.layerPath.size() == 1;
    }

    /**
     * pendingId is cleared to -1 first, so a level without the header never keeps the root's
     * index.
     */
    private DialogModel buildMenuModel() {
        Vector rows = new Vector();
        this.pendingId = -1;
        this.addHeaderItem(rows);
        this.addLayerItems(rows);
        return new DialogModel(2, this.currentTitle(), null, rows, null, null);
    }

    @Override
    public void onStart() {
        // Consumes the flag set in promptSignIn: main is paused and the layers are closed.
        if (this.pendingReload) {
            this.pendingReload = false;
            this.controller.pauseMain();
            this.closeLayers();
        }

    }

    /**
     * Unlike onStart, a pending flag here only pauses main and leaves the layers open; the stop is
     * always passed on to the menu screen.
     */
    @Override
    public void onStop() {
        if (this.pendingReload) {
            this.pendingReload = false;
            this.controller.pauseMain();
        }

        this.controller.getControllers().getMenuScreen().onStop();
    }

    @Override
    public void onPause() {
        this.controller.getControllers().getMenuScreen().onPause();
    }

    @Override
    public void promptSignIn() {
        // The flag is set before openState, so the next onStart or onStop can act on it.
        this.pendingReload = true;
        this.controller.openState(StringTable.getString(548), StringTable.getString(377), this, new Callback(this));
    }

    @Override
    public boolean isIdle() {
        return false;
    }

    @Override
    public int handleKeyEvent(KeyPress key) {
        if (this.currentScreen == null) {
            return this.state;
        } else if (key.getRepeatCount() == 8) {
            this.onDone();
            return this.state;
        } else if (key.getRepeatCount() == 4 && this.pendingId >= 0 && this.currentScreen.getSelectedIndex() == this.pendingId) {
            this.onResult(1006, -1, null);
            return this.state;
        } else {
            this.currentScreen.handleKeyEvent(key);
            return this.state;
        }
    }

    @Override
    public int handlePointerEvent(MotionSample sample) {
        if (this.currentScreen != null) {
            this.currentScreen.handlePointerEvent(sample);
        }

        return this.state;
    }

    @Override
    protected void start4() {
        this.state = 3;
        this.pendingId = -1;
        // Every start begins with a fresh path at the root and clears pendingId before rebuilding.
        this.layerPath = new Vector();
        this.layerPath.addElement("__LAYERS");
        this.reloadView();
    }

    @Override
    public void attach(LifecycleListener other) {
    }

    /**
     * Stores the manager that onResume uses, then calls begin().
     */
    protected void setListener(LayerManager manager) {
        this.listener = manager;
        this.begin();
    }

    @Override
    public boolean onResult(int action, int index, Object data) {
        boolean handled;
        switch(action) {
            case 1005:
                // The row index is read here as a position in the current group.
                LayerModel layer = CategoryCatalog.getInstance().getItem(this.itemName(index)).getLayer();
                Logger.log((short)67, "m", layer.getKey());
                this.host3.openProvider(layer, false);
                this.state = 1;
                handled = true;
                break;
            case 1006:
                this.closeLayers();
                this.state = 1;
                handled = true;
                break;
            case 1014:
                // Enters a sub-group: the item's key is pushed and becomes the group key for the
                // next rebuild.
                this.layerPath.addElement(this.itemName(index));
                this.state = 3;
                this.reloadView();
                handled = true;
                break;
            case 1015:
                // The item is looked up twice by the same index: once for the layer's name and
                // once for its label, which becomes the notice label.
                LayerModel noticeLayer = CategoryCatalog.getInstance().getItem(this.itemName(index)).getLayer();
                this.showNotice(CategoryCatalog.getInstance().getItem(this.itemName(index)).getLabel(), noticeLayer.getName());
                this.state = 1;
                handled = true;
                break;
            default:
                this.state = 3;
                handled = false;
        }

        return handled;
    }

    @Override
    protected void clearScreen() {
        // After the base cleanup, the catalog's busy flag is cleared.
        super.clearScreen();
        CategoryCatalog.getInstance().setBusy(false);
    }

    @Override
    public void onResume() {
        this.controller.getControllers().getMenuScreen().onResume();
        this.listener.removeClosableLayers(0);
    }

    @Override
    public MenuItem2 getDefaultMode() {
        return SettingsKeys.setting07;
    }

    @Override
    public void onDone() {
        if (this.layerPath.size() <= 1) {
            // At the root, event 15 is sent to the controller before finishing; deeper levels pop
            // one key and redraw.
            this.controller.notifyEventWithKey(15, (KeyPress)null);
            this.state = 1;
        } else {
            this.layerPath.removeElementAt(this.layerPath.size() - 1);
            this.reloadView();
            this.state = 3;
        }

    }

    @Override
    public void onDestroy() {
        this.controller.getControllers().getMenuScreen().onDestroy();
    }

    protected void closeLayers() {
        // With the capability on, the user cache is cleared at once. Otherwise CompletionTask is posted
        // to the UI queue.
        if (Capabilities.getInstance().isEnabled()) {
            this.controller.clearUserCache();
        } else {
            this.host.post(new CompletionTask(this));
        }

    }

    @Override
    public boolean isFinished() {
        return this.state == 1 || this.state == 2;
    }

    static {
        ICON_FOLDER = Glyphs.FOLDER;
        ICON_ITEM = Glyphs.ITEM;
    }
}
