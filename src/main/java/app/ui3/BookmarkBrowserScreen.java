/*
 * Browses the category catalog as a folder tree. A stack of keys starting at "__ROOT" names the
 * current group, and that group's items are rebuilt into dialog rows on every move. Choosing a
 * folder row pushes its id and redraws. Choosing a leaf runs a search through host4 and ends the
 * screen with state 1. Key repeat count 8 or onDone pops one level, or finishes at the root. Every
 * event handler returns the state field, and isFinished reads the same field.
 */
package app.ui3;

import logging.Logger;
import app.catalog.CategoryCatalog;
import app.catalog.CategoryGroup;
import app.catalog.CategoryItem;
import app.dialog.DialogModel;
import app.dialog.MenuModel;
import app.text.GlyphProvider;
import app.input.KeyPress;
import app.input.MotionSample;
import app.model.StringTable;
import html.TextUtil;
import app.ui4.ComponentSpec;
import app.ui4.Glyphs;
import app.ui4.GlyphCache;
import app.ui4.NamedKey;
import app.ui4.ComponentBuilder;
import app.ui4.TypeTag;
import app.factory.ComponentFactory;

import java.util.Vector;

public class BookmarkBrowserScreen extends BaseNavState {
    /**
     * Glyph drawn at the right edge of rows whose item is not a leaf, marking them as folders that
     * can be opened.
     */
    public static final char FOLDER_ICON;
    public static final char ITEM_ICON;
    /**
     * Keys of the folders opened so far, root first; the last element is the folder on screen.
     * start4 seeds it with "__ROOT" and onDone never pops the last element, so lastElement has
     * something to return once started.
     */
    private final Vector pathStack = new Vector();
    /**
     * Value returned from the event handlers: 3 keeps the screen running, while 1 or 2 make
     * isFinished true.
     */
    private int state = 3;
    private final app.model.MainController host4;
    private GlyphProvider bookmarkStore;
    CategoryCatalog bookmarks;
    private GlyphCache bookmarkModel;

    public BookmarkBrowserScreen(MainController mainController, app.model.MainController navigator) {
        super(mainController);
        this.host4 = navigator;
        this.bookmarkStore = this.resources.getIconSet();
        this.bookmarks = CategoryCatalog.getInstance();
        this.bookmarkModel = this.bookmarks.getGlyphCache();
    }

    private String currentFolder() {
        return (String)this.pathStack.lastElement();
    }

    /**
     * Builds one row per key of the current folder's group, in group order. A missing group yields
     * a single EMPTY row with string 567. Separators become blank layout-mode 2 rows. Other items
     * get a title, an optional catalog glyph on the left, a folder glyph on the right when not a
     * leaf, and action 753 for a folder or 754 for a leaf. The loop index i is stored as action
     * data, so it still matches the position in getItems() after separator rows.
     */
    private Vector buildItems() {
        Vector rows = new Vector();
        CategoryGroup group = this.bookmarks.getGroup(this.currentFolder());
        if (group == null) {
            rows.addElement((new ComponentBuilder()).setItems(NamedKey.create(StringTable.getString(567), TypeTag.EMPTY)).build());
        } else {
            String[] keys = group.getItems();

            for(int i = 0; i < keys.length; ++i) {
                CategoryItem item = this.bookmarks.getItem(keys[i]);
                if (item.isSeparator()) {
                    rows.addElement((new ComponentBuilder()).setLayoutMode(2).build());
                } else {
                    // An icon id of -1 means no left glyph; any other id is mapped through
                    // charForKey to a glyph image.
                    int categoryId = item.getIconId();
                    boolean leaf = this.bookmarks.isLeaf(keys[i]);
                    // A non-empty label wins over the name as the title.
                    String title = TextUtil.isEmpty(item.getLabel()) ? item.getName() : item.getLabel();
                    rows.addElement((new ComponentBuilder()).setItems(NamedKey.create(title, TypeTag.TEXT)).setLeftEdge(categoryId == -1 ? null : this.bookmarkModel.getGlyphImage(this.bookmarkModel.charForKey((long)categoryId))).setRightEdge(leaf ? null : this.bookmarkStore.getGlyphImage(FOLDER_ICON)).setLayoutMode(4).setActionId(leaf ? 754 : 753).setActionData(i).build());
                }
            }
        }

        return rows;
    }

    private MenuModel buildTopBar() {
        ComponentSpec button = (new ComponentBuilder()).setItems(NamedKey.create(StringTable.getString(674), TypeTag.LINK)).setActionId(602).build();
        return new MenuModel(button, null, null, null);
    }

    /**
     * The old dialog is closed first, then a new one is built from the top of pathStack with no
     * row selected.
     */
    private void reloadView() {
        if (this.currentScreen != null) {
            this.currentScreen.close();
        }

        this.currentScreen = ComponentFactory.getInstance().createDialog(this.buildModel(), this);
        this.currentScreen.setSelectedIndex(-1);
    }

    @Override
    public int handleKeyEvent(KeyPress key) {
        // Until a dialog exists, key events are ignored and the current state is returned
        // unchanged.
        if (this.currentScreen == null) {
            return this.state;
        } else if (key.getRepeatCount() == 8) {
            this.onDone();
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
        // Each start resets to the root: state goes back to 3, the stack holds only "__ROOT", and
        // the dialog is rebuilt.
        this.state = 3;
        this.pathStack.removeAllElements();
        this.pathStack.addElement("__ROOT");
        this.reloadView();
    }

    @Override
    public boolean onResult(int action, int index, Object data) {
        boolean handled;
        switch(action) {
            // The top-bar button logs the folder, deactivates, opens the category search at "100" and keeps state
            // 3.
            case 602:
                Logger.log((short)68, "b", this.currentFolder());
                this.finish();
                this.controller.searchText("100");
                this.state = 3;
                handled = true;
                break;
            // Open folder: index is read as a position in the current group's items. The item's id
            // is pushed, and from then on it is the key for getGroup, getItem and the title lookup
            // in buildModel.
            case 753:
                CategoryGroup folderGroup = this.bookmarks.getGroup(this.currentFolder());
                String folderKey = folderGroup.getItems()[index];
                CategoryItem folder = this.bookmarks.getItem(folderKey);
                Logger.log((short)68, "p", folder.getId());
                this.pathStack.addElement(folder.getId());
                this.reloadView();
                this.state = 3;
                handled = true;
                break;
            case 754:
                CategoryGroup linkGroup = this.bookmarks.getGroup(this.currentFolder());
                String linkKey = linkGroup.getItems()[index];
                CategoryItem link = this.bookmarks.getItem(linkKey);
                Logger.log((short)68, "l", link.getId());
                // The search runs on the item's name, and string 672 is formatted with the shown
                // title (the label, or the name when the label is empty); state 1 then ends the
                // screen.
                String title = TextUtil.isEmpty(link.getLabel()) ? link.getName() : link.getLabel();
                this.host4.search(link.getName(), 2, 0, -1, null, "100", null, 0, TextUtil.format(StringTable.getString(672), title), null, false);
                this.state = 1;
                handled = true;
                break;
            // Unknown actions are reported as unhandled and keep the screen running.
            default:
                this.state = 3;
                handled = false;
        }

        return handled;
    }

    @Override
    protected void clearScreen() {
        super.clearScreen();
        // After the base cleanup, the catalog's busy flag is cleared.
        CategoryCatalog.getInstance().setBusy(false);
    }

    @Override
    public void onDone() {
        // At the root (one element) the screen finishes with state 1 and the stack is left intact.
        // Deeper, the top key is popped and the parent is redrawn; for example [__ROOT, A, B]
        // becomes [__ROOT, A].
        if (this.pathStack.size() <= 1) {
            this.state = 1;
        } else {
            this.pathStack.removeElementAt(this.pathStack.size() - 1);
            this.reloadView();
            this.state = 3;
        }

    }

    /**
     * Title is string 102 at the root or when the current key has no catalog item; otherwise it is
     * the item's label, falling back to its name when the label is empty.
     */
    protected DialogModel buildModel() {
        CategoryItem item = this.bookmarks.getItem(this.currentFolder());
        String title;
        if (item == null || "__ROOT".equals(this.currentFolder())) {
            title = StringTable.getString(102);
        } else {
            title = TextUtil.isEmpty(item.getLabel()) ? item.getName() : item.getLabel();
        }

        return new DialogModel(13, title, null, this.buildItems(), null, null, this.buildTopBar(), null, null);
    }

    @Override
    public boolean isFinished() {
        return this.state == 1 || this.state == 2;
    }

    static {
        FOLDER_ICON = Glyphs.FOLDER_ARROW;
        ITEM_ICON = Glyphs.BOOKMARK;
    }
}
