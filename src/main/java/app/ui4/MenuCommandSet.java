package app.ui4;

import app.input.MenuItem2;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The state/model part of the menu system. Contains some number of menu
 * items, each with a display position and an optional shortcut character.
 */
public abstract class MenuCommandSet {
    private static String commandsTag = "GmmMenuCommands";
    /** The commands that comprise this command set. */
    private final Vector commands;

    /** Maps from MenuItem to Character shortcut. */
    private final Hashtable characters;

    /** Maps from MenuItem to display position Integer. */
    private final Hashtable positions;

    /**
     * Only one listener is kept; setListener replaces any earlier one.
     */
    private MenuChangeListener listener;

    /**
     * Do we need to recompute the contents of this command set?
     */
    private boolean dirty;

    /**
     * What was the last collection we returned? As an optimization, we
     * will return this if we're not dirty.
     */
    private MenuItem2[] cachedItems;

    /**
     * Construct a new empty command set.
     */
    protected MenuCommandSet() {
        commands = new Vector();
        positions = new Hashtable();
        characters = new Hashtable();
    }

    /**
     * Marks this command set "clean".
     */
    private final void clearDirty() {
        dirty = false;
    }

    /**
     * Marks this command set as dirty and notifies the listener.
     */
    public final void invalidate() {
        // Notifies on every call, even when already dirty.
        dirty = true;
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    /**
     * Add an item to the command set at the given display position, with no
     * shortcut character.
     */
    protected final void add(MenuItem2 mi, int position) {
        add(mi, position, null);
    }

    /**
     * Add an item to the command set at a specific display position, with
     * the given shortcut character.
     */
    protected final void add(MenuItem2 mi, int position, Character ch) {
        // An item added twice is listed twice. Its position is overwritten, and an earlier
        // shortcut stays when ch is null.
        commands.addElement(mi);
        positions.put(mi, new Integer(position));
        if (ch != null) {
            characters.put(mi, ch);
        }
        // The command set changed. Let everyone know.
        invalidate();
    }

    /**
     * Return true if the command set accepts the item. Only accepted items
     * are returned by getCommands.
     */
    protected boolean accepts(MenuItem2 mi) {
        return true;
    }

    public final void setListener(MenuChangeListener ml) {
        listener = ml;
    }

    public final void removeListener(MenuChangeListener ml) {
        // Clears only if ml is the current listener, so removing a replaced one leaves the new one
        // attached.
        if (listener == ml) {
            listener = null;
        }
    }

    /**
     * Returns if the commandset has been changed or not.
     */
    public final boolean isDirty() {
        return dirty;
    }

    /**
     * Whether the given item is enabled; always true here.
     */
    public boolean isEnabled(MenuItem2 mi) {
        return true;
    }

    /**
     * Get the character associated w/ a given command. Return null if no
     * character is associated.
     */
    public final Character getCharacter(MenuItem2 mi) {
        return (Character) characters.get(mi);
    }

    /**
     * Get the collection of accepted commands that comprise this command
     * set.
     */
    public final MenuItem2[] getCommands() {
        // While clean, the same array is returned each time, so callers must not change it.
        if (cachedItems == null || isDirty()) {
            Vector temp = new Vector(commands.size());
            for (int i = 0; i < commands.size(); i++) {
                MenuItem2 mi = (MenuItem2) commands.elementAt(i);
                // accepts is asked only on a rebuild; call invalidate when its answer changes.
                if (accepts(mi)) {
                    temp.addElement(mi);
                }
            }
            cachedItems = new MenuItem2[temp.size()];
            temp.copyInto(cachedItems);
            clearDirty();
        }
        return cachedItems;
    }

    /**
     * Get the preferred display position for a command.
     */
    public final int getPosition(MenuItem2 mi) {
        // mi must have been added; otherwise the lookup yields null and this throws
        // NullPointerException.
        return ((Integer) positions.get(mi)).intValue();
    }
}
