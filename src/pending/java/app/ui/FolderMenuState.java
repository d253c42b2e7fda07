/*
 * Runs a two-level action menu for a Target: a root menu opens one of two sub-menus, and choosing
 * a leaf action passes the target to an ActionDispatcher and closes the menu. The int state field
 * selects the item set that buildItems produces, and each change made through setState rebuilds
 * the dialog via refreshItems. setTarget must come before openRoot, since openRoot dispatches the
 * target and buildItems reads its title. openRoot only sets the state, so the dialog appears on
 * the next onShow. Backing out moves from a sub-menu to root, then from root to -1, where isDone
 * becomes true.
 */
package app.ui;

import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import logging.Logger;
import app.config.ScreenConfig;
import app.mapview.ItemKey;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.StyleConstants;
import app.dialog.DialogModel;
import app.menu.MenuHeader;
import app.strings.FailureListener;
import app.strings.ActionDispatcher;
import app.strings.ConfigProvider;
import app.strings.ResourceStrings;
import app.strings.Target;

import java.util.Vector;

/**
 * Menu screen offering actions on a {@link Target}, grouped in three
 * sub-menus. The target's title is used as the dialog title.
 */
public class FolderMenuState extends ScreenState {
    /**
     * Values of state; -1, written directly rather than as a constant, means no menu is open and
     * makes buildItems return null.
     */
    private static final int STATE_ROOT = 0;
    private static final int STATE_MODIFY = 1;
    private static final int STATE_IMPORT_DATA = 2;

    private ActionDispatcher host;
    private final FailureListener selectListener = new MenuListener(this);
    ConfigProvider session;
    private Target target;
    /**
     * Starts at -1, so until openRoot the screen counts as done and builds no dialog.
     */
    private int state = -1;

    /**
     * Creates the menu screen.
     *
     * @param actionDispatcher carries out the chosen actions
     * @param screen           screen display host
     * @param config           screen definition
     * @param session          receives status messages
     */
    public FolderMenuState(ActionDispatcher actionDispatcher, ScreenHost screen,
                           ScreenConfig config, ConfigProvider session) {
        super(screen, config);
        this.host = actionDispatcher;
        this.session = session;
    }

    /**
     * Puts each non-null text into a header as a bold title row, focus first, and returns null
     * when both are null; buildItems always passes null for last, so its header has at most one
     * row.
     */
    private static MenuHeader buildQuery(String focus, String last) {
        MenuHeader query = null;
        if (focus != null || last != null) {
            Vector titles = new Vector();

            if (focus != null) {
                titles.addElement(ItemKey.createBold(focus, StyleConstants.TITLE));
            }

            if (last != null) {
                titles.addElement(ItemKey.createBold(last, StyleConstants.TITLE));
            }

            query = new MenuHeader(
                    new MenuItemBuilder().setLabel(titles).build(), null);
        }

        return query;
    }

    /**
     * State changes that must update the screen go through here; setting -1 closes the dialog and
     * opens none, because buildItems then returns null.
     */
    private void setState(int newState) {
        this.state = newState;
        this.refreshItems();
    }

    /**
     * Maps a leaf command to a dispatcher call: 1303 to 1306 call dispatch with 1, 2, 6 and 7,
     * 1307 to 1311 call route with 3, 2, 0, 1 and 4, and any other command uses the three-argument
     * route; from onMessage that can only be 1302.
     */
    private void dispatchAction(int action, FailureListener listener) {
        switch (action) {
            case 1303:
                this.host.dispatch(this.target, 1, this.screenId,
                        listener);

                break;

            case 1304:
                this.host.dispatch(this.target, 2, this.screenId,
                        listener);

                break;

            case 1305:
                this.host.dispatch(this.target, 6, this.screenId,
                        listener);

                break;

            case 1306:
                this.host.dispatch(this.target, 7, this.screenId,
                        listener);

                break;

            case 1307:
                this.host.route(this.target, 3, this.screenId,
                        listener);

                break;

            case 1308:
                this.host.route(this.target, 2, this.screenId,
                        listener);

                break;

            case 1309:
                this.host.route(this.target, 0, this.screenId,
                        listener);

                break;

            case 1310:
                this.host.route(this.target, 1, this.screenId,
                        listener);

                break;

            case 1311:
                this.host.route(this.target, 4, this.screenId,
                        listener);

                break;

            default:
                this.host.route(this.target, this.screenId, listener);

                break;
        }
    }

    /**
     * Appends one row labelled with resource string labelId, using layout 4 and carrying action as
     * its command; the command values used here are the ones onMessage handles.
     */
    private static void addMenuItem(Vector items, int labelId, int action) {
        items.addElement(new MenuItemBuilder().setLabel(ItemKey.create(
                ResourceStrings.getString(labelId),
                StyleConstants.MENU_ITEM)).setLayout(4)
                .setCommand(action).build());
    }

    /**
     * Steps back one level: from either sub-menu it rebuilds root and returns 3; from root it
     * logs, sets -1 without closing the dialog and returns 2; with no menu open it changes nothing
     * and returns 3.
     */
    private int advanceState() {
        int result;

        switch (this.state) {
            case STATE_IMPORT_DATA:
            case STATE_MODIFY:
                this.setState(STATE_ROOT);
                result = 3;
                break;

            case STATE_ROOT:
                Logger.log((short) 75, "b");
                this.state = -1;
                result = 2;
                break;
            default:
                result = 3;
                break;
        }

        return result;
    }

    /**
     * Closing the old dialog first keeps at most one open; when buildItems returns null the field
     * stays null.
     */
    private void refreshItems() {
        if (this.dialog != null) {
            this.closeDialog(this.dialog);
            this.dialog = null;
        }

        DialogModel config = this.buildItems();

        if (config != null) {
            this.dialog = ComponentFactory.getInstance().createDialog(config, this);
            this.dialog.onItemSelected(-1);
        }
    }

    @Override
    public int handleKeyEvent(KeyPress key) {
        int result;
        // A key with display index 8 steps back through the menus; every other key goes to the
        // dialog and leaves the screen with 3.
        if (key.getDisplayIndex() == 8) {
            result = this.advanceState();
        } else {
            this.dialog.handleKey(key);
            result = 3;
        }

        return result;
    }

    @Override
    public int handlePointerEvent(MotionSample pe) {
        int result;
        // A -3 from the dialog is replayed through handleKeyEvent as KeyPress.of(7); -2 returns 3
        // and anything else returns 4.
        switch (this.dialog.handlePointer(pe)) {
            case -3:
                result = this.handleKeyEvent(KeyPress.of(7));
                break;
            case -2:
                result = 3;
                break;
            default:
                result = 4;
                break;
        }

        return result;
    }

    @Override
    protected void onShow() {
        this.refreshItems();
    }

    /**
     * Sets target.
     *
     * @param target the target the menu acts on
     */
    public void setTarget(Target target) {
        this.target = target;
    }

    @Override
    public boolean onMessage(int action, int flags, Object extra) {
        // 1300 and 1301 open the sub-menus, and 1301 first clears the target on the dispatcher;
        // 1302 to 1311 are leaf actions that show a status message, dispatch with selectListener
        // and close the menu.
        boolean result = false;

        switch (action) {
            case 1300:
                this.setState(STATE_IMPORT_DATA);
                result = true;
                break;

            case 1301:
                this.host.clear(this.target, null, null);
                this.setState(STATE_MODIFY);
                result = true;
                break;

            case 1302:
            case 1303:
            case 1304:
            case 1305:
            case 1306:
            case 1307:
            case 1308:
            case 1309:
            case 1310:
            case 1311:
                this.session.showMessage(ResourceStrings.getString(696));
                this.dispatchAction(action, this.selectListener);
                this.setState(-1);
                result = true;
                break;

            default:
                break;
        }

        // An unhandled command also closes the menu; for example, command 999 sets state -1 and
        // returns false.
        if (!result) {
            this.setState(-1);
        }

        return result;
    }

    @Override
    public MenuItem2 getTheme() {
        MenuItem2 theme;
        // The root menu has one theme; the sub-menus and the no-menu state share the other.
        if (this.state == STATE_ROOT) {
            theme = MenuItems.menuEntry01;
        } else {
            theme = MenuItems.menuEntry07;
        }

        return theme;
    }

    @Override
    public void onClose() {
        // Only a close that leaves root, where advanceState returns 2, reaches the base close; in
        // a sub-menu it returns to root instead, and with no menu open it does nothing.
        if (this.advanceState() == 2) {
            super.onClose();
        }
    }

    /**
     * Opens the root menu.
     */
    public void openRoot() {
        // State is set after the dispatch and without refreshItems, so the root dialog is only
        // built when the screen is next shown.
        this.host.dispatch(this.target, null, null);

        this.state = STATE_ROOT;
    }

    /**
     * Builds the dialog for the current menu state.
     *
     * @return dialog, or {@code null} when no menu is open
     */
    protected DialogModel buildItems() {
        DialogModel result = null;

        if (this.state == -1) {
            result = null;
        } else {
            Vector items = new Vector();
            String title;

            // Each level lists fixed rows in display order; label 707 appears at every level, with
            // command 1302 at root, 1306 in the import menu and 1311 in the modify menu.
            switch (this.state) {
                case STATE_IMPORT_DATA:
                    title = ResourceStrings.getString(705);

                    addMenuItem(items, 710, 1304);

                    addMenuItem(items, 709, 1305);

                    addMenuItem(items, 703, 1307);

                    addMenuItem(items, 707, 1306);

                    break;
                case STATE_MODIFY:
                    title = ResourceStrings.getString(716);

                    addMenuItem(items, 706, 1308);

                    addMenuItem(items, 702, 1309);

                    addMenuItem(items, 708, 1310);

                    addMenuItem(items, 704, 1307);

                    addMenuItem(items, 707, 1311);

                    break;
                case STATE_ROOT:
                    title = ResourceStrings.getString(714);
                    addMenuItem(items, 712, 1300);
                    addMenuItem(items, 715, 1301);
                    addMenuItem(items, 711, 1303);
                    addMenuItem(items, 707, 1302);

                    break;
                default:
                    title = null;
                    break;
            }

            MenuHeader query2 = buildQuery(title, null);
            // The dialog takes the target's own title and the level title goes into the header, so
            // the target must be set before any menu state is built.
            String title2 = this.target.getTitle();

            result = new DialogModel(title2, query2, items, null);
        }

        return result;
    }

    @Override
    public boolean isDone() {
        return this.state == -1;
    }
}
