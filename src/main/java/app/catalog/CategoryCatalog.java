package app.catalog;

import app.core.AppContext;
import app.core.PersistentStore;
import app.descriptors.DescriptorRegistry;
import app.io.Storage;
import app.layers.LayerModel;
import app.net.BaseRequest;
import app.net.EventBus;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.ui4.GlyphCache;
import app.ui4.UiHelper;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The category catalog the server sends: groups of entries under the root "__ROOT" (search
 * categories, bookmark folders, layers to add), the layers themselves and the icons. It is kept
 * in the storage and asked for at the first use and again on refresh; a new one that arrives
 * while a screen shows the catalog waits until the screen is done.
 */
public class CategoryCatalog {
    private static final String RECORD = "CATEGORY_CATALOG";
    /** Focused icons are kept under the icon id plus this. */
    private static final int FOCUSED = 0x10000;

    private static CategoryCatalog instance;

    private final Hashtable groups = new Hashtable();
    private final Hashtable items = new Hashtable();
    private final Vector itemList = new Vector();
    private final Vector layers = new Vector();
    private final Hashtable focusedIcons = new Hashtable();
    private int version;
    private boolean busy;
    private ProtoMessage pending;

    private CategoryCatalog() {
        DataInput in = PersistentStore.read(RECORD);
        if (in != null) {
            try {
                ProtoMessage catalog = new ProtoMessage(DescriptorRegistry.categoryDescriptor);
                catalog.readFrom((java.io.InputStream) in, in.readInt());
                apply(catalog);
            } catch (IOException e) {
                // a damaged record is replaced by the next refresh
            }
        }
        refresh();
    }

    public static synchronized CategoryCatalog getInstance() {
        if (instance == null) {
            instance = new CategoryCatalog();
        }
        return instance;
    }

    /** Asks the server for the catalog, sending the version held now. */
    public void refresh() {
        EventBus.getInstance().post(new CatalogRequest(this, version));
    }

    /** While a screen shows the catalog, a new one is held back. */
    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
        if (!busy && pending != null) {
            apply(pending);
            pending = null;
        }
    }

    synchronized void onCatalog(ProtoMessage catalog) {
        save(catalog);
        if (busy) {
            pending = catalog;
        } else {
            apply(catalog);
        }
    }

    private void save(ProtoMessage catalog) {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            catalog.writeWithSizeTo(bytes);
            Storage storage = AppContext.getInstance().getStorage();
            storage.write(bytes.toByteArray(), RECORD);
        } catch (IOException e) {
            // kept in memory only; the next start asks again
        }
    }

    private synchronized void apply(ProtoMessage catalog) {
        version = catalog.getInt(1);
        layers.removeAllElements();
        for (int i = 0; i < catalog.getCount(7); i++) {
            layers.addElement(new LayerModel(catalog.getMessageAt(7, i)));
        }
        groups.clear();
        for (int i = 0; i < catalog.getCount(5); i++) {
            ProtoMessage group = catalog.getMessageAt(5, i);
            String[] keys = new String[group.getCount(2)];
            for (int j = 0; j < keys.length; j++) {
                keys[j] = group.getStringAt(2, j);
            }
            groups.put(group.getString(1), new CategoryGroup(group.getString(1), keys));
        }
        items.clear();
        itemList.removeAllElements();
        for (int i = 0; i < catalog.getCount(6); i++) {
            ProtoMessage entry = catalog.getMessageAt(6, i);
            CategoryItem item = new CategoryItem(entry, getCategory(entry.getString(2)));
            items.put(item.getId(), item);
            itemList.addElement(item);
        }
        GlyphCache icons = getGlyphCache();
        focusedIcons.clear();
        for (int i = 0; i < catalog.getCount(8); i++) {
            ProtoMessage icon = catalog.getMessageAt(8, i);
            int id = icon.getInt(9);
            icons.putEntry(icon.getBytes(10), id);
            if (icon.has(11)) {
                icons.putEntry(icon.getBytes(11), id + FOCUSED);
                focusedIcons.put(new Integer(id), new Integer(id + FOCUSED));
            }
        }
    }

    /** The group under the key, or null. */
    public synchronized CategoryGroup getGroup(String key) {
        return key == null ? null : (CategoryGroup) groups.get(key);
    }

    /** The entry with the id, or null. */
    public synchronized CategoryItem getItem(String id) {
        return id == null ? null : (CategoryItem) items.get(id);
    }

    /** All entries, in catalog order. */
    public synchronized Vector getItems() {
        return itemList;
    }

    /** The visible entry whose name or label is the query, ignoring case, or null. */
    public synchronized CategoryItem findItem(String query) {
        if (query == null) {
            return null;
        }
        String text = query.trim();
        for (int i = 0; i < itemList.size(); i++) {
            CategoryItem item = (CategoryItem) itemList.elementAt(i);
            if (item.isVisible() && (text.equalsIgnoreCase(item.getName())
                    || text.equalsIgnoreCase(item.getLabel()))) {
                return item;
            }
        }
        return null;
    }

    /** An entry without a group of its own ends a search. */
    public synchronized boolean isLeaf(String id) {
        return !groups.containsKey(id);
    }

    /** Only entries that end a search are suggested. */
    public boolean isAllowed(String id) {
        return isLeaf(id);
    }

    /** The icons of the entries, by icon id. */
    public GlyphCache getGlyphCache() {
        return UiHelper.getInstance().getSearchCards();
    }

    /** The id of the focused form of an icon, or -1 when it has none. */
    public synchronized int getFocusedIconId(int iconId) {
        Integer focused = (Integer) focusedIcons.get(new Integer(iconId));
        return focused == null ? -1 : focused.intValue();
    }

    /** The layers of the catalog, in catalog order. */
    public synchronized Vector getLayers() {
        return layers;
    }

    /** The catalog layer with the key, or null. */
    public synchronized LayerModel getCategory(String key) {
        for (Enumeration e = layers.elements(); e.hasMoreElements();) {
            LayerModel layer = (LayerModel) e.nextElement();
            if (layer.getKey().equals(key)) {
                return layer;
            }
        }
        return null;
    }

    /** The first catalog layer, or null when there is none. */
    public synchronized LayerModel getDefaultCategory() {
        return layers.isEmpty() ? null : (LayerModel) layers.firstElement();
    }

    /** Asks for the catalog, sending the version held; the reply is the catalog. */
    static class CatalogRequest extends BaseRequest {
        private final CategoryCatalog catalog;
        private final int version;

        CatalogRequest(CategoryCatalog catalog, int version) {
            this.catalog = catalog;
            this.version = version;
        }

        public int getMessageType() {
            return 86;
        }

        public void write(DataOutput output) throws IOException {
            ProtoMessage request = new ProtoMessage(DescriptorRegistry.idDescriptor);
            request.setInt(1, version);
            request.writeTo((OutputStream) output);
        }

        public boolean read(DataInput input) throws IOException {
            catalog.onCatalog(TagIo.readTag(DescriptorRegistry.categoryDescriptor, input));
            return true;
        }

        public boolean isForeground() {
            return false;
        }
    }
}
