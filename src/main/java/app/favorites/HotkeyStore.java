/*
 * Persists favorites in numbered storage slots. Entry i is saved under "HOTKEYS" plus names[i],
 * and the "HOTKEYS" record holds version 1029 and the slot names joined by '|'. The constructor
 * turns versions 1024 to 1027 (a slot mask followed by inline entries) into per-slot records
 * through readMask(), loads slots from a mask with loadEntries(), or reads the name list for 1029.
 * nextIndex is one past the highest slot name in use and names each new slot. RouteDirections
 * entries are read back from storage on every getEntry() instead of coming from memory.
 */
package app.favorites;

import logging.Logger;
import app.core.AppContext;
import app.core.PersistentStore;

import app.model.DirectionsMigrator;
import app.model.DirectionsRoute;
import app.model.DriveSegment;
import app.model.FileEntry;
import app.model.Route;
import app.model.RouteDirections;
import app.model.RouteElement;
import app.model.RouteReader;
import app.model.StringTable;
import app.model.WalkSegment;
import app.ui4.GlyphCache;
import html.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Hotkey store over up to nine numbered slots; each slot is persisted under its own key, and the
 * slot order is persisted under the "HOTKEYS" key.
 */
public class HotkeyStore extends EntryList {
    private final Vector names = new Vector();
    private int nextIndex;
    GlyphCache owner;

    public HotkeyStore(GlyphCache owner) {
        super();
        this.owner = owner;
        
        DataInput input = PersistentStore.read("HOTKEYS");
        if(input != null) {
            try {
                short version = input.readShort();

                switch(version) {
                    // The old formats carry their entries inline; readMask() rewrites them into
                    // slot records, and a failed rewrite yields mask 0, so nothing is loaded.
                    case 1024:
                    case 1025:
                    case 1026:
                    case 1027: {
                        short size = readMask(input, version, owner);
                        loadEntries(size);
                        break;
                    }
                    // For 1028 the switch breaks straight to the slot mask read below.
                    case 1028:
                        break;
                    case 1029: {
                        String data = input.readUTF();
                        if(!TextUtil.isEmpty(data)) {
                            String[] values = TextUtil.split(data, '|');
                            
                            loadNames(values);
                        }
                        // The 1029 form ends after the name list; an unknown version leaves the
                        // store empty.
                        return;
                    }
                    default:
                        return;
                }
                loadEntries(input.readShort());
            } catch(IOException exc) {
                // On a read error, the entries loaded so far stay in place.
                Logger.log("FAVORITE", exc);
            }
        }
    }
    
    /**
     * Rebuilds the four directions types from their cache as new objects and copies the label
     * across; any other type comes back as the same object.
     */
    private static RouteElement cloneEntry(RouteElement entry) {
        String name = entry.getLabel();
        RouteElement cloned;
        if(entry instanceof DirectionsRoute)
            cloned = new DirectionsRoute(
                            ((RouteDirections)entry).getCache());
        else if(entry instanceof FileEntry)
            cloned = new FileEntry(((RouteDirections)entry)
                                        .getCache());
        else if(entry instanceof DriveSegment)
            cloned = new DriveSegment(((RouteDirections)entry)
                                        .getCache());
        else if(entry instanceof WalkSegment)
            cloned = new WalkSegment(((RouteDirections)entry).
                                                getCache());
        else 
            cloned = entry;

        cloned.setLabel(name);
        return cloned;
    }
    
    public static RouteElement readEntry(DataInput input, 
           final short version, final GlyphCache cache, boolean clone) throws IOException {
        RouteElement type = null;
        if(input != null) {
            // The tag byte picks the format: 1 is migrated directions, 2 a simple route, 3 a label
            // followed by a versioned route, and 4 directions. Routes from tags 2 and 3 get travel
            // mode 6. writeEntry() produces only tags 3 and 4, and an unknown tag or null input
            // yields null.
            switch(input.readByte()) {
                case 1: {
                    type = DirectionsMigrator.migrate(input, cache);
                    break;
                }
                case 2: {
                    type = RouteReader.readSimpleRoute(input);
                    ((Route)type).setTravelMode((byte)6);
                    break;
                }
                case 3: {
                    String name = input.readUTF();
                    type = Route.read(input, version);
                    type.setLabel(name);
                    ((Route)type).setTravelMode((byte)6);
                    break;
                }
                case 4: {
                    type = RouteDirections.read(input, cache);
                    break;
                }
                default: return null;
            }
            if(clone) {
                type = cloneEntry(type);
            }
        }
        return type;
    }
    
   /**
    * For each of bits 0 to 8 set in the mask, adds that slot name, reads the next inline entry and
    * saves it under that slot, stopping after the first failure. For mask 5 (binary 101), records
    * HOTKEYS0 and HOTKEYS2 are written and the names record becomes "0|2". Names are then cleared
    * and the mask returned, or 0 if any write failed.
    */
   private short readMask(final DataInput in, 
                              final short version, 
                           final GlyphCache loader) throws IOException {
        short typeMask = in.readShort();
        
        boolean success = true;
        int slots = 9;
        int slot = 0;
        while(slot < slots && success) {
            if(hasBit(typeMask, slot)) {
                names.addElement(String.valueOf(slot));
                success &= saveEntry(names.size() - 1, readEntry(in, version, loader, false));
            }
            slot++;
        }
        
        success &= saveNames();
        names.removeAllElements();
        return !success ? (short)0 : typeMask;
    }
    
    /**
     * A null entry, or a type that is neither Route nor RouteDirections, writes nothing, so the
     * saved record is empty.
     */
    public static void writeEntry(RouteElement entry, 
                            final DataOutput dos) throws IOException {
        if(entry != null) {
            if(entry instanceof Route) {
                dos.writeByte(3);
                dos.writeUTF(entry.getLabel());
                ((Route)entry).write(dos);
            } else if(entry instanceof RouteDirections) {
                dos.writeByte(4);
                
                ((RouteDirections)entry).writeTo(dos);
            }
        }
    }
    
    /**
     * Entries are bound to their list position, not their slot number. For mask 6 with slot 1
     * unreadable, entries holds only slot 2's entry, names is ["2"] and nextIndex is 3; the names
     * record is then rewritten in the 1029 form.
     */
    private void loadEntries(short size) {
        nextIndex = 0;
        final int total = 9;
        for(int i = 0; i < total; i++) {
            if(hasBit(size, i)) {
                RouteElement element = null;
                try {
                    String key = String.valueOf(i);
                    String target = "HOTKEYS" + key;
                    final short version 
                            = 1029;
                    
                    DataInput in = PersistentStore.read
                                                    (target);
                    element = readEntry(in, 
                                   version, owner, false);
                } catch(IOException fileException) {}
                
                if(element != null) {
                    element.bind(entries.size(), this);
                    entries.addElement(element);
                    names.addElement(String.valueOf(i));
                    if(i >= nextIndex)
                        nextIndex = i + 1;
                }
            }
        }
        
        saveNames();
    }
    
    /**
     * getEntry reads from storage, because entries is still shorter than names. A slot that
     * fails to load has its name removed again.
     */
    private void loadNames(final String[] values) {
        nextIndex = 0;
        for(int i = 0; i < values.length; i++) {
            names.addElement(values[i]);
            // The position passed here is that of the name just added, so getEntry() reads that
            // slot from storage.
            RouteElement favorite = getEntry(entries.size());
            if(favorite != null) {
                favorite.bind(entries.size(), this);
                entries.addElement(favorite);
                // For names "3|0", nextIndex ends at 4 even though slot 0 was loaded last.
                int id = Integer.valueOf(values[i]);
                if(id >= nextIndex)
                    nextIndex = id + 1;
            } else 
                names.removeElement(names.lastElement());
        }
    }
    
    /**
     * The index must be a valid position in names; any IOException only makes this return false.
     */
    private boolean saveEntry(final int index, final RouteElement favorite) {
        String ext = names.elementAt(index).toString();
        boolean success = false;

        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            writeEntry(favorite, ds);
            
            byte[] data = bs.toByteArray();
            AppContext.getInstance().getStorage()
                        .write(data, "HOTKEYS" + ext);
            success = true;
        } catch(IOException fileException) {}

        return success;
    }
    
    private static boolean isSpecialEntry(final RouteElement favorite) {
        return favorite instanceof RouteDirections;
    }
    
    /**
     * Writes the same version-1029 layout that the constructor reads back.
     */
    private boolean saveNames() {
        boolean success = false;
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            ds.writeShort(1029);
            
            ds.writeUTF(joinNames());
            byte[] data = bs.toByteArray();
            AppContext.getInstance().getStorage().write(data, "HOTKEYS");
            success = true;
        } catch(IOException fileException) {}
        return success;
    }
    
    private static boolean hasBit(final int part, final int bit) {
        // The shift binds tighter than &, so hasBit(5, 2) computes 4 & 5 = 4 and returns true;
        // only bits 0 to 8 are tested.
        return (1 << bit & part) > 0;
    }
    
    protected String joinNames() {
        // No names gives "", which the constructor skips on load; ["0", "2", "5"] gives "0|2|5".
        final StringBuffer buf = new StringBuffer();
        for(int i = 0; i < names.size(); i++) {
            buf.append(names.elementAt(i));
            if(i < (names.size() - 1))
                buf.append('|');
        }
        return buf.toString();
    }
    
    @Override
    protected boolean doRemoveAt(final int index) {
        // Drops the entry and its slot name together, deletes the slot's record, and returns only
        // whether the names record was rewritten.
        entries.removeElementAt(index);
        String name = names.elementAt(index).toString();
        names.removeElementAt(index);
        AppContext.getInstance().getStorage()
                .delete("HOTKEYS" + name);
        return saveNames();
    }

    @Override
    protected boolean doMove(final int index1, final int index2) {
        boolean renamed = false;
        // Moving to the same index saves nothing and returns false, so moveEntry() does not
        // rebind. Otherwise the slot name moves with the entry, so every storage record stays
        // untouched.
        if(index1 != index2) {
            RouteElement exchanged = getEntry(index1);

            entries.removeElementAt(index1);
            entries.insertElementAt(exchanged, index2);
            Object exch = names.elementAt(index1);
            names.removeElementAt(index1);
            names.insertElementAt(exch, index2);
            renamed = saveNames();
        }
        
        return renamed;
    }

    @Override
    protected boolean doInsert(final RouteElement element, 
                                    final int index) {
        String label =  element.getLabel();
        String nextLabel = String.valueOf(index + 1);
        
        // An empty label becomes a per-type table string formatted with the 1-based position, so
        // an unlabeled route inserted at index 0 is labeled with string 198 and "1".
        boolean empty = "".equals(label);
        if(empty) {
            final String fallback;
            if (element instanceof Route) {
                fallback = StringTable.getString(198);
            } else if (element instanceof FileEntry) {
                fallback = StringTable.getString(200);
            } else if (element instanceof DriveSegment) {
                fallback = StringTable.getString(201);
            } else {
                fallback = StringTable.getString(199);
            }
            label = TextUtil.format(fallback, nextLabel);
        }
        element.setLabel(label);
        
        // An index inside the list replaces that entry and assigns it the fresh slot nextIndex;
        // any other index appends with the fresh slot. The Vector holds a clone, while the element
        // passed in is what gets saved.
        if(index < entries.size()) {
            RouteElement clone = cloneEntry(element);
            entries.setElementAt(clone, index);
            names.setElementAt(String.valueOf(nextIndex),
                                       index);
        } else {
            RouteElement clone = cloneEntry(element);
            entries.addElement(clone);
            names.addElement(String.valueOf(nextIndex));
        }
        nextIndex++;
        // && stops early, so when the entry record fails, the names record is not rewritten.
        return saveEntry(index, element) &&
                                      saveNames();
    }
    
    @Override
    protected boolean doRename(final String title, 
                                    final int index) {
        // For a directions entry this is a fresh copy read from storage, so the new label reaches
        // the saved record but not the object held in entries.
        RouteElement favorite = getEntry(index);
        favorite.setLabel(title);
        return saveEntry(index, favorite);
    }
    
    @Override
    public RouteElement getEntry(int index) {
        // Entries in memory are returned as they are, except directions entries and missing ones,
        // which are read from their slot record and bound to the index. An index past names, or a
        // read error, gives null.
        RouteElement favorite = entryAt(index);
        if(isSpecialEntry(favorite) || favorite == null) {
            if(index >= names.size()) {
                favorite = null;
            } else {
                String name = names.elementAt(index).toString();
                try {
                    final short version 
                            = 1029;
                    
                    DataInput in = PersistentStore.read
                                                    ("HOTKEYS" + name);
                    favorite = readEntry(in, 
                                   version, owner, false);
                    if(favorite != null)
                        favorite.bind(index, this);
                    }
                catch(IOException fileException) {
                    favorite = null;
                }
            }
        }
        return favorite;
    }
}
