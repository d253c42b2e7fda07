/*
 * Connects a MapController to its current MenuCommandSet. update takes the two soft-key titles,
 * the extra row keys and the set, and republishes only when one of them changed or the set is
 * dirty; the set also reports changes through onChanged. Outside touch-only mode the titles go to
 * the callbacks and a ListMenu table is rebuilt from the set's commands. In touch-only mode the
 * titles, commands and row keys are re-added as menu items, tracked in selectedRows. The dispatch
 * methods turn ids, key events and touches into KeyPress events for addFavorite or into
 * handleSoftKey calls.
 */
package app.ui4;

import logging.Logger;
import java.util.Vector;

import callbacks.MapCallbacks;
import app.core.AppContext;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.text.Canvas2;
import app.text.Font;
import app.text.StyleFactory;
import app.ui.ListMenu;

/**
 * Holds the soft-key titles and the pop-up command table for the current MenuCommandSet, and
 * rebuilds when that set changes. In touch-only mode the commands become menu items through the
 * callbacks, and there is no table.
 */
public class SelectionTracker
        implements MenuChangeListener {

    private final MapController owner;
    private final MapCallbacks listener;
    /**
     * Null in touch-only mode and until the first refreshTable, which the constructor does not
     * run; every use checks for null.
     */
    private ListMenu table;
    private MenuCommandSet behavior;
    /**
     * Title for KeyPress 5, hit from the leading edge of the bottom bar; extent is KeyPress 6, hit
     * from the trailing edge.
     */
    private MenuItem2 anchor;
    private MenuItem2 extent;
    /**
     * Extra keys added as menu items after the titles, only in touch-only mode.
     */
    private MenuItem2[] rowKeys;
    private final Vector selectedRows;

    SelectionTracker(MapController mapController,
                     MapCallbacks listener,
                     MenuCommandSet behavior) {
        this.selectedRows = new Vector();
        this.owner = mapController;
        this.listener = listener;
        this.setBehavior(behavior);
    }

    /**
     * setting06 expands to every command; any other key becomes a single menu item.
     */
    private void handleKey(MenuItem2 item) {
        if (item == SettingsKeys.setting06) {
            this.selectAll();
        } else {
            this.addRow(item);
        }
    }

    /**
     * The old set's listener is removed before the new one is attached, so onChanged hears only
     * from the current set. menu must not be null; the constructor's first call always attaches
     * because behavior starts null.
     */
    private void setBehavior(MenuCommandSet menu) {
        if (this.behavior != menu) {
            if (this.behavior != null) {
                this.behavior.removeListener(this);
            }

            this.behavior = menu;
            this.behavior.setListener(this);
        }
    }

    /**
     * While the table is visible, every pointer event is consumed here, so the soft-key bar never
     * sees it. An index of -1 is a miss, and an active press outside the table bounds closes it.
     * -3 runs the picked item and closes the table.
     */
    private boolean handlePointer(MotionSample event) {
        boolean handled = false;
        if (this.table != null && this.table.isVisible()) {
            handled = true;
            int index = this.table.getIndexAt(event);
            if (index == -1) {
                // The table holds its own position, so the press is converted to table-local
                // coordinates before the bounds test.
                if (event.isMotionActive() && !this.table.containsPoint(event
                        .getX() - this.table.getX(),
                        event.getY() - this.table.getY())) {
                    this.hideTable();
                }
            } else if (index == -3) {
                this.owner.handleSoftKey(this.table
                        .getSelectedItem());
                this.hideTable();
            }
        }

        return handled;
    }

    /**
     * selectedRows mirrors what the listener holds, so each key is added as a menu item at most
     * once.
     */
    private void addRow(MenuItem2 key) {
        if (!this.selectedRows.contains(key)) {
            this.listener.addMenuItem(key);
            this.selectedRows.addElement(key);
        }
    }

    /**
     * Ignores legacy input and motion that is neither active nor secondary-flagged. In the bottom
     * bar x is mirrored for right-to-left, and 6 is tested before 5. Example: width 240, extent
     * title 60 and anchor title 50 make x = 200 give 6 and x = 30 give 5, while x = 100 gives
     * neither and is handled only if secondary-flagged.
     */
    private boolean handleMouse(MotionSample event) {
        boolean handled = false;
        if (!AppContext.legacyInput) {
            if (event.isMotionActive() ||
                    event.isSecondaryFlagged()) {
                int action = 0;
                UiHelper instance = UiHelper
                        .getInstance();
                int viewWidth = instance.getWidth();
                int viewHeight = instance.getHeight();
                int y = viewHeight - instance.getTitleBarHeight();
                // Presses on the bottom bar act as the left or right soft key.
                if (event.getY() >= y) {
                    int firstWidth = viewWidth;
                    firstWidth -= instance.getTitleWidth(this.extent);
                    int secondWidth = instance.getTitleWidth(this.anchor);
                    int pointerX = event.getX();
                    if (AppContext.isRightToLeft()) {
                        pointerX = viewWidth - pointerX;
                    }

                    if (pointerX > firstWidth) {
                        action = 6;
                    } else if (pointerX < secondWidth) {
                        action = 5;
                    }

                    if (action != 0) {
                        this.owner.addFavorite(KeyPress
                                .of(action));
                        handled = true;
                    } else {
                        handled = event.isSecondaryFlagged();
                    }
                }
            } else {
                handled = false;
            }
        }

        return handled;
    }

    private void rebuildTable() {
        if (AppContext.touchOnly) {
            this.table = null;
        } else {
            MenuItem2[] widget = this.behavior.getCommands();
            AppContext params = AppContext.getInstance();
            StyleFactory widgetStyleFactory = params.getFontManager();
            Font font = null;
            UiHelper instance = UiHelper.getInstance();
            // Compact mode flips the right-to-left choice: bit 1 for compact left-to-right and
            // plain right-to-left, bit 4 otherwise. The x chosen below is 0 with bit 1 and the
            // screen width with bit 4.
            int flags = 32;
            if (params.isCompactMode()) {
                if (AppContext.isRightToLeft()) {
                    flags |= 4;
                } else {
                    flags |= 1;
                }
            } else if (AppContext.isRightToLeft()) {
                flags |= 1;
            } else {
                flags |= 4;
            }

            int y = instance.getHeight();
            y -= instance.getTitleBarHeight();
            font = widgetStyleFactory.getFont(1,
                    false,
                    false,
                    0,
                    false);
            int gap = 4;
            if (params.isCompactMode()) {
                gap = 4 + 9;
                Font[] descriptors = new Font[]{
                        widgetStyleFactory.getFont(3, false, false, 0, false),
                        widgetStyleFactory.getFont(2, false, false, 0, false),
                        widgetStyleFactory.getFont(1, false, false, 0, false)
                };

                // Take the largest font whose rows still fit above the title bar.
                for (int i = 0; i < descriptors.length; ++i) {
                    // If none fits, the loop ends on the third descriptor. Example: y = 300 and 10
                    // commands: a 20-pixel font needs (20 + 13) * 10 + 8 = 338 and is too tall,
                    // while a 16-pixel one needs 298 and is kept.
                    font = descriptors[i];
                    int newLayout = font.getHeight();
                    int defaultHeight = 13;
                    int height = newLayout + defaultHeight;
                    int availableHeight = height * widget.length + 8;
                    if (availableHeight < y) {
                        break;
                    }
                }
            }

            // Row spacing is the height left after the font rows and two gaps, divided among the
            // commands and clamped to 0..gap. Example: y = 298, font 16, 10 commands and gap 13
            // give (298 - 186) / 10 = 11.
            int wrapping = font.getHeight() * widget.length +
                    gap * 2;
            int borderWidth = y - wrapping;
            int borderHeight = widget.length;
            borderWidth = Math.max(borderWidth / borderHeight,
                    0);
            borderWidth = Math.min(gap, borderWidth);
            boolean isVisible = false;
            int selectedIndex = 0;
            int width;
            // Visibility and selection carry over, so a rebuild while the table is open neither
            // closes it nor moves the highlight.
            if (this.table != null) {
                isVisible = this.table.isVisible();
                selectedIndex = this.table
                        .getSelectedIndex();
            }

            UiHelper cachedContext = instance;
            int index = UiHelper.digitGlyph0;
            int secondary = cachedContext.getMainLayout()
                    .getGlyphWidth((char) index);
            secondary += 4;
            index = 0;
            if (params.isCompactMode()) {
                if (AppContext.isRightToLeft()) {
                    index = instance.getWidth();
                }
            } else if (!AppContext.isRightToLeft()) {
                index = instance.getWidth();
            }

            this.table = new ListMenu(null, null,
                    font,
                    y, index, flags,
                    borderWidth,
                    secondary);

            // Items keep command order and the set's shortcut character; commands the set reports
            // as not enabled are disabled, not dropped.
            for (width = 0; width < widget.length; ++width) {
                MenuItem2 key = widget[width];
                Character index2 = this.behavior
                        .getCharacter(key);
                this.table.insertItem(key, index2, width);
                if (!this.behavior.isEnabled(key)) {
                    this.table.disableItem(key);
                }
            }

            this.table.setVisible(isVisible);
            this.table
                    .setSelectedIndex(selectedIndex);

            this.table.setHighlightColor(-14006936);
        }
    }

    /**
     * Touch-only: menu items are cleared and re-added in order (anchor, extent, then rowKeys).
     * Otherwise the titles go to replaceMenuItem and the table is rebuilt.
     */
    private void refreshTable() {
        if (AppContext.touchOnly) {
            this.clearRows();
            this.notifyRows();
            this.addKeyRows();
        } else {
            this.listener.replaceMenuItem(this.anchor,
                    this.extent);
            this.rebuildTable();
        }
    }

    private void notifyRows() {
        // Anchor is added before extent, which fixes their order among the menu items.
        if (this.anchor != null) {
            this.handleKey(this.anchor);
        }

        if (this.extent != null) {
            this.handleKey(this.extent);
        }
    }

    private boolean hasFocusKeys() {
        return AppContext.touchOnly;
    }

    private void addKeyRows() {
        if (this.rowKeys != null && this.hasFocusKeys()) {
            for (int i = 0; i < this.rowKeys.length; ++i) {
                this.addRow(this.rowKeys[i]);
            }
        }

    }

    /**
     * Adds each command, and calls setMode(i + 1) wherever a command's position differs from the
     * previous one's. Example: positions 0, 0, 1, 1, 2 give setMode(3) and setMode(5). setMode
     * still runs when addRow skips a duplicate.
     */
    private void selectAll() {
        MenuItem2[] rows = this.behavior.getCommands();
        int previous = 0;

        for (int i = 0; i < rows.length; ++i) {
            MenuItem2 item = rows[i];
            this.addRow(item);
            int current = this.behavior.getPosition(item);
            if (i > 0 && previous != current) {
                this.listener.setMode(i + 1);
            }

            previous = current;
        }
    }

    /**
     * Each menu item is removed before the vector empties, so later addRow calls add them again.
     */
    private void clearRows() {
        this.listener.refresh();

        for (int i = 0; i < this.selectedRows.size(); ++i) {
            this.listener
                    .removeMenuItem((MenuItem2) this.selectedRows
                            .elementAt(i));
        }

        this.selectedRows.removeAllElements();
    }

    /**
     * By role, key is the new anchor, anchor the new extent, extent the new command set and menu
     * the row keys. Titles and set compare by identity, and rows through MenuItem2.sameItems. The
     * set is swapped before refreshTable so the rebuild reads the new set's commands.
     */
    void update(MenuItem2 key,
                MenuItem2 anchor,
                MenuCommandSet extent,
                MenuItem2[] menu) {
        if (key != this.anchor || anchor != this.extent ||
                !MenuItem2.sameItems(menu, this.rowKeys) ||
                extent != this.behavior ||
                this.behavior.isDirty()) {
            this.anchor = key;
            this.extent = anchor;
            this.rowKeys = menu;
            this.setBehavior(extent);
            this.refreshTable();
        }

    }

    @Override
    public void onChanged(MenuCommandSet menu) {
        // Notifications from any set other than the current one are ignored.
        if (menu == this.behavior) {
            this.refreshTable();
        }

    }

    public void draw(Canvas2 target) {
        if (!AppContext.legacyInput) {
            UiHelper.getInstance()
                    .drawSoftKeyLabels(target,
                            this.anchor,
                            this.extent);
        }

        if (this.isTableShown()) {
            // Painted after the soft-key labels so the table sits on top.
            this.table.paint(target, 0, 0);
        }

    }

    boolean isTableShown() {
        return this.table != null && this.table.isVisible();
    }

    /**
     * Titles map to KeyPress 5 and 6 and setting13 to 11; other ids ask the controller's
     * keyCodeFor, where 0 means no key. Without a key, touch-only mode runs the id as a soft key
     * and refreshes buttons and menu; otherwise the id is reported as unhandled.
     */
    boolean dispatchKey(MenuItem2 id) {
        KeyPress event = null;
        if (id.equals(this.anchor)) {
            event = KeyPress.of(5);
        } else if (id.equals(this.extent)) {
            event = KeyPress.of(6);
        } else if (id.equals(SettingsKeys.setting13)) {
            event = KeyPress.of(11);
        }

        int keyCode = 0;
        if (event == null) {
            keyCode = this.owner.keyCodeFor(id);
            if (keyCode != 0) {
                event = KeyPress.of(keyCode);
            }
        }

        boolean handled = false;
        if (event != null) {
            this.owner.addFavorite(event);
            handled = true;
        } else if (AppContext.touchOnly) {
            this.owner.handleSoftKey(id);
            this.owner.updateButtons();
            this.owner.refreshMenu();
            handled = true;
        }

        return handled;
    }

    /**
     * While the table is visible every key event is consumed. A repeat count of 8 closes the table
     * and writes a log entry, and an event index of -3 runs the selected item and closes it.
     */
    boolean dispatchAction(KeyPress event) {
        boolean handled = false;
        if (this.table != null && this.table.isVisible()) {
            handled = true;
            if (event.getRepeatCount() == 8) {
                this.hideTable();
                String[] params = new String[]{"a=c", "i="};
                Logger
                        .log((short) 16, "m",
                                Logger.format(params));
            } else {
                int keyCode = this.table
                        .getEventIndex(event);
                if (keyCode == -3) {
                    this.owner.handleSoftKey(this.table
                            .getSelectedItem());
                    this.hideTable();
                }
            }
        }

        return handled;
    }

    boolean dispatchPointer(MotionSample event) {
        // The table gets the first chance; the short-circuit keeps a consumed touch from reaching
        // the soft-key bar.
        return this.handlePointer(event) || this.handleMouse(event);
    }

    public MenuItem2 resolveTarget(KeyPress event) {
        // Inverse of dispatchKey's title mapping: 6 gives extent, 5 gives anchor, anything else
        // null.
        return event.getRepeatCount() == 6 ? this.extent :
                (event.getRepeatCount() == 5 ? this.anchor : null);
    }

    void showTable() {
        if (this.table != null) {
            this.table.setVisible(true);
        }

    }

    void hideTable() {
        if (this.table != null) {
            this.table.setVisible(false);
            // Resets the selection to the first row, so the next showTable starts there.
            this.table.setSelectedIndex(0);
        }

    }

    public MenuCommandSet getBehavior() {
        return this.behavior;
    }
}
