/*
 * Keeps glyph bitmaps for non-zero long keys and gives each stored key its own character from a
 * block starting at U+EC00. Drawing, size and presence queries are then answered by that
 * character. Each entry is one LazyGlyph, shared by a table keyed by character and a table keyed
 * by key. freeSlots lists the characters not yet taken, and slotKeys holds the key order that
 * retainKeys maintains and save writes out. Nearly every method first calls initSlotsIfNeeded, so
 * the saved block is read from storage once, on first use. setVersion with a different version
 * discards everything.
 */
package app.ui4;

import app.core.AppContext;
import app.core.PersistentStore;
import app.descriptors.DescriptorRegistry;
import app.text.Canvas2;
import app.text.GlyphProvider;
import app.text.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import app.tags.ProtoMessage;
import app.io.Storage;

/*
 * Cache of remote icon glyphs. Each key is mapped to a character in the
 * private use area starting at U+EC00. The entries are saved to and loaded
 * from the persistent store.
 */
public class GlyphCache implements GlyphProvider {
    /* upper bound of the glyph characters */
    static final char CHAR_LIMIT = (char) Math.min(60466, 60671);

    /* number of glyph slots */
    final int capacity;

    /**
     * Keyed by Integer character value; putEntry, evictKey and reset change this table and
     * entriesByKey together.
     */
    private Hashtable entriesByChar; // char -> LazyGlyph
    private Hashtable entriesByKey; // long -> LazyGlyph
    /**
     * Filled from the front and ended by the first 0, so the loops over it stop there.
     */
    private long[] slotKeys; // keys in slot order
    /**
     * Integer character values in hand-out order; evictKey appends freed characters at the end, so
     * they are reused last.
     */
    private Vector freeSlots; // free glyph chars

    private int savedVersion;
    /**
     * reset does not clear this flag, so the stored block is read at most once per instance.
     */
    private boolean loadedFromStore = false;

    public GlyphCache(int glyphLimit) {
        // CHAR_LIMIT evaluates to 60466, so at most 50 characters fit: a limit of 80 gives
        // capacity 50, and a limit of 10 gives 10.
        this.capacity = Math.min(glyphLimit, (CHAR_LIMIT - 60416));
        // Builds the free list but leaves loadedFromStore false, so the stored block is read on
        // first use rather than here.
        reset();
    }

    private boolean isReserved(long key) {
        // Negative keys are reserved: retainKeys evicts them, and save and persistentKeys skip
        // them.
        return key < 0;
    }

    private void initSlotsIfNeeded() {
        /* load the saved entries on first use */
        if (!loadedFromStore) {
            loadSaved();
        }
    }

    private void loadSaved() {
        // Set before loading, because putEntry below calls initSlotsIfNeeded and would otherwise
        // start the load again.
        loadedFromStore = true;
        Storage storage = AppContext.getInstance().getStorage();
        // With no saved block the cache stays empty, with version -1.
        if (PersistentStore.read(storage,
                "SAVED_REMOTE_ICONS_DATA_BLOCK") == null) {
            return;
        }
        ProtoMessage cacheMsg = new ProtoMessage(DescriptorRegistry.iconDescriptor);
        try {
            cacheMsg
                    .parse(storage
                            .read("SAVED_REMOTE_ICONS_DATA_BLOCK"));
        } catch (IOException ex) {
            // A block that fails to parse is ignored, and the cache stays empty.
            return;
        }
        // Field 17 holds the version; field 1 repeats one message per glyph, with the key in field
        // 2 and the bytes in field 3.
        savedVersion = cacheMsg
                .getInt(17);
        int slotCount = cacheMsg.getCount(1);
        slotKeys = new long[slotCount];
        for (int i = 0; i < slotCount; i++) {
            ProtoMessage glyphMsg = cacheMsg.getMessageAt(
                    1, i);
            byte[] data = glyphMsg
                    .getBytes(3);
            long key = glyphMsg
                    .getLong(2);
            slotKeys[i] = key;
            // Entries take free characters in saved order, so the first stored key gets U+EC00;
            // slotKeys records every key, even when putEntry stores nothing for it.
            putEntry(data, key);
        }
    }

    public char charForKey(long key) {
        initSlotsIfNeeded();
        LazyGlyph ent = entryForKey(key);
        if (ent == null) {
            // An unknown key maps to U+EC00, the start of the glyph block.
            return '\uEC00';
        } else {
            return ent.getCode();
        }
    }

    @Override
    public String getName() {
        initSlotsIfNeeded();
        StringBuffer sb = new StringBuffer();
        // The order follows Hashtable enumeration, not slot order, and the result is empty when no
        // entry exists.
        for (Enumeration iter = entriesByChar.keys(); iter.hasMoreElements();) {
            sb.append((char) ((Integer) iter.nextElement()).intValue());
        }
        return sb.toString();
    }

    /**
     * Keeps slots for the given keys first, then for the keys already held
     * while there is room. Reserved keys and keys that no longer fit are
     * evicted.
     * 
     * @return the given keys for which there was no room, or null
     */
    public Hashtable retainKeys(Hashtable keys) {
        initSlotsIfNeeded();

        // New order: the given keys first, then old keys that still fit; unused cells stay 0 and
        // mark the end.
        long[] newSlotKeys = new long[capacityValue()];
        int ksl = 0;
        Hashtable nonRetained = null;

        // set up key values we want to preserve.
        Enumeration keyEnum = keys.keys();
        while (keyEnum.hasMoreElements()) {
            Long key = (Long) keyEnum.nextElement();
            // Key 0 is skipped and never reported back.
            if (key.longValue() != 0) {
                if (ksl < capacityValue()) {
                    newSlotKeys[ksl++] = key.longValue();
                } else {
                    if (nonRetained == null) {
                        nonRetained = new Hashtable();
                    }
                    nonRetained.put(key, key);
                }
            }
        } // while

        // With capacity 3, old slots [5, 7, -2] and keys {7, 9}, the first loop gives [7, 9]. Here
        // 5 is appended, 7 is skipped as already placed, and -2 is evicted, giving [7, 9, 5].
        for (int isl = 0; isl < slotKeys.length; isl++) {
            long key = slotKeys[isl];
            if (key == 0)
                break; // trailing zeros
            if (isReserved(key))
                evictKey(key);
            else if (!keys.containsKey(new Long(key))) {
                // Old keys keep their relative order until the array is full; the rest lose their
                // entries and characters.
                if (ksl < newSlotKeys.length) {
                    newSlotKeys[ksl++] = key;
                } else {
                    // we're out of room.
                    evictKey(key);
                }
            }
        }
        // No entries are created for the given keys here; putEntry must store their data.
        slotKeys = newSlotKeys;
        return nonRetained;
    }

    /**
     * Stores the data for the given key, reusing the key's entry or taking a
     * free character for a new one.
     * 
     * @param datum
     *            The raw binary data for the glyph.
     * @param key
     *            The key for this glyph.
     * @return The new or reused LazyGlyph, or null if the key is 0, the data
     *         is null or no character is free
     */
    public LazyGlyph putEntry(byte[] datum, long key) {
        initSlotsIfNeeded();
        LazyGlyph npe = null;
        // Key 0 or null data stores nothing and returns null.
        if (key != 0 && datum != null) {
            npe = entryForKey(key);
            if (npe != null) {
                // An existing key keeps its character; only its data is replaced.
                npe.data = datum;
            } else if (!freeSlots.isEmpty()) {
                // Takes the head of the free list, so a fresh cache hands out U+EC00, U+EC01 and
                // so on; with an empty list the call returns null.
                char nuch = (char) ((Integer) freeSlots.firstElement())
                        .intValue();
                freeSlots.removeElementAt(0);
                npe = new LazyGlyph(this, datum, key, nuch);
                entriesByChar.put(new Integer(nuch), npe);
                // The key is not added to slotKeys, so save writes it only after retainKeys has
                // placed it.
                entriesByKey.put(new Long(key), npe);
            }
        }
        return npe;
    }

    public void setVersion(int version) {
        // The saved block is loaded first, so a later lazy load cannot bring back entries this
        // reset discards.
        initSlotsIfNeeded();
        if (savedVersion != version) {
            // A differing version drops all entries and frees every character; an equal version
            // leaves the cache as it is.
            reset();
            savedVersion = version;
        }
    }

    @Override
    public boolean hasGlyph(char ch) {
        initSlotsIfNeeded();
        LazyGlyph ent = entryForChar(ch);
        return (ent != null);
    }

    @Override
    public boolean drawGlyph(char ch, Canvas2 canvas, int x, int y) {
        initSlotsIfNeeded();
        LazyGlyph ent = entryForChar(ch);
        if (ent == null || ent.getBitmap() == null) {
            return false;
        }
        canvas.drawImage(ent.getBitmap(), x, y);
        return true;
    }

    @Override
    public int getGlyphWidth(char ch) {
        initSlotsIfNeeded();
        LazyGlyph ent = entryForChar(ch);
        // -1 means no entry or no bitmap; getGlyphHeight uses the same rule.
        return (ent == null || ent.getBitmap() == null) ? -1 : ent
                .getBitmap().getWidth();
    }

    protected LazyGlyph entryForKey(long key) {
        initSlotsIfNeeded();
        return (LazyGlyph) entriesByKey.get(new Long(key));
    }

    public void reset() {
        // Only the in-memory state is cleared; loadedFromStore and the stored block are left as
        // they are.
        savedVersion = -1;
        entriesByChar = new Hashtable();
        entriesByKey = new Hashtable();
        slotKeys = new long[0];
        freeSlots = new Vector(capacityValue());
        // With capacity 50 the free characters are U+EC00 through U+EC31, in ascending order.
        for (char r = 60416; r < (60416 + capacity); r++) {
            freeSlots.addElement(new Integer(r));
        }
    }

    public int capacityValue() {
        return capacity;
    }

    @Override
    public int getGlyphHeight(char ch) {
        initSlotsIfNeeded();
        LazyGlyph ent = entryForChar(ch);
        return (ent == null || ent.getBitmap() == null) ? -1 : ent
                .getBitmap().getHeight();
    }

    public byte[] dataForKey(long key) {
        initSlotsIfNeeded();
        LazyGlyph ent = entryForKey(key);
        return (ent == null) ? null : ent.data;
    }

    @Override
    public Image getGlyphImage(char ch) {
        LazyGlyph ent = entryForChar(ch);
        return (ent == null) ? null : ent.getBitmap();
    }

    public long[] persistentKeys() {
        initSlotsIfNeeded();
        int count = 0;
        // The first pass counts non-reserved keys up to the first 0: [4, -1, 6, 0] counts 2 and
        // yields [4, 6].
        for (int i = 0; i < slotKeys.length; i++) {
            if (slotKeys[i] == 0)
                break; // trailing zero
            if (!isReserved(slotKeys[i]))
                count++;
        }
        long[] locals = new long[count];

        // The copy fills the array before i reaches the first 0, because that count covered only
        // the keys before it.
        for (int c = 0, i = 0; c < locals.length; i++) {
            if (!isReserved(slotKeys[i]))
                locals[c++] = slotKeys[i];
        }
        return locals;
    }

    private void evictKey(long evictee) {
        initSlotsIfNeeded();
        // Returns the character to the end of the free list and removes both map entries; slotKeys
        // is left to the caller.
        LazyGlyph ent = entryForKey(evictee);
        if (ent != null) {
            Integer ich = new Integer(ent.code);
            freeSlots.addElement(ich);
            entriesByChar.remove(ich);
            entriesByKey.remove(new Long(evictee));
        }
    }

    public int version() {
        initSlotsIfNeeded();
        return savedVersion;
    }

    protected LazyGlyph entryForChar(char ch) {
        initSlotsIfNeeded();
        return (LazyGlyph) entriesByChar.get(new Integer(ch));
    }

    public void save() {
        initSlotsIfNeeded();
        // An IOException anywhere here is caught and ignored, so a failed save reports nothing.
        try {
            Storage st = AppContext.getInstance().getStorage();
            ProtoMessage cacheMsg = new ProtoMessage(
                    DescriptorRegistry.iconDescriptor);
            // Uses the same field layout that loadSaved reads; slot keys without an entry are left
            // out.
            cacheMsg.setInt(17,
                    savedVersion);
            /* write an entry for each persistent slot */
            for (int isl = 0; isl < slotKeys.length; isl++) {
                long key = slotKeys[isl];
                if (key == 0)
                    break; // trailing zeros
                else if (!isReserved(key)) {
                    LazyGlyph ent = entryForKey(key);
                    if (ent != null) {
                        ProtoMessage glyphMsg = cacheMsg
                                .createMessage(1);
                        glyphMsg.setLong(2,
                                ent.key);
                        glyphMsg.setBytes(3,
                                ent.data);
                        cacheMsg.addMessage(1, glyphMsg);
                    }
                }
            }
            int glyphs = cacheMsg.getCount(1);
            // Above 4 messages, only the one at the last index is removed, so 6 messages are
            // written as 5.
            if (glyphs > 4) {
                // Remove the last entry
                cacheMsg.remove(1, glyphs - 1);
            }
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            cacheMsg.writeTo(os);
            st.write(os.toByteArray(), "SAVED_REMOTE_ICONS_DATA_BLOCK");
        } catch (IOException ex) {
        }
    }
}
