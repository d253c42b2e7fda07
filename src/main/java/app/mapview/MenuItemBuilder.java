package app.mapview;

import java.util.Vector;

/**
 * Fluent builder for MenuItem; every setter returns this. Commands, indexes and sizes start at
 * -1, flags and layout at 0, and rows are selectable until told otherwise.
 */
public class MenuItemBuilder {

    private final Vector parts = new Vector();
    Object icon;
    Object selectedIcon;
    Object image;
    Object badge;
    ItemKey trailing;
    Object leftText;
    Object rightText;
    Boolean checked;
    int command = -1;
    int index = -1;
    int editCommand = -1;
    int id = -1;
    int group = -1;
    Object action;
    int layout;
    int flags;
    int lines = -1;
    int selection = -1;
    int pointer = -1;
    boolean selectable = true;
    boolean bookmarkable;
    boolean bookmarked;
    boolean linked;
    boolean saved;
    Object summary;
    Object label;
    Object widget;
    Object row;
    Object tag;
    Object listener;
    String url;

    /**
     * Each call makes a new item with the current values.
     */
    public MenuItem build() {
        return new MenuItem(this);
    }

    ItemKey[] keys() {
        ItemKey[] result = new ItemKey[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Replaces the text with one part; null leaves the row without text.
     */
    public MenuItemBuilder setLabel(ItemKey key) {
        parts.removeAllElements();
        if (key != null) {
            parts.addElement(key);
        }
        return this;
    }

    public MenuItemBuilder setLabel(ItemKey[] keys) {
        parts.removeAllElements();
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                parts.addElement(keys[i]);
            }
        }
        return this;
    }

    /**
     * The Vector holds ItemKeys; it is copied.
     */
    public MenuItemBuilder setLabel(Vector keys) {
        parts.removeAllElements();
        return add(keys);
    }

    /**
     * Adds a component by its kind: an ItemKey or a Vector of them extends the text, a String
     * becomes a text part in the body style, a Boolean is the check box state, and anything else
     * is the row's icon. null adds nothing.
     */
    public MenuItemBuilder add(Object component) {
        if (component instanceof ItemKey) {
            parts.addElement(component);
        } else if (component instanceof Vector) {
            Vector keys = (Vector) component;
            for (int i = 0; i < keys.size(); i++) {
                parts.addElement(keys.elementAt(i));
            }
        } else if (component instanceof String) {
            parts.addElement(ItemKey.create((String) component, StyleConstants.BODY));
        } else if (component instanceof Boolean) {
            checked = (Boolean) component;
        } else if (component != null) {
            icon = component;
        }
        return this;
    }

    public MenuItemBuilder setIcon(Object icon) {
        this.icon = icon;
        return this;
    }

    public MenuItemBuilder selectedIcon(Object icon) {
        this.selectedIcon = icon;
        return this;
    }

    public MenuItemBuilder setImage(Object image) {
        this.image = image;
        return this;
    }

    public MenuItemBuilder setBadge(Object badge) {
        this.badge = badge;
        return this;
    }

    public MenuItemBuilder setTrailing(ItemKey trailing) {
        this.trailing = trailing;
        return this;
    }

    public MenuItemBuilder leftText(Object text) {
        this.leftText = text;
        return this;
    }

    public MenuItemBuilder rightText(Object text) {
        this.rightText = text;
        return this;
    }

    public MenuItemBuilder setCommand(int command) {
        this.command = command;
        return this;
    }

    public MenuItemBuilder setIndex(int index) {
        this.index = index;
        return this;
    }

    public MenuItemBuilder setEditCommand(int command) {
        this.editCommand = command;
        return this;
    }

    public MenuItemBuilder setId(int id) {
        this.id = id;
        return this;
    }

    public MenuItemBuilder group(int group) {
        this.group = group;
        return this;
    }

    /**
     * An action object run when the row is chosen, in place of a plain command.
     */
    public MenuItemBuilder setAction(Object action) {
        this.action = action;
        return this;
    }

    public MenuItemBuilder setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    public MenuItemBuilder setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public MenuItemBuilder setLines(int lines) {
        this.lines = lines;
        return this;
    }

    public MenuItemBuilder setSelection(int selection) {
        this.selection = selection;
        return this;
    }

    public MenuItemBuilder setPointer(int pointer) {
        this.pointer = pointer;
        return this;
    }

    public MenuItemBuilder setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public MenuItemBuilder setBookmarkable(boolean bookmarkable) {
        this.bookmarkable = bookmarkable;
        return this;
    }

    public MenuItemBuilder setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
        return this;
    }

    public MenuItemBuilder setLinked(boolean linked) {
        this.linked = linked;
        return this;
    }

    public MenuItemBuilder setSaved(boolean saved) {
        this.saved = saved;
        return this;
    }

    public MenuItemBuilder setSummary(Object summary) {
        this.summary = summary;
        return this;
    }

    public MenuItemBuilder label(Object label) {
        this.label = label;
        return this;
    }

    public MenuItemBuilder setWidget(Object widget) {
        this.widget = widget;
        return this;
    }

    public MenuItemBuilder setRow(Object row) {
        this.row = row;
        return this;
    }

    public MenuItemBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Receives clicks on the row's icons.
     */
    public MenuItemBuilder setListener(Object listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The page the row opens.
     */
    public MenuItemBuilder setUrl(String url) {
        this.url = url;
        return this;
    }
}
