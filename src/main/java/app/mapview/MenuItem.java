package app.mapview;

/**
 * One row of a menu or list dialog, as MenuItemBuilder builds it: its styled text, icons, the
 * command it sends when chosen and how it is laid out. Fields are public and final; arrays are
 * shared with the builder that made them.
 */
public class MenuItem {

    /** The styled text parts, in reading order. */
    public final ItemKey[] keys;
    /** Icon at the start of the row, its variant while selected, and a large picture. */
    public final Object icon;
    public final Object selectedIcon;
    public final Object image;
    /** Icon at the end of the row. */
    public final Object badge;
    /** Text at the end of the row, such as a counter or a hint. */
    public final ItemKey trailing;
    public final Object leftText;
    public final Object rightText;
    /** Check box state, or null for a row without one. */
    public final Boolean checked;
    /** The command sent when the row is chosen, with its argument. */
    public final int command;
    public final int index;
    /** The command sent when the row's text is edited. */
    public final int editCommand;
    public final int id;
    public final int group;
    public final Object action;
    public final int layout;
    public final int flags;
    /** Text lines an editable row shows. */
    public final int lines;
    public final int selection;
    public final int pointer;
    public final boolean selectable;
    public final boolean bookmarkable;
    public final boolean bookmarked;
    public final boolean linked;
    public final boolean saved;
    public final Object summary;
    public final Object label;
    public final Object widget;
    public final Object row;
    public final Object tag;
    public final Object listener;
    public final String url;

    MenuItem(MenuItemBuilder b) {
        this.keys = b.keys();
        this.icon = b.icon;
        this.selectedIcon = b.selectedIcon;
        this.image = b.image;
        this.badge = b.badge;
        this.trailing = b.trailing;
        this.leftText = b.leftText;
        this.rightText = b.rightText;
        this.checked = b.checked;
        this.command = b.command;
        this.index = b.index;
        this.editCommand = b.editCommand;
        this.id = b.id;
        this.group = b.group;
        this.action = b.action;
        this.layout = b.layout;
        this.flags = b.flags;
        this.lines = b.lines;
        this.selection = b.selection;
        this.pointer = b.pointer;
        this.selectable = b.selectable;
        this.bookmarkable = b.bookmarkable;
        this.bookmarked = b.bookmarked;
        this.linked = b.linked;
        this.saved = b.saved;
        this.summary = b.summary;
        this.label = b.label;
        this.widget = b.widget;
        this.row = b.row;
        this.tag = b.tag;
        this.listener = b.listener;
        this.url = b.url;
    }
}
