/*
 * Keeps the set of active labs and saves it under "Labs" in persistent storage. init must run
 * first. Its constructor reads the saved ids and activates each matching lab with startup set to
 * true. addLab and removeLab update the table, call the lab's hook, rewrite the saved list and log
 * the change. The record is an int count followed by that many int ids. On read or write failure,
 * the error is logged and null is handed to storage for "Labs".
 */
package app.labs;

import logging.Logger;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import app.core.AppContext;
import app.core.PersistentStore;
import app.ui4.MapController;

public class LabManager
{
    private final MapController context;
    private final Lab[] allLabs;
    /**
     * Used as a set: each active lab is both key and value, so its size is the active count and
     * its keys are the active labs.
     */
    private final Hashtable labs=new Hashtable();

    /**
     * Null until init runs; getInstance returns it as is.
     */
    private static LabManager instance;

    private LabManager(MapController context, Lab[] allLabs)
    {
        this.context=context;
        this.allLabs=allLabs;
        // Runs during construction, so saveLabs rewrites the record once per restored lab. Ids
        // with no matching lab are dropped from the record once any lab is restored.
        loadLabs();
    }

    public static LabManager getInstance()
    {
        return instance;
    }

    private void applyLab(Lab lab, boolean startup)
    {
        // Skips null, meaning an unknown id, and labs that are already active. Duplicate saved ids
        // and repeated addLab calls therefore do nothing.
        if (lab!=null && !lab.isActive())
        {
            labs.put(lab, lab);
            lab.activate(context, startup);
            saveLabs();
            // Only user activations are logged; restores at startup are not.
            if (!startup)
                Logger.log((short) 71, "a", ""+lab.getId());
        }
    }

    public static void init(MapController context, Lab[] allLabs)
    {
        instance=new LabManager(context, allLabs);
    }

    /**
     * Reads the saved record, not the in-memory table, so it does not depend on init having run.
     */
    public static boolean isStored(int key)
    {
        int[] ids=readSavedIds();
        for (int i=0; i<ids.length; i++)
            if (ids[i]==key)
                return true;
        return false;
    }

    private Lab findLab(int key)
    {
        for (int i=0; i<allLabs.length; i++)
            if (allLabs[i].getId()==key)
                return allLabs[i];
        return null;
    }

    private void loadLabs()
    {
        int[] ids=readSavedIds();
        for (int i=0; i<ids.length; i++)
            applyLab(findLab(ids[i]), true);
    }

    private static int[] readSavedIds()
    {
        DataInput in=PersistentStore.read("Labs");
        if (in==null)
            return new int[0];
        try
        {
            // The first int is the count. For example, stored ints 2, 10, 3 give ids {10, 3}.
            int[] ids=new int[in.readInt()];
            for (int i=0; i<ids.length; i++)
                ids[i]=in.readInt();
            return ids;
        }
        catch (IOException e)
        {
            Logger.log("FLASH", e);
            // A damaged record is reported to callers as no saved labs.
            AppContext.getInstance().getStorage().write(null, "Labs");
            return new int[0];
        }
    }

    private void saveLabs()
    {
        ByteArrayOutputStream out2=new ByteArrayOutputStream();
        DataOutputStream out=new DataOutputStream(out2);
        // Saves the current table, so callers must update labs before calling this, as applyLab
        // and removeLab do.
        Lab[] newLabs=getActiveLabs();
        try
        {
            out.writeInt(newLabs.length);
            for (int i=0; i<newLabs.length; i++)
                out.writeInt(newLabs[i].getId());
            AppContext.getInstance().getStorage().write(out2.toByteArray(), "Labs");
        }
        catch (IOException e)
        {
            Logger.log("FLASH", e);
            AppContext.getInstance().getStorage().write(null, "Labs");
        }
    }

    public void addLab(Lab lab)
    {
        applyLab(lab, false);
    }

    public void removeLab(Lab lab)
    {
        // Null or inactive labs are ignored, so nothing is saved or logged for them.
        if (lab!=null && lab.isActive())
        {
            labs.remove(lab);
            lab.deactivate(context);
            saveLabs();
            Logger.log((short) 71, "d", ""+lab.getId());
        }
    }

    public Lab[] getLabs()
    {
        return allLabs;
    }

    public Lab[] getActiveLabs()
    {
        // The order follows the Hashtable's key enumeration, not activation order or the order of
        // allLabs.
        Lab[] snapshot=new Lab[labs.size()];
        Enumeration iterator=labs.keys();
        for (int i=0; iterator.hasMoreElements(); i++)
            snapshot[i]=(Lab) iterator.nextElement();
        return snapshot;
    }

    /**
     * Builds a comma-separated id list such as "10, 3" in Hashtable order. Returns an empty string
     * when no lab is active.
     */
    public String describeActive()
    {
        StringBuffer buffer=new StringBuffer();

        // iterate over labs to build list
        Enumeration iterator=labs.keys();
        while (iterator.hasMoreElements())
        {
            Lab lab=(Lab)iterator.nextElement();
            if (buffer.length()>0)
                buffer.append(", ");
            buffer.append(lab.getId());
        }

        return buffer.toString();
    }
}
