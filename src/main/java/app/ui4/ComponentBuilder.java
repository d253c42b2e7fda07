/*
 * Collects component settings in mutable fields and turns them into a ComponentSpec in build; the
 * builder can be reused, and each build makes a new spec from the current values. The items field
 * is never null, because each setItems overload maps null to an empty array, which add relies on
 * for its length.
 */
package app.ui4;

import java.util.Vector;

import app.dialogs.ActionHandler;
import app.text.Image;

/**
 * Fluent builder for ComponentSpec; every setter returns this. Counts and the ItemInfo action ids and state start at -1,
 * gap at 1, and visible at true. Everything else starts at zero, false or null.
 */
public class ComponentBuilder {

    private ActionHandler border;
    /**
     * build passes this array reference on, so specs share it until setItems or add replaces it.
     */
    private NamedKey[] items = new NamedKey[0];
    private int columnCount = -1;
    private int rowCount = -1;
    private TextSpan leftEdge = null;
    private TextSpan topEdge = null;
    private TextSpan rightEdge = null;
    private TextSpan bottomEdge = null;
    private int layoutMode = 0;
    private String label = null;
    private int flags = 0;
    private boolean visible = true;
    private NamedKey first = null;
    private NamedKey second = null;
    /**
     * tag, focusable and wrapping are public and can also be assigned directly, bypassing the
     * setters.
     */
    public Object tag = null;
    private int gap = 1;
    private int actionId = -1;
    private int actionData = -1;
    private int altActionId = -1;
    private int enabledState = -1;
    public boolean focusable = false;
    public boolean wrapping = false;

    public ComponentSpec build() {
        return new ComponentSpec(this.items,
                this.columnCount,
                this.rowCount,
                this.leftEdge, this.topEdge,
                this.rightEdge,
                this.bottomEdge,
                this.layoutMode,
                this.label,
                this.gap, this.actionId,
                this.actionData,
                this.altActionId,
                this.enabledState,
                this.flags,
                this.visible,
                this.first,
                this.second,
                this.border,
                this.tag,
                this.focusable,
                this.wrapping);
    }

    public ComponentBuilder setColumnCount(int count) {
        this.columnCount = count;
        return this;
    }

    public ComponentBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public ComponentBuilder setLabel(String value) {
        this.label = value;
        return this;
    }

    /**
     * Entries are converted by StyledStringUtil.toArray; a null vector gives no items.
     */
    public ComponentBuilder setItems(Vector entries) {
        if (entries == null) {
            this.items = new NamedKey[0];
        } else {
            this.items = StyledStringUtil.toArray(entries);
        }

        return this;
    }

    public ComponentBuilder setBorder(ActionHandler value) {
        this.border = value;
        return this;
    }

    public ComponentBuilder setLeftEdge(TextSpan value) {
        this.leftEdge = value;
        return this;
    }

    /**
     * Replaces all items with just this key, or with none for null.
     */
    public ComponentBuilder setItems(NamedKey str) {
        if (str == null) {
            this.items = new NamedKey[0];
        } else {
            this.items = new NamedKey[]{str};
        }

        return this;
    }

    /** Appends one key after the items already set. */
    public ComponentBuilder add(NamedKey key) {
        // A new array is built on each call, so an array handed to setItems is never written; a
        // null key is stored as an element.
        NamedKey[] grown = new NamedKey[this.items.length + 1];
        System.arraycopy(this.items, 0, grown, 0, this.items.length);
        grown[this.items.length] = key;
        this.items = grown;
        return this;
    }

    /**
     * Bitmap overloads wrap the image with TextSpan.ofBitmap, while TextSpan overloads store the
     * span as given.
     */
    public ComponentBuilder setLeftEdge(Image bitmap) {
        this.leftEdge = TextSpan.ofBitmap(bitmap);
        return this;
    }

    public ComponentBuilder setVisible(boolean isVisible) {
        this.visible = isVisible;
        return this;
    }

    /**
     * Keeps the caller's array without copying, so later changes to it show in the items.
     */
    public ComponentBuilder setItems(NamedKey[] array) {
        if (array == null) {
            this.items = new NamedKey[0];
        } else {
            this.items = array;
        }

        return this;
    }

    public ComponentBuilder setRowCount(int count) {
        this.rowCount = count;
        return this;
    }

    public ComponentBuilder setRightEdge(TextSpan value) {
        this.rightEdge = value;
        return this;
    }

    public ComponentBuilder setFirst(NamedKey value) {
        this.first = value;
        return this;
    }

    public ComponentBuilder setTopEdge(Image bitmap) {
        this.topEdge = TextSpan.ofBitmap(bitmap);
        return this;
    }

    public ComponentBuilder setWrapping(boolean enabled) {
        this.wrapping = enabled;
        return this;
    }

    /**
     * Accepts 0 to 20 inclusive. Anything else, such as 21 or -1, throws and leaves the current
     * mode unchanged.
     */
    public ComponentBuilder setLayoutMode(int newLayout) {
        if (newLayout >= 0 && newLayout <= 20) {
            this.layoutMode = newLayout;
            return this;
        } else {
            throw new IllegalArgumentException("unrecognized newLayout value");
        }
    }

    public ComponentBuilder setSecond(NamedKey value) {
        this.second = value;
        return this;
    }

    public ComponentBuilder setRightEdge(Image bitmap) {
        this.rightEdge = TextSpan.ofBitmap(bitmap);
        return this;
    }

    public ComponentBuilder setFocusable(boolean enabled) {
        this.focusable = enabled;
        return this;
    }

    public ComponentBuilder setFlags(int newFlags) {
        this.flags = newFlags;
        return this;
    }

    public ComponentBuilder setBottomEdge(Image bitmap) {
        this.bottomEdge = TextSpan.ofBitmap(bitmap);
        return this;
    }

    public ComponentBuilder setActionId(int id) {
        this.actionId = id;
        return this;
    }

    public ComponentBuilder setActionData(int data) {
        this.actionData = data;
        return this;
    }

    public ComponentBuilder setAltActionId(int id) {
        this.altActionId = id;
        return this;
    }

    public ComponentBuilder setEnabledState(int state) {
        this.enabledState = state;
        return this;
    }

    public ComponentBuilder setGap(int gap) {
        this.gap = gap;
        return this;
    }
}
