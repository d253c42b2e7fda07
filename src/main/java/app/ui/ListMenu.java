/*
 * Keeps menu entries in two parallel vectors, the items and their optional shortcut characters,
 * and gives SelectList each entry's text, enabled state, key lookup and key drawing. Entries
 * arrive through insertItem, disableItem marks an entry in a table keyed by the item, and a press
 * reports the selected item to the listener.
 */
package app.ui;

import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.text.Canvas2;
import app.text.Font;
import java.util.Hashtable;
import java.util.Vector;

public class ListMenu extends SelectList {
    private final Vector items, keys;
    private final Hashtable disabledItems;
    private final int itemHeight2;
    private final PopupMenu scrollbar;
    private ItemListener selectionListener;
    
    /**
     * The base constructor receives itemHeight, width and y in that order, unlike this
     * constructor's own parameter order.
     */
    public ListMenu(Font titleFont, String title, Font itemFont, int y, int width, int itemHeight, int layout, int itemHeight2) {
        super(titleFont, title, itemFont, itemHeight, width, y, layout);
        this.items = new Vector();
        this.keys = new Vector();
        this.disabledItems = new Hashtable();
        this.itemHeight2 = itemHeight2;
        this.scrollbar = null;
    }
    
    private MenuItem2 itemAt(int i) { return (MenuItem2) this.items.elementAt(i); }
    
    @Override
    public int getItemCount() { return this.items.size(); }
    
    @Override
    protected int selectItem(int i) { return -3; }
    
    public void disableItem(MenuItem2 item) {
        // Items not in the list are ignored, so the table only holds listed items; disabling twice
        // just overwrites the same entry.
        if (this.items.indexOf(item) == -1) return;
        this.disabledItems.put(item, item);
    }
    
    public void insertItem(MenuItem2 item, Character key, int i) {
        // Both vectors change before onItemAdded runs, so index i names the item and its key
        // together; an i above the current size makes Vector throw.
        this.items.insertElementAt(item, i); 
        this.keys.insertElementAt(key, i);
        onItemAdded(i);
    }

    @Override
    protected void drawItemExtras(Canvas2 canvas, int x, int y, int itemIdx) {
        Character c = (Character) this.keys.elementAt(itemIdx);
        if (c != null) this.itemFont.drawString(canvas, (char)0x1 + c.toString(), x + 4, y);
    }
    
    @Override
    protected int getExtraWidth() { return this.itemHeight2; }
    
    @Override
    protected int findKeyIndex(KeyPress event) {
        // Scans in insertion order and skips null keys, so when two items share a key the lower
        // index wins; -1 means no match.
        for (int i = 0; i < this.keys.size(); i++) {
            Character keyChar = (Character) this.keys.elementAt(i);
            if (keyChar != null && keyChar.charValue() == event.getKeyCode()) return i;
        }
        return -1;
    }
    
    @Override
    protected String getItemText(int index) { return itemAt(index).getTitle(); }
    
    @Override
    protected void setPressed(boolean pressed) {
        if (this.scrollbar != null) this.scrollbar.setState(0);
        // The listener hears only presses, and only when a selected item exists.
        if (this.selectionListener != null && pressed) {
            MenuItem2 selectedItem = getSelectedItem();
            if (selectedItem != null) this.selectionListener.onItemChanged(selectedItem, this);
        }
    }
    
    /**
     * Vector.elementAt throws unless the selected index lies in 0..size-1.
     */
    public MenuItem2 getSelectedItem() { return itemAt(getSelectedIndex()); }
    
    @Override
    protected boolean isItemEnabled(int index) { return !this.disabledItems.containsKey(itemAt(index)); }

}
