/*
 * Shows a dismissable menu of map display toggles and of the map's layers, and applies the chosen
 * command. buildItems fills the dialog items and, in the same order, menuActions with one entry
 * per row, so a selected index maps to setting25 for checked or active rows and setting24 for the
 * rest. onResult applies a command to the settings object or the LayerManager and sets result,
 * where 1 finishes the menu and 3 keeps it open. Some keys go straight to onResult for the
 * selected row. setRoute must come first, since buildItems and the toolbar read the route.
 */
package app.ui3;

import app.dialog.DialogModel;
import logging.Logger;
import app.browser2.AbstractItemPanel;
import app.browser2.LayerManager;
import app.browser2.PublicUpdatesLayer;
import app.browser2.StarredLayer;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.labs.TerrainLab;
import app.model.MainController;
import app.model.NavSettings;
import app.model.StringTable;
import app.dialog.MenuModel;
import app.text.GlyphProvider;
import app.text.Image;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import java.util.Vector;

public class RouteOptionsMenu extends BaseNavState {
    private static final char ferryIcon = UiHelper.glyphAUpperE;
    private static final char avoidTollsIcon = UiHelper.glyphAUpperG;
    private static final char firstModeIcon = UiHelper.glyphAUpperJ;
    private static final char secondModeIcon = UiHelper.glyphAUpperK;
    private static final char restrictionIcon = UiHelper.glyphAUpperM;
    private static final char inactiveIcon = UiHelper.checkOffGlyph;
    public static final char checkedIcon = UiHelper.checkOnGlyph;
    public static final char selectedMarker = UiHelper.glyphAUpperH;
    private static final char placeholderIcon = UiHelper.glyphAUpperN;
    private LayerManager route;
    private GlyphProvider iconLibrary;
    /**
     * Returned by the key and pointer handlers; 1 or 2 make isFinished true, and 3 keeps the menu
     * open.
     */
    private int result = 3;
    private final MainController settings;
    /**
     * Parallel to the dialog's items: entry i is what getCurrentMode reports when row i is
     * selected. It is rebuilt with each buildItems.
     */
    private final Vector menuActions;

    public RouteOptionsMenu(app.ui3.MainController viewFactory, MainController settings) {
        super(viewFactory);
        this.settings = settings;
        this.iconLibrary = this.resources.getIconSet();
        this.menuActions = new Vector();
    }

    public void setRoute(LayerManager route) {
        // The route is stored before begin because start4 builds the menu from it.
        this.route = route;
        begin();
    }

    @Override
    protected void start4() {
        this.result = 3;
        this.currentScreen = ComponentFactory.getInstance().createDialog(buildMenu(), this);
        // Selection starts at -1, which getCurrentMode treats as out of range.
        this.currentScreen.setSelectedIndex(-1);
    }

    private Vector buildItems() {
        ComponentSpec item;
        Vector items = new Vector();
        // Cleared first so its entries line up with the new items; each item added below is paired
        // with one entry.
        this.menuActions.removeAllElements();
        if (NavSettings.getInstance().isNetworkAllowed()) {
            item = avoidTollsItem();
            items.addElement(item);
            this.menuActions.addElement(modeFor(this.settings.isTrafficShown()));
        }
        item = firstModeItem();
        items.addElement(item);
        this.menuActions.addElement(modeFor(this.settings.getMapType() == 1));
        if (TerrainLab.instance.isActive()) {
            item = secondModeItem();
            items.addElement(item);
            this.menuActions.addElement(modeFor(this.settings.getMapType() == 2));
        }
        if (NavSettings.getInstance().isRestrictionOptionEnabled()) {
            item = restrictionItem();
            items.addElement(item);
            this.menuActions.addElement(modeFor(hasRestriction()));
        }
        if (NavSettings.getInstance().isFerryOptionEnabled()) {
            item = ferryItem();
            items.addElement(item);
            this.menuActions.addElement(modeFor(this.route.isOverlayActive()));
        }
        // Active layers get the marker glyph and command 1001, and cached layers get command 1003.
        // Each carries its index in its own list as action data. The index also counts hidden
        // layers, so it stays valid for elementAt in onResult.
        Vector activeLayers = this.route.getRecentLayers();
        Vector cachedLayers = this.route.getCachedLayers();
        int i = 0;
        while (i < activeLayers.size()) {
            AbstractItemPanel layer = (AbstractItemPanel) activeLayers.elementAt(i);
            if (!isHiddenStep(layer)) {
                items.addElement(new ComponentBuilder().setItems(NamedKey.create(layer.getTitle(), TypeTag.TEXT)).setLayoutMode(4).setLeftEdge(layer.getBackground()).setRightEdge(this.iconLibrary.getGlyphImage(selectedMarker)).setActionId(1001).setActionData(i).build());
                this.menuActions.addElement(SettingsKeys.setting25);
            }
            i++;
        }
        i = 0;
        while (i < cachedLayers.size()) {
            AbstractItemPanel cached = (AbstractItemPanel) cachedLayers.elementAt(i);
            if (!isHiddenStep(cached)) {
                items.addElement(new ComponentBuilder().setItems(NamedKey.create(cached.getTitle(), TypeTag.TEXT)).setLayoutMode(4).setLeftEdge(cached.getBackground()).setActionId(1003).setActionData(i).build());
                this.menuActions.addElement(SettingsKeys.setting24);
            }
            i++;
        }
        return items;
    }

    protected DialogModel buildMenu() {
        DialogModel menu = new DialogModel(13, StringTable.getString(478), null, buildItems(), null, null, createToolbar(), null, null);
        // Set after construction, since the constructor takes no such argument.
        menu.dismissable = true;
        return menu;
    }

    private boolean isHiddenStep(AbstractItemPanel layer) {
        // Layers with view type 3, 7 or 14 get no row.
        return layer.getViewType() == 3 || layer.getViewType() == 7 || layer.getViewType() == 14;
    }

    private MenuModel createToolbar() {
        // The soft key carries action 1004 only when the route has restorable layers; otherwise it
        // carries -1, which matches no case in onResult.
        ComponentSpec closeIcon = new ComponentBuilder().setItems(NamedKey.create(StringTable.getString(120), TypeTag.SOFTKEY)).setActionId(this.route.hasRestorableLayers() ? 1004 : -1).build();
        return new MenuModel(closeIcon, null, closeItem(), null);
    }

    private MenuItem2 modeFor(boolean selected) {
        // setting25 for checked rows, setting24 for unchecked ones.
        return selected ? SettingsKeys.setting25 : SettingsKeys.setting24;
    }

    private boolean hasRestriction() {
        return this.route.getFirstSearchLayer() != null;
    }

    private ComponentSpec firstModeItem() {
        return createItem(this.settings.getMapType() == 1, StringTable.getString(485), 1012, this.iconLibrary.getGlyphImage(firstModeIcon));
    }

    private ComponentSpec secondModeItem() {
        return createItem(this.settings.getMapType() == 2, StringTable.getString(486), 1013, this.iconLibrary.getGlyphImage(secondModeIcon));
    }

    private ComponentSpec ferryItem() {
        return createItem(this.route.isOverlayActive(), StringTable.getString(484), 1009, this.iconLibrary.getGlyphImage(ferryIcon));
    }

    private ComponentSpec avoidTollsItem() {
        return createItem(this.settings.isTrafficShown(), StringTable.getString(487), 1010, this.iconLibrary.getGlyphImage(avoidTollsIcon));
    }

    private ComponentSpec restrictionItem() {
        return createItem(hasRestriction(), StringTable.getString(477), 1011, this.iconLibrary.getGlyphImage(restrictionIcon));
    }

    private ComponentSpec createItem(boolean checked, String label, int commandId, Image icon) {
        ComponentBuilder item = new ComponentBuilder().setItems(NamedKey.create(label, TypeTag.TEXT)).setLayoutMode(4).setLeftEdge(icon).setActionId(commandId);
        // Checked rows get the same right-edge marker that active layer rows use.
        if (checked) {
            item.setRightEdge(this.iconLibrary.getGlyphImage(selectedMarker));
        }
        return item.build();
    }

    private ComponentSpec closeItem() {
        ComponentBuilder item = new ComponentBuilder().setActionId(1000);
        item.setItems(NamedKey.create(StringTable.getString(536), TypeTag.SOFTKEY));
        return item.build();
    }

    @Override
    public boolean onResult(int commandId, int index, Object data) {
        // Commands that change the map in place set result 1 and end the menu. 1009, 1011 and 1016
        // call finish first and leave result 3. Unknown ids return false.
        boolean handled = true;
        switch (commandId) {
            case 1000:
                // Hands the route to the layers screen and ends the menu.
                this.controller.showLayers(this.route);
                this.result = 1;
                break;
            case 1010:
                Logger.log((short) 67, "f", "t");
                this.settings.setTrafficShown(!this.settings.isTrafficShown());
                this.result = 1;
                break;
            case 1012:
                // 1012 and 1013 toggle between their own map type and 0. For example, 1012 at type
                // 1 gives 0, and at any other type gives 1. Only switching on is logged.
                if (this.settings.getMapType() != 1) {
                    Logger.log((short) 67, "f", "s");
                    this.settings.setMapType(1);
                } else {
                    this.settings.setMapType(0);
                }
                this.result = 1;
                break;
            case 1013:
                if (this.settings.getMapType() != 2) {
                    Logger.log((short) 67, "f", "n");
                    this.settings.setMapType(2);
                } else {
                    this.settings.setMapType(0);
                }
                this.result = 1;
                break;
            case 1016:
                finish();
                StarredLayer mainLayer = this.route.getFirstMainLayer();
                if (mainLayer == null) {
                    this.route.addMainLayer(true);
                } else {
                    this.route.removeAndHideLayer(mainLayer);
                    this.route.setPendingRestore(true);
                }
                this.result = 3;
                break;
            case 1001:
                // index is the action data set in buildItems, a position in the recent list that
                // counts hidden layers too.
                AbstractItemPanel entry = (AbstractItemPanel) this.route.getRecentLayers().elementAt(index);
                this.route.removeAndHideLayer(entry);
                this.result = 1;
                break;
            case 1002:
                this.route.setTopLayer((AbstractItemPanel) this.route.getRecentLayers().elementAt(index));
                this.result = 1;
                break;
            case 1003:
                Logger.log((short) 67, "f", "r");
                this.route.activateLayer((AbstractItemPanel) this.route.getCachedLayers().elementAt(index));
                this.result = 1;
                break;
            case 1004:
                Logger.log((short) 67, "c");
                this.route.reloadLayers();
                this.result = 1;
                break;
            case 1009:
                Logger.log((short) 67, "f", "l");
                finish();
                // An active overlay turns settings visibility off; otherwise pending action 1 is
                // set on the route before visibility goes on.
                if (this.route.isOverlayActive()) {
                    this.settings.setVisible(false);
                } else {
                    this.route.setPendingAction(1);
                    this.settings.setVisible(true);
                }
                this.result = 3;
                break;
            case 1011:
                finish();
                PublicUpdatesLayer searchLayer = this.route.getFirstSearchLayer();
                // With no search layer, settings.cancel runs; otherwise the first search layer is
                // removed and hidden.
                if (searchLayer == null) {
                    this.settings.cancel();
                } else {
                    this.route.removeAndHideLayer(searchLayer);
                }
                this.result = 3;
                break;
            default:
                handled = false;
                this.result = 3;
                break;
        }
        return handled;
    }

    @Override
    public int handleKeyEvent(KeyPress event) {
        int result;
        // Without a screen there is no row to act on, so the key is ignored.
        if (this.currentScreen == null) {
            return this.result;
        }
        if (event.getRepeatCount() == 8) {
            onDone();
            return this.result;
        }
        // The branches below need a valid selected index, because they read the spec of the
        // selected row.
        ComponentSpec component = ((DialogModel) this.currentScreen.getModel()).getItem(this.currentScreen.getSelectedIndex());
        // Count 6 acts on the selected row only when its menuActions entry is setting24 or
        // setting25; otherwise the key falls through to the dialog. Count 4 acts only on the row
        // with action 1000. A '2' character ends the menu without reaching the dialog.
        if (event.getRepeatCount() == 6) {
            MenuItem2 selection = getCurrentMode();
            if (SettingsKeys.setting24.equals(selection) || SettingsKeys.setting25.equals(selection)) {
                onResult(component.getActionId(), component.getActionData(), null);
                return this.result;
            }
        } else if (event.getRepeatCount() == 4 && component.getActionId() == 1000) {
            onResult(component.getActionId(), component.getActionData(), null);
            return this.result;
        } else if (event.asChar() == '2') {
            this.result = 1;
            return this.result;
        }
        this.currentScreen.handleKeyEvent(event);
        result = this.result;
        return result;
    }

    @Override
    public int handlePointerEvent(MotionSample event) {
        if (this.currentScreen != null) {
            this.currentScreen.handlePointerEvent(event);
        }
        return this.result;
    }

    @Override
    public MenuItem2 getDefaultMode() {
        return SettingsKeys.setting01;
    }

    @Override
    public MenuItem2 getCurrentMode() {
        if (this.currentScreen == null) {
            return null;
        }
        int index = this.currentScreen.getSelectedIndex();
        // Indexes outside menuActions, such as the starting -1, fall back to the base class, which
        // asks the screen for its selected item.
        return (index < 0 || index >= this.menuActions.size()) ? super.getCurrentMode() : (MenuItem2) this.menuActions.elementAt(index);
    }

    @Override
    public void onDone() {
        // Only sets result; unlike the base onDone it neither calls finish nor notifies the
        // controller.
        this.result = 1;
    }

    @Override
    public boolean isFinished() {
        return this.result == 1 || this.result == 2;
    }
}
