/*
 * Background task that stores the feature set for one type and keeps the manager's table in step.
 * A null selection removes both the stored record and the table entry. Otherwise type 3 is written
 * as a tagged proto under the per-type key, and the selection is then put into the table.
 * FeatureSetManager.save creates and submits this task.
 */
package app.browser2;

import app.core.AppContext;
import app.io.Storage;
import app.model.ListSelection;
import app.model.Route;
import app.model.RouteListRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.tasks2.PrioritizedTask;
import app.tasks2.TaskRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class FeatureSetSaver extends PrioritizedTask {
    final FeatureSetManager owner;
    final int featureType;
    final ListSelection track;

    FeatureSetSaver(FeatureSetManager manager_, TaskRunner executor_, int featureType_,
                           ListSelection v_) {
        super(executor_);
        this.owner = manager_;
        this.featureType = featureType_;
        this.track = v_;
    }

    @Override
    public void runAction() {
        Storage storage = AppContext.getInstance().getStorage();
        String featureKey = "SAVED_BGFS_" + featureType;
        // Null means forget: the stored record and the cached entry for this type are both
        // removed.
        if (track == null) {
            storage.delete(featureKey);
            owner.remove(new Integer(featureType));
        } else {
            switch (featureType) {
            case 3:
                // Type 3 requires a RouteListRequest. Only its first item, the user's own, is
                // written, not the whole list: the loader gives it back as a one-item list.
                RouteListRequest request = (RouteListRequest) track;
                ProtoMessage m_ = ((Route) request.getItem(0)).getProto();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream out_ = new DataOutputStream(out);
                try {
                    TagIo.writeTag(out_, m_);
                    storage.write(out.toByteArray(), featureKey);
                } catch (IOException ex) {
                    FeatureSetManager.logError(storage, ex, "-Error saving featureSet");
                } catch (java.lang.OutOfMemoryError e) {
                    FeatureSetManager.logError(storage, e, "-OOME saving featureSet");
                }
                break;
            default:
                break;
            }
            // Also runs after a failed write and for types that are not encoded, so a later load
            // answers from memory with this selection.
            owner.put(new Integer(featureType), track);
        }
    }
}
