/*
 * Keeps the set of active experiments, stores their ids, and syncs them with a server. initialize
 * validates the known experiments, and the constructor then restores the ids saved in storage. It
 * rewrites that record and posts an ExperimentSync on the EventBus, whose reply replaces the
 * active set. enable and disable change one experiment and save at once. The active Hashtable maps
 * each experiment to itself, so lookups depend on equals and hashCode, and UnknownExperiment
 * stands in for ids outside the known list.
 */
package experiment;


import app.core.AppContext;
import app.core.PersistentStore;
import logging.Logger;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import app.net.EventBus;

public class ExperimentRegistry {
    /**
     * Maps each active experiment to itself. ExperimentSync reads and changes it directly.
     */
    final Hashtable active;

    /**
     * The known experiments passed to initialize. findExperiment searches it first, and
     * ExperimentSync sends every id in it.
     */
    final Experiment[] experiments;

    private final EventBus store;

    /**
     * When true, ExperimentSync.read leaves the active set alone. This class only ever sets it to
     * false.
     */
    boolean locked;

    /**
     * Set by initialize and null before that. A second initialize replaces it and rereads storage.
     */
    private static ExperimentRegistry instance;

    private ExperimentRegistry(final EventBus drd,
                               Experiment[] experiments) {
        this.active = new Hashtable();
        this.locked = false;
        this.experiments = experiments;
        this.store = drd;

        // A null list is rejected. An empty list passes every check below and needs no version
        // control experiment.
        if (this.experiments == null) {
            throw new RuntimeException("Bad KNE");
        }
        // Sanity check on experiments.
        boolean foundVersionControl = false;
        // Each id must lie from 1300000 to 1399999, so 1400000 fails. At most one
        // VersionControlExperiment may appear.
        for (int i = 0; i < experiments.length; i++) {
            Experiment experiment = experiments[i];
            // Make sure there is only 1 version control experiment.
            if (experiment instanceof VersionControlExperiment) {
                if (foundVersionControl) {
                  throw new RuntimeException(
                      "Duplicate version control experiments: " + experiment.getId());
                } else {
                  foundVersionControl = true;
                }
            }
            if (experiment.getId() < 1300000 || experiment.getId() >= 1400000) {
                throw new RuntimeException("Bad experiment id: " + experiment.getId() +
                    " 1300000 <= " + experiment.getId() +
                    " < 1400000");
            }
        }
        // A non-empty list must therefore hold exactly one version control experiment.
        if (experiments.length > 0 && !foundVersionControl) {
          throw new RuntimeException("No control experiment.");
        }
        // Order matters. Loading first makes the saved ids active. Saving then rewrites storage
        // and pushes the ids to the bus. The sync is posted last, and its reply can override both.
        this.loadExperiments();
        this.saveExperiments();
        this.store.post(new ExperimentSync(this));
    }

    public static ExperimentRegistry getInstance() {
        return instance;
    }

    /**
     * Adds without saving, unlike enable. Callers save once after the whole batch.
     */
    void enableExperiment(Experiment experiment) {
        this.active.put(experiment, experiment);
        experiment.activate();
    }

    public static void initialize(EventBus drd,
                                  Experiment[] experiments) {
        // The bus is checked before construction because the constructor posts to it.
        if (drd == null) {
            throw new RuntimeException("Bad drd");
        }
        instance = new ExperimentRegistry(drd, experiments);
    }

    /**
     * Returns the known experiment with this id. Otherwise it returns the active UnknownExperiment
     * with an equal id, or else a new inactive one. This way an unknown id keeps resolving to the
     * same active object, matched through its id-based equals and hashCode.
     */
    final Experiment findExperiment(int id) {
        for (int i = 0; i < this.experiments.length; i++) {
            if (this.experiments[i].getId() == id) {
                return this.experiments[i];
            }
        }
        Experiment result = new UnknownExperiment(id);
        if (this.active.containsKey(result)) {
            result = (Experiment) this.active.get(result);
        }
        return result;
    }

    /**
     * Writes the count and then each active id as four-byte big-endian ints, so two actives take
     * 12 bytes. The bytes are stored under Experiments and the same ids go to the bus. The ids
     * follow Hashtable enumeration order, not the order they were enabled.
     */
    final void saveExperiments() {
        ByteArrayOutputStream experiments = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(experiments);
        Experiment[] all = getExperiments();
        int[] entryIds = new int[all.length];
        try {
            out.writeInt(all.length);
            for (int i = 0; i < all.length; i++) {
                Experiment e = all[i];
                entryIds[i] = e.getId();
                out.writeInt(entryIds[i]);
            }
            AppContext.getInstance().getStorage().put(
                "Experiments", experiments.toByteArray());
            store.setExperimentIds(entryIds);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Reads the record written by saveExperiments. Unknown ids become UnknownExperiments so they
     * stay active. On a read error the stored record is cleared, but experiments enabled before
     * the error remain active.
     */
    private void loadExperiments() {
        DataInput in = PersistentStore.read("Experiments");
        if (in != null) {
            try {
                int size = in.readInt();
                for (int i = 0; i < size; i++) {
                    this.enableExperiment(this.findExperiment(in.readInt()));
                }
            } catch (IOException e) {
                Logger.log("FLASH", e);
                AppContext.getInstance().getStorage().put("Experiments", null);
            }
        }
    }

    /**
     * Returns a separate Hashtable with the same entries, so ExperimentSync can remove entries
     * from it while active itself changes.
     */
    final Hashtable copyActive() {
        Hashtable copy = new Hashtable();
        Enumeration keys = this.active.keys();
        while (keys.hasMoreElements()) {
            Experiment e = (Experiment) keys.nextElement();
            copy.put(e, e);
        }
        return copy;
    }

    /**
     * This is a no-op when the experiment is already active, so storage is written only on a real
     * change.
     */
    public void enable(int id) {
        Experiment e = this.findExperiment(id);
        if (!e.isActive()) {
            this.active.put(e, e);
            e.activate();
            this.saveExperiments();
        }
    }

    public void disable(int id) {
        Experiment e = this.findExperiment(id);
        if (e.isActive()) {
            this.active.remove(e);
            e.deactivate();
            this.saveExperiments();
        }
    }

    /**
     * Returns a snapshot sized to active.size(), which is empty when nothing is active.
     */
    public Experiment[] getExperiments() {
        Experiment[] experiments = new Experiment[this.active.size()];
        Enumeration keys = this.active.keys();
        int cnt = 0;
        while (keys.hasMoreElements()) {
            Experiment e = (Experiment) keys.nextElement();
            experiments[cnt++] = e;
        }
        return experiments;
    }

    /**
     * Returns the active ids joined by a comma and a space, for example "1300003, 1300008". The
     * string is empty when none are active, and the order comes from the Hashtable.
     */
    public String describe() {
        StringBuffer result = new StringBuffer();
        Enumeration keys = this.active.keys();
        while (keys.hasMoreElements()) {
            Experiment e = (Experiment) keys.nextElement();
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(e.getId());
        }
        return result.toString();
    }
}
