package app.mapview;

import model.TextItem;

/**
 * The spec of a text cell: its styled lines, icons, size limits and options. Fields are public and
 * final; the lines array is shared with whoever supplied it.
 */
public class SuggestMovementMethod {

    public final ItemKey[] lines;
    public final int columns;
    public final int rows;
    public final IconInfo leftIcon;
    public final IconInfo topIcon;
    public final IconInfo icon;
    public final IconInfo bottomIcon;
    public final int layout;
    public final String label;
    public final int gap;
    public final int minHeight;
    public final int minWidth;
    public final int maxHeight;
    public final int maxWidth;
    public final int flags;
    public final boolean visible;
    /** Text shown in a box at the right end of the cell, or null. */
    public final TextItem trailing;
    public final TextItem link;
    public final Object action;
    public final Object tag;
    private final boolean editable;
    /** Whether long lines wrap rather than being cut. */
    public final boolean wrapText;

    public SuggestMovementMethod(ItemKey[] lines, int columns, int rows, IconInfo leftIcon,
            IconInfo topIcon, IconInfo icon, IconInfo bottomIcon, int layout, String label, int gap,
            int minHeight, int minWidth, int maxHeight, int maxWidth, int flags, boolean visible,
            TextItem trailing, TextItem link, Object action, Object tag, boolean editable,
            boolean wrapText) {
        this.lines = lines;
        this.columns = columns;
        this.rows = rows;
        this.leftIcon = leftIcon;
        this.topIcon = topIcon;
        this.icon = icon;
        this.bottomIcon = bottomIcon;
        this.layout = layout;
        this.label = label;
        this.gap = gap;
        this.minHeight = minHeight;
        this.minWidth = minWidth;
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
        this.flags = flags;
        this.visible = visible;
        this.trailing = trailing;
        this.link = link;
        this.action = action;
        this.tag = tag;
        this.editable = editable;
        this.wrapText = wrapText;
    }

    /**
     * True when the cell has an icon at its right.
     */
    public boolean hasIcon() {
        return icon != null;
    }

    public boolean isEditable() {
        return editable;
    }
}
