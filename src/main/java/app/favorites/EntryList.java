/*
 * Keeps an ordered Vector of RouteElement entries for subclasses to store. Each public change
 * first writes a log record for the index, then calls the matching abstract do* hook, and on
 * success rebinds the element to its new position. Because the record is written before the
 * change, it describes the entry as it was.
 */
package app.favorites;

import logging.Logger;
import app.model.Route;
import app.model.RouteElement;

import java.util.Vector;

public abstract class EntryList {
    /**
     * Filled and reordered only by subclasses; indexes here are the positions that bind() gives
     * elements.
     */
    protected final Vector entries = new Vector();
    public int count() {
        return entries.size();
    }
    
    public boolean removeAt(int index) {
        // The element is taken before removal so it can be reset after the subclass has dropped
        // it; on success, a Route also gets its travel mode set from the element's flags.
        RouteElement element = entryAt(index);
        logAction("d", index);
        boolean regenerate = doRemoveAt(index);
        if(regenerate) {
            element.reset();
            if(element instanceof Route) {
                Route route = (Route)element;
                byte mode = element.getFlags();
                route.setTravelMode(mode);
            }
        }
        return regenerate;
    }

    public boolean moveEntry(int index1, int index2) {
        logAction("m", index1);
        // Only the moved element is rebound to index2; elements whose position shifted keep the
        // index they were bound with.
        boolean move = doMove(index1, index2);
        if(move) {
            RouteElement element2 = entryAt(index2);
            element2.bind(index2, this);
        }
        return move;

    }

    public boolean insertEntry(RouteElement element2, int index) {
        logAction("c", index);
        boolean swaps = doInsert(element2, index);
        if(swaps) {
            element2.bind(index, this);
        }
        return swaps;
    }


    public boolean renameEntry(String newName, int index) {
        logAction("e", index);
        return doRename(newName, index);
    }
    
    protected abstract boolean doRemoveAt(int index);
    
    protected abstract boolean doMove(int index1, int index2);
    
    protected abstract boolean doInsert(RouteElement element2, int index);
    
    protected abstract boolean doRename(String newName, int index);
    
    public abstract RouteElement getEntry(int index);
    
    public void logAction(String name, int index) {
        // A missing entry logs an empty type. Removing index 2 logs fields a=d, i=2 and t=<its
        // type code>, formatted by Logger and written with level 9 under "f".
        String route = getEntry(index) != null ? getEntry(index)
                                                              .getTypeCode() : "";
        String[] fields = new String[] { 
                "a=" + name,
                "i=" + String.valueOf(index), 
                "t=" + route 
        };
        
        String payload = Logger.format(fields);
        
        Logger.log((short)9, "f", payload);
    }
    
    public RouteElement entryAt(int index) {
        // Any index at or past count() gives null; a negative index reaches Vector.elementAt,
        // which throws.
        return index < count() ? 
                        (RouteElement)entries.elementAt(index) : null;
    }
}
