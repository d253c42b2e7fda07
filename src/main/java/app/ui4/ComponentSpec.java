/*
 * Read-only bundle of component settings, made by ComponentBuilder.build through the protected
 * constructor, extending ItemInfo with the action values. Fields are public and final, but the
 * items array and the referenced objects are shared, not copied.
 */
package app.ui4;

import app.dialogs.ActionHandler;

public class ComponentSpec
        extends ItemInfo {

    public final NamedKey[] items;
    public final int columnCount;
    public final int rowCount;
    public final TextSpan leftEdge;
    public final TextSpan topEdge;
    public final TextSpan rightEdge;
    public final TextSpan bottomEdge;
    public final int gap;
    public final String label;
    public final int flags;
    public final int layoutMode;
    public final boolean wrapping;
    public final NamedKey first;
    public final NamedKey second;
    public final ActionHandler border;
    public final Object tag;
    public final boolean visible;
    public final boolean enabled;

    /**
     * Stores each argument without checks or copies. The action id, action data, alternate action id and enabled state go to ItemInfo.
     */
    protected ComponentSpec(NamedKey[] strings,
                            int count,
                            int max,
                            TextSpan leftEdge,
                            TextSpan topEdge,
                            TextSpan rightEdge,
                            TextSpan bottomEdge,
                            int index,
                            String label,
                            int gap,
                            int actionId,
                            int actionData,
                            int altActionId,
                            int enabledState,
                            int flags,
                            boolean visible,
                            NamedKey key,
                            NamedKey key2,
                            ActionHandler adapter,
                            Object tag,
                            boolean enabled,
                            boolean wrapping) {
        super(actionId, actionData, altActionId, enabledState);
        this.items = strings;
        this.columnCount = count;
        this.rowCount = max;
        this.leftEdge = leftEdge;
        this.topEdge = topEdge;
        this.rightEdge = rightEdge;
        this.bottomEdge = bottomEdge;
        this.gap = index;
        this.label = label;
        this.flags = gap;
        this.layoutMode = flags;
        this.wrapping = visible;
        this.first = key;
        this.second = key2;
        this.border = adapter;
        this.tag = tag;
        this.visible = enabled;
        this.enabled = wrapping;
    }

    /**
     * An edge counts only when the span exists and carries a bitmap, so a span without a bitmap is
     * treated as absent.
     */
    public boolean hasLeftEdge() {
        return this.leftEdge != null && this.leftEdge.bitmap != null;
    }

    /**
     * Same rule as hasLeftEdge, for the right side.
     */
    public boolean hasRightEdge() {
        return this.rightEdge != null && this.rightEdge.bitmap != null;
    }

    /**
     * A spec with a plain-text label is a field the user edits; its text goes back as the value
     * of the spec's action.
     */
    public boolean isEditable() {
        return this.label != null;
    }
}
