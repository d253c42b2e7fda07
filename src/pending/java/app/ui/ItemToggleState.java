/*
 * Lists every registry entry as a selectable row and switches the entry between enabled and
 * disabled when it is chosen. buildToggleItems gives each row the command for the opposite of its
 * current state. onMessage applies that command to the entry at the given index, rebuilds the rows
 * inside the same DialogModel and refreshes the dialog. toggleState is shared by the key and
 * pointer handlers and drives isDone: 1 or 2 ends the screen, and onShow resets it to 3.
 */
package app.ui;

import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.entries.Entry;
import app.entries.EntryRegistry;
import app.text.Image;
import app.input.ItemException;
import app.mapview.ItemKey;
import app.mapview.Layout;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.MenuRow;
import app.mapview.MenuItem;
import app.mapview.StyleConstants;
import app.dialog.DialogModel;
import app.menu.MenuHeader;
import app.strings.ConfigProvider;
import app.strings.ResourceStrings;
import html.TextUtil;

import java.util.Vector;

/**
 * Lists the registry entries and lets each one be shown or hidden.
 */
public class ItemToggleState extends ScreenState {
    private static final char ICON_CHAR = Layout.ICON_CHAR;
    /**
     * Model of the open dialog, kept so refreshToggles can swap its items in place; onShow sets
     * it.
     */
    private DialogModel pendingEntry;
    private int toggleState = 3;

    private final ConfigProvider settingsStore;

    /**
     * Creates toggle screen.
     *
     * @param host  owner
     * @param store receives status messages
     */
    protected ItemToggleState(ScreenHost host, ConfigProvider store) {
        super(host);

        this.settingsStore = store;
    }

    /**
     * Does nothing until onShow has made both the dialog and its model; an ItemException silently
     * ends the update.
     */
    private void refreshToggles() {
        if (this.dialog != null && this.pendingEntry != null) {
            try {
                this.pendingEntry.setItems(this.buildToggleItems());
                this.dialog.refresh();
            } catch (ItemException x) {
                //ignored
            }
        }
    }

    /**
     * Rows follow registry order, each with index j and with the entry's order as its id.
     */
    private Vector buildToggleItems() {
        Vector items = new Vector();
        Entry[] list = EntryRegistry.instance().getEntries();
        Image eye = this.screen.getIcons().getIcon(ItemToggleState.ICON_CHAR);
        // The image for disabled entries is requested at the eye icon's width and height, so both
        // kinds of row have icons of the same size.
        Image blind = AppContext.getInstance().getImages().scale(eye.getWidth(), eye.getHeight());

        for (int j = 0; j < list.length; ++j) {
            Entry selection = list[j];

            ItemKey[] row = {
                    ItemKey.createBold(
                            selection.getLabel(),
                            StyleConstants.TITLE),
                    ItemKey.createBold(
                            selection.getSubtitle(),
                            StyleConstants.SUBTITLE)
            };

            MenuItemBuilder model = new MenuItemBuilder().setLabel(row).
                    setId(selection.getOrder()).setIndex(j).
                    setLayout(17);

            // Enabled rows carry 1101, which onMessage handles by disabling the entry, and
            // disabled rows carry 1100, which enables it; for example, choosing a row with the eye
            // icon disables that entry.
            if (selection.isEnabled()) {
                model.setCommand(1101);
                model.setIcon(eye);
            } else {
                model.setCommand(1100);
                model.setIcon(blind);
            }

            items.addElement(model.build());
        }

        return items;
    }

    /**
     * The header holds a bold title and two description lines in the resolved row style with the
     * default accent.
     */
    private DialogModel buildToggleEntry() {
        ItemKey[] keys = {
                ItemKey.createBold(
                        ResourceStrings.getString(472),
                        StyleConstants.TITLE),
                ItemKey.create(ResourceStrings.getString(470),
                        StyleConstants.DESCRIPTION),
                ItemKey.create(ResourceStrings.getString(471),
                        StyleConstants.DESCRIPTION)
        };
        MenuRow format = MenuRow.create(Layout.resolve(Layout.ROW_STYLE),
                Layout.getDefaults().getAccent());
        MenuItem query =
                new MenuItemBuilder().setLabel(keys)
                        .setRow(format).build();
        MenuHeader title = new MenuHeader(query, null);

        return new DialogModel(null, title, this.buildToggleItems(), null);
    }

    @Override
    public int handleKeyEvent(KeyPress key) {
        // Display index 8 sets 1, which makes isDone true; any other key goes to the dialog and
        // sets 3, which keeps the screen open.
        if (key.getDisplayIndex() == 8) {
            this.toggleState = 1;
        } else {
            this.dialog.handleKey(key);
            this.toggleState = 3;
        }

        return this.toggleState;
    }

    @Override
    public int handlePointerEvent(MotionSample pointer) {
        // A -3 is replayed through handleKeyEvent as KeyPress.of(7), and that result becomes the
        // state; -2 gives 3 and anything else 4, and neither ends the screen.
        switch (this.dialog.handlePointer(pointer)) {
            case -3:
                this.toggleState = this.handleKeyEvent(KeyPress.of(7));
                break;
            case -2:
                this.toggleState = 3;
                break;
            default:
                this.toggleState = 4;
                break;
        }

        return this.toggleState;
    }

    @Override
    protected void onShow() {
        this.toggleState = 3;
        this.pendingEntry = this.buildToggleEntry();
        this.dialog =
                ComponentFactory.getInstance().createDialog(this.pendingEntry, this);

        this.dialog.onItemSelected(-1);
    }

    @Override
    public boolean onMessage(int eventType, int index, Object object) {
        EntryRegistry registry = EntryRegistry.instance();
        boolean result = false;

        // An index at or past the entry count returns false without touching the registry or the
        // rows.
        if (index >= registry.getEntries().length) {
            result = false;
        } else {
            Entry entry = registry.getEntries()[index];

            switch (eventType) {
                case 1100:
                    // The rows are rebuilt before the status message, so the row's icon and
                    // command already match the new state when the message shows the entry's
                    // label.
                    registry.enable(entry);
                    this.refreshToggles();
                    this.settingsStore.showMessage(TextUtil.format(
                            ResourceStrings.getString(473),
                            entry.getLabel()));

                    result = true;
                    break;
                case 1101:
                    registry.disable(entry);
                    this.refreshToggles();
                    this.settingsStore.showMessage(TextUtil.format(
                            ResourceStrings.getString(474),
                            entry.getLabel()));
                    result = true;
                    break;
                default:
                    //nop
                    break;
            }
        }

        return result;
    }

    @Override
    public MenuItem2 getTheme() {
        return MenuItems.menuEntry02;
    }

    @Override
    public MenuItem2 getMenuTheme() {
        return (AppContext.getInstance().isTouchUi() ? null : MenuItems.menuEntry03);
    }

    @Override
    public boolean isDone() {
        // The handlers here only produce 1, 3 or 4, so only a key with display index 8 ends the
        // screen.
        return (this.toggleState == 1 || this.toggleState == 2);
    }
}
