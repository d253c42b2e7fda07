/*
 * Lets the user choose a category name by browsing the CategoryCatalog tree, by picking from names
 * remembered in RecentItems, or by typing a name. The result ends up in selectedName. navMode
 * selects which list buildModel produces: 0 for the root list, 1 for the recent names, 2 for the
 * children of categoryKey. depth indexes levelPositions, so each level reopens at its saved row.
 * onResult dispatches on action ids 750 to 756 and either rebuilds the list through
 * showCurrentScreen or moves state to 1 (a name was chosen) or 2, both of which isFinished reports
 * as finished. Typed input goes through showMessage, and its command answers through
 * onItemChanged.
 */
package app.ui3;

import app.dialog.ListScreenModel;
import logging.Logger;
import app.catalog.CategoryCatalog;
import app.catalog.CategoryGroup;
import app.catalog.CategoryItem;
import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.Command;
import app.input.ItemFactory;
import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.model.NavSettings;
import app.model.RecentItems;
import app.model.StringTable;
import app.ui4.ComponentBuilder;
import app.ui4.GlyphCache;
import app.ui4.Glyphs;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import html.TextUtil;

import java.util.Vector;

public class CategoryScreen extends BaseNavState implements ItemListener {
    /**
     * Static, so it is shared by every instance. OptionsScreen sets it through setSavedPath, and
     * action 751 uses it as the starting text of a new entry.
     */
    private static String pendingPath = "";

    /**
     * isRestricted() always returns false, so this is 0.
     */
    public static final int initialIndex = CategoryScreen.isRestricted() ? -1 : 0;
    private ItemFactory itemFactory;
    /**
     * 3 means still browsing. isFinished treats 1, 2 and 8 as finished.
     */
    private int state = 3;
    private String pageLimit = "100";
    private String locationLabel;
    private boolean categoryMode;
    protected RecentItems memory;
    protected CategoryCatalog catalog;
    protected String categoryKey;
    private GlyphCache glyphCache;
    private int navMode;
    private String headerTitle;
    private Command command;
    private String itemName;
    protected String selectedName;
    // saved list position for each navigation level
    private final int[] levelPositions = new int[5];
    /**
     * Must stay within 0 to 4, because levelPositions has five slots.
     */
    private int depth;
    /**
     * True while a text-entry command from showMessage is open. During that time handleKeyEvent
     * swallows keys and returns 3.
     */
    private boolean busy = false;

    public CategoryScreen(MainController controller, boolean categoryMode) {
        super(controller);
        this.categoryMode = categoryMode;
        memory = RecentItems.getOrCreate("categoryMemory");
        catalog = CategoryCatalog.getInstance();
        glyphCache = catalog.getGlyphCache();
        navMode = 0;
        // The header title is set only when voice search is available, and is null otherwise.
        headerTitle = buildTitle();
    }

    private String buildTitle() {
        return NavSettings.getInstance().hasVoiceSearch() ? StringTable.getString(902) : null;
    }

    private ListScreenModel buildMemoryList() {
        String title = isRestricted() ? getListTitle() : StringTable.getString(620);
        Vector items = new Vector();
        CategoryItem[] recentItems = memory.getItems();

        for (int position = 0; position < recentItems.length; ++position) {
            CategoryItem item = recentItems[position];
            // Each row carries its position in the recent list as action data. Action id 754 picks
            // the name, and alternate action 752 opens it for editing.
            items.addElement((new ComponentBuilder()).setItems(NamedKey.create(item.getName(), TypeTag.BODY)).setActionId(754).setActionData(position).setAltActionId(752).setLayoutMode(10).build());
        }

        // Reopens at the row saved for the current depth.
        return new ListScreenModel(title, this.headerTitle, null, items, this.levelPositions[this.depth], false);
    }

    private void showCurrentScreen() {
        currentScreen = ComponentFactory.getInstance().createListScreenDialog(buildModel(), this);
        currentScreen.setSelectedIndex(-1);
    }

    private void addSeparator(Vector items) {
        // No separator rows are added in restricted mode.
        if (!isRestricted()) {
            items.addElement((new ComponentBuilder()).setLayoutMode(2).build());
        }

    }

    private void addCategoryItems(Vector items, String key) {
        CategoryGroup group = catalog.getGroup(key);
        if (group != null) {
            String[] childKeys = group.getItems();
            // Counts only non-separator children, so the action data can be mapped back by
            // childIndex. For example, children [A, separator, B] give A position 0 and B position
            // 1, and childIndex(keys, 1) returns 2.
            int position = 0;

            for (int i = 0; i < childKeys.length; ++i) {
                CategoryItem item = catalog.getItem(childKeys[i]);
                if (item.isSeparator()) {
                    this.addSeparator(items);
                } else {
                    int iconId = item.getIconId();
                    int focusedIconId = catalog.getFocusedIconId(iconId);
                    // The label falls back to the name when empty. An icon id of -1 means no glyph
                    // on that edge. Children that are not leaves get arrow glyphs on the right and
                    // bottom edges to show they open a further level.
                    items.addElement((new ComponentBuilder()).setItems(NamedKey.create((TextUtil.isEmpty(item.getLabel()) ? item.getName() : item.getLabel()), TypeTag.BODY)).setLeftEdge(iconId == -1 ? null : this.glyphCache.getGlyphImage(this.glyphCache.charForKey((long) iconId))).setTopEdge(focusedIconId == -1 ? null : this.glyphCache.getGlyphImage(this.glyphCache.charForKey((long) focusedIconId))).setRightEdge(this.catalog.isLeaf(childKeys[i]) ? null : UiHelper.getInstance().getMainLayout().getGlyphImage(Glyphs.ARROW)).setBottomEdge(this.catalog.isLeaf(childKeys[i]) ? null : UiHelper.getInstance().getMainLayout().getGlyphImage(UiHelper.glyphAr)).setLayoutMode(4).setActionId(753).setActionData(position++).build());
                }
            }
        }

    }

    public static void setSavedPath(String path) {
        pendingPath = path;
    }

    private int childIndex(String[] childKeys, int position) {
        for (int i = 0; i < childKeys.length; ++i) {
            // The position counts down only on non-separator entries, so the loop returns the
            // array index of the n-th real item. It returns -1 when there are fewer real items
            // than that.
            if (!catalog.getItem(childKeys[i]).isSeparator() && position-- == 0) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasSubcategories(String key) {
        CategoryGroup group = catalog.getGroup(key);
        // A missing group counts as having no subcategories.
        return group == null ? false : group.getItems().length > 0;
    }

    private ListScreenModel buildSubcategoryList(String key) {
        String title;
        if (CategoryScreen.isRestricted()) {
            title = this.getListTitle();
        } else if ("__ROOT".equals(key)) {
            title = StringTable.getString(102);
        } else {
            title = catalog.getItem(key).getName();
        }

        Vector items = new Vector();
        this.addCategoryItems(items, key);
        return new ListScreenModel(title, this.headerTitle, null, items, this.levelPositions[this.depth], false);
    }

    public static boolean isRestricted() {
        return false;
    }

    protected String getListTitle() {
        return this.categoryMode ? StringTable.getString(8) : StringTable.getString(681);
    }

    @Override
    public void restart() {
        // Pushes the current dialog and clears the screen, then rebuilds the list only if the user
        // is still browsing (state 3).
        this.pushScreen(this.currentScreen);
        super.clearScreen();
        if (this.state == 3) {
            this.showCurrentScreen();
        }

    }

    @Override
    public int handleKeyEvent(KeyPress key) {
        int result;
        if (this.busy) {
            result = 3;
        } else if (key.getRepeatCount() == 8) {
            // Back handling can change state: at the root onDone sets 2, and deeper it sets 3. The
            // new value is returned.
            this.onDone();
            result = this.state;
        } else {
            this.currentScreen.handleKeyEvent(key);
            result = 3;
        }

        return result;
    }

    @Override
    public int handlePointerEvent(MotionSample sample) {
        // Pointer input is always forwarded to the dialog and always returns 3.
        this.currentScreen.handlePointerEvent(sample);
        return 3;
    }

    @Override
    protected void start4() {
        // Each start goes back to level 0 at initialIndex.
        this.depth = 0;
        this.levelPositions[0] = CategoryScreen.initialIndex;
        this.setState(3);
        this.showCurrentScreen();
    }

    protected void setState(int state) {
        this.state = state;
    }

    @Override
    public void onItemChanged(MenuItem2 item, Object data) {
        // setting09 accepts the typed text. After normalizing, empty text deletes the name being
        // edited and redisplays the list. Non-empty text is remembered, replaces the old name if
        // it was renamed, and finishes with state 1. setting01 cancels the entry and rebuilds the
        // list.
        if (item.equals(SettingsKeys.setting09)) {
            String name = TextUtil.normalize(this.command.getLabel(), true, true, false);
            if (name.length() == 0) {
                memory.removeByName(this.itemName);
                this.showCurrentScreen();
            } else {
                memory.addByName(name);
                if (!name.equals(this.itemName)) {
                    memory.removeByName(this.itemName);
                }

                this.selectedName = name;
                this.setState(1);
            }
        } else if (item.equals(SettingsKeys.setting01)) {
            this.busy = false;
            this.showCurrentScreen();
        }

    }

    protected void showMessage(String label) {
        this.itemFactory = AppContext.getInstance().getItemFactory();
        String prompt = TextUtil.format(StringTable.getString(677), StringTable.getString(675));
        this.command = this.itemFactory.createItem(this, prompt, SettingsKeys.setting09, SettingsKeys.setting01);
        // Sets a delay of 200 on the command and starts it with the given label as its text.
        this.command.setDelay(200);
        this.command.setLabel(label);
        // Set before run() so that keys arriving while the entry is open are swallowed.
        this.busy = true;
        this.command.run();
    }

    protected void selectItem(String label, int index) {
        // Matches the root list row labelled with string 102. The caller has already set navMode
        // to 2, so showing the screen with key "__ROOT" lists the top-level categories from
        // position 0.
        if (StringTable.getString(102).equals(label)) {
            Logger.log((short) 68, "e", "c");
            this.categoryKey = "__ROOT";
            this.levelPositions[this.depth] = 0;
            this.showCurrentScreen();
        } else {
            CategoryGroup group = this.catalog.getGroup(this.categoryKey);
            String[] childKeys = group.getItems();
            // index is a position among non-separator children, so childIndex converts it to an
            // array index first.
            CategoryItem item = this.catalog.getItem(childKeys[this.childIndex(childKeys, index)]);
            String name = item.getName();
            CategoryItem selected = item;
            if (selected == null) {
                this.memory.addByName(name);
                this.selectedName = name;
                --this.depth;
                this.setState(1);
            } else {
                this.categoryKey = selected.getId();
                CategoryCatalog currentCatalog = this.catalog;
                String key = this.categoryKey;

                // Choosing a leaf remembers its name, undoes the depth increment the caller made
                // and finishes with state 1. Choosing any other item descends, and the new level
                // starts at row 0.
                if (currentCatalog.isLeaf(key)) {
                    Logger.log((short) 68, "l", key);
                    this.memory.addByName(name);
                    this.selectedName = name;
                    --this.depth;
                    this.setState(1);
                } else {
                    Logger.log((short) 68, "p", key);
                    this.levelPositions[this.depth] = 0;
                    this.showCurrentScreen();
                }
            }
        }

    }

    @Override
    public boolean onResult(int commandCode, int index, Object data) {
        // data is used as text only when it is a String, and text is null otherwise.
        String text = null;
        if (data instanceof String) {
            text = (String) data;
        }

        boolean handled = true;
        switch(commandCode) {
            case 10:
                this.setState(1);
                break;
            case 11:
                this.setState(2);
                break;
            case 750:
                Logger.log((short) 68, "e", "r");
                // Opens the recent names: saves the current row at this depth, moves one level
                // down and starts that level at row 0.
                this.categoryKey = "__RECENTS";
                this.navMode = 1;
                this.levelPositions[this.depth++] = index;
                this.levelPositions[this.depth] = 0;
                this.showCurrentScreen();
                break;
            case 751:
                this.itemName = null;
                // Starts a new entry with pendingPath as its text. itemName is null, so accepting
                // the entry removes no old name.
                this.showMessage(pendingPath);
                break;
            case 752:
                // Edits an existing recent name. itemName keeps the old name so onItemChanged can
                // replace it.
                this.itemName = text;
                this.showMessage(text);
                break;
            case 753:
                // Descends into a category: saves the row and moves down before selectItem decides
                // between a leaf and a group.
                this.navMode = 2;
                this.levelPositions[this.depth++] = index;
                this.selectItem(text, index);
                break;
            case 754:
                this.selectedName = text;
                this.memory.addByName(this.selectedName);
                this.setState(1);
                break;
            case 755:
                this.onDone();
                break;
            case 756:
                // Expects a String[] holding the old name and then the new name. The old name is
                // removed, and the new one is stored with state 1, or state 2 is set when the new
                // name is empty.
                String[] names = (String[]) data;
                this.itemName = names[0];
                this.selectedName = names[1];
                this.memory.removeByName(this.itemName);
                if (!TextUtil.isEmpty(this.selectedName)) {
                    this.memory.addByName(this.selectedName);
                    this.setState(1);
                } else {
                    this.setState(2);
                }
                break;
            default:
                break;
        }

        return handled;
    }

    @Override
    protected void clearScreen() {
        super.clearScreen();
        // Also clears the catalog's busy flag and resets navMode, so the next start begins at the
        // root list.
        CategoryCatalog.getInstance().setBusy(false);
        this.navMode = 0;
    }

    public void setPageLimit(String limit) {
        this.pageLimit = limit;
    }

    public void setCategoryMode(boolean categoryMode) {
        this.categoryMode = categoryMode;
    }

    @Override
    public MenuItem2 getDefaultMode() {
        // onDone relies on this: setting01 marks the root, where back leaves the screen.
        return this.isAtRoot() ? SettingsKeys.setting01 : SettingsKeys.setting07;
    }

    public void setLocationLabel(String label) {
        this.locationLabel = label;
    }

    @Override
    public MenuItem2 getCurrentMode() {
        return AppContext.getInstance().isMenuHidden() ? null : SettingsKeys.setting06;
    }

    @Override
    public void onDone() {
        // At the root, back finishes with state 2. Deeper, back steps up one level, but from a
        // subcategory it jumps straight to "__ROOT" at depth 1. Example: root, then __ROOT at
        // depth 1, then X at depth 2. Back from X gives __ROOT at depth 1, and back again gives
        // the root list at depth 0.
        if (this.getDefaultMode().equals(SettingsKeys.setting01)) {
            this.setState(2);
        } else {
            --this.depth;
            if (this.navMode == 2) {
                if (this.categoryKey.equals("__ROOT")) {
                    this.navMode = 0;
                } else {
                    this.categoryKey = "__ROOT";
                    this.depth = 1;
                }
            } else {
                this.navMode = 0;
            }

            this.showCurrentScreen();
            this.setState(3);
        }

    }

    protected ListScreenModel buildModel() {
        // Any rebuild ends text entry, so busy is cleared here.
        this.busy = false;
        Object model = this.isAtRoot() ? this.buildRootList() : (this.isRecents() ? this.buildMemoryList() : this.buildSubcategoryList(this.categoryKey));
        return (ListScreenModel) model;
    }

    protected ListScreenModel buildRootList() {
        String title = this.getListTitle();
        Vector items = new Vector();
        // Only rows with action data advance position, so the separator does not take a number.
        int position = 0;

        if (!CategoryScreen.isRestricted()) {
            items.addElement((new ComponentBuilder()).setItems(NamedKey.create(StringTable.getString(863), TypeTag.BODY)).setActionId(751).setActionData(position++).setLayoutMode(4).build());
            this.addSeparator(items);
        }

        if (this.memory.size() > 0 && !CategoryScreen.isRestricted()) {
            items.addElement((new ComponentBuilder()).setItems(NamedKey.create(StringTable.getString(550), TypeTag.BODY)).setRightEdge(UiHelper.getInstance().getMainLayout().getGlyphImage(Glyphs.ARROW)).setBottomEdge(UiHelper.getInstance().getMainLayout().getGlyphImage(UiHelper.glyphAr)).setActionId(750).setActionData(position++).setLayoutMode(4).build());
        }

        // The row labelled with string 102 appears only when "__ROOT" has children. It uses action
        // 753, which selectItem recognizes by its label.
        if (this.hasSubcategories("__ROOT")) {
            Logger.log((short) 68, "e", "i");
            items.addElement((new ComponentBuilder()).setItems(NamedKey.create(StringTable.getString(102), TypeTag.BODY)).setRightEdge(UiHelper.getInstance().getMainLayout().getGlyphImage(Glyphs.ARROW)).setBottomEdge(UiHelper.getInstance().getMainLayout().getGlyphImage(UiHelper.glyphAr)).setActionId(753).setActionData(position++).setLayoutMode(4).build());
        }

        return new ListScreenModel(title, this.headerTitle, null, items, this.levelPositions[this.depth], true);
    }

    @Override
    public boolean isFinished() {
        return this.state == 1 || this.state == 2 || this.state == 8;
    }

    public String getLocationText() {
        // selectedName, followed by " loc:" and the location label when one is set. For example,
        // "Cafe" and "Home" give "Cafe loc:Home". A null selectedName becomes "null" through
        // string concatenation.
        return this.selectedName + (this.locationLabel == null ? "" : " loc:" + this.locationLabel);
    }

    public int getDefaultId() {
        return -1;
    }

    protected boolean isAtRoot() {
        return this.navMode == 0;
    }

    protected boolean isRecents() {
        return this.navMode == 1;
    }

    public String getPageLimit() {
        return this.pageLimit;
    }

    public boolean isPendingLoad() {
        return this.state == 2;
    }
}
