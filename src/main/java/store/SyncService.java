/*
 * Creates the SyncManager with itself as its DataSink and a CurrentItemHolder over that manager,
 * then loads the stored sync data and ensures the remote groups. Both the blocks the manager
 * pushes and the copies applyPending sends reach the holder through accept. onStart triggers
 * trySync and onResume calls checkEnabled.
 */
package store;

import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.ui3.MainController;

import java.io.IOException;

// Connects the SyncManager to the sender that delivers its data.
public class SyncService implements DataSink, SyncServiceApi
{

    private SyncManager manager;
    private CurrentItemHolder sender;

    public SyncService(MainController controller)
    {
        manager = new SyncManager(this, controller);
        // Loading and reloading run only after sender exists, because applyPending sends nothing
        // while it is null.
        sender = new CurrentItemHolder(manager);
        loadStored();
        reload();
    }

    private void applyPending()
    {
        // Sends a copy of the remote state only when sync is enabled and field 1 has at least one
        // entry; a failed copy is dropped without a log.
        if (sender != null && manager.isSyncEnabled()) {
            try {
                ProtoMessage source = manager.toBlock();
                ProtoMessage copy = TagIo.copyTag(source);
                if (copy.getCount(1) != 0) {
                    accept(copy);
                }
            } catch (IOException e) {
            }
        }
    }

    // LifecycleListener
    @Override
    public void onStart()
    {
        manager.trySync();
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onPause()
    {
    }

    public void reload()
    {
        manager.ensureRemoteGroups();
        applyPending();
    }

    // SyncServiceApi
    @Override
    public void ensureRemoteGroup(int klass)
    {
        manager.ensureRemoteGroup(klass);
        applyPending();
    }

    // DataSink
    @Override
    public void accept(ProtoMessage state)
    {
        sender.accept(state);
    }

    // SyncServiceApi
    @Override
    public SyncStore getStore(int klass)
    {
        return manager.getStore(klass);
    }

    public void save()
    {
        manager.save();
    }

    @Override
    public void onResume()
    {
        manager.checkEnabled();
    }

    @Override
    public void onDestroy()
    {
    }

    public void loadStored()
    {
        manager.load();
    }

}
