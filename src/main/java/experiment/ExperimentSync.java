/*
 * Network request that reports every known experiment id and applies the server's answer to the
 * registry. write puts each id from the known list into repeated field 1. read takes the ids in
 * field 1 of the reply and activates each one. It then deactivates every previously active
 * experiment the reply did not name, and saves. A locked registry ignores the reply, though read
 * still returns true.
 */
package experiment;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.tags.TagIo;

import app.net.BaseRequest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class ExperimentSync extends BaseRequest {
    final ExperimentRegistry owner;

    ExperimentSync(ExperimentRegistry owner) {
        this.owner = owner;
    }

    @Override
    public int getMessageType() {
        return 0x48;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        ProtoMessage request = new ProtoMessage(DescriptorRegistry.timeListDescriptor);
        for (int i = 0; i < this.owner.experiments.length; i++) {
            request.addInt(1, this.owner.experiments[i].getId());
        }
        TagIo.writeTag(out, request);
    }

    @Override
    public boolean read(DataInput in) {
        ProtoMessage response = TagIo.readTag(DescriptorRegistry.timeSeriesDescriptor, in);
        if (!this.owner.locked) {
            int n = response.getCount(1);
            // Starts from all active experiments and removes each one the reply names. Whatever is
            // left gets switched off.
            Hashtable toDisable = this.owner.copyActive();
            for (int i = 0; i < n; i++) {
                int id = response.getIntAt(1, i);
                Experiment e = this.owner.findExperiment(id);
                toDisable.remove(e);
                if (!e.isActive()) {
                    // enableExperiment does not save, so one save after both loops covers the
                    // whole update.
                    this.owner.enableExperiment(e);
                }
            }
            Enumeration keys = toDisable.keys();
            while (keys.hasMoreElements()) {
                Experiment e2 = (Experiment) keys.nextElement();
                this.owner.active.remove(e2);
                e2.deactivate();
            }
            this.owner.saveExperiments();
        }
        return true;
    }
}
