package app.catalog;

import app.descriptors.DescriptorRegistry;
import app.layers.LayerModel;
import app.tags.ProtoMessage;

/**
 * An entry of the category catalog: a category to search for (or a folder of them), a layer to
 * add, or a separator. Its record holds the kind at field 1, the id at 2, the name at 3, the
 * label at 4, the details at 5 and the icon id at 6.
 */
public class CategoryItem {
    static final int KIND_HIDDEN = 0;
    static final int KIND_CATEGORY = 1;
    static final int KIND_LAYER = 2;
    static final int KIND_SEPARATOR = 3;

    private final ProtoMessage entry;
    private final LayerModel layer;

    CategoryItem(ProtoMessage entry, LayerModel layer) {
        this.entry = entry;
        this.layer = layer;
    }

    /** A category known only by its name, as the user typed it. */
    public static CategoryItem named(String name) {
        ProtoMessage entry = new ProtoMessage(DescriptorRegistry.entryDescriptor);
        entry.setString(2, name);
        entry.setString(3, name);
        return new CategoryItem(entry, null);
    }

    private int getKind() {
        return entry.getInt(1);
    }

    public String getId() {
        return entry.getString(2);
    }

    /** The name, which is also what is searched for. */
    public String getName() {
        String name = entry.getString(3);
        return name != null ? name : getId();
    }

    /** The text shown instead of the name, or an empty string. */
    public String getLabel() {
        String label = entry.getString(4);
        return label != null ? label : "";
    }

    /** The icon id, -1 for none. */
    public int getIconId() {
        return entry.has(6) ? entry.getInt(6) : -1;
    }

    /** The first detail record of the entry, or null when it has none. */
    public ProtoMessage getContent() {
        return entry.getCount(5) > 0 ? entry.getMessageAt(5, 0) : null;
    }

    /** The entry adds a layer, getLayer(). */
    public boolean isGroup() {
        return getKind() == KIND_LAYER && layer != null;
    }

    public LayerModel getLayer() {
        return layer;
    }

    public boolean isSeparator() {
        return getKind() == KIND_SEPARATOR;
    }

    /** Shown in lists and suggestions. */
    public boolean isVisible() {
        return getKind() != KIND_HIDDEN && !isSeparator();
    }
}
