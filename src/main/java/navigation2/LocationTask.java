/*
 * Unless the owner thread is running, hands its last location to its navigator and then clears it;
 * the pending idle-handler flag is cleared either way.
 */
package navigation2;

import app.dataservice.NamedTask;

final class LocationTask extends NamedTask {
    final NavigationThread owner;


    LocationTask(NavigationThread owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void runTask() {
        if (!owner.running) {
            owner.navigator.onLocation(owner.lastLocation);
            owner.lastLocation = null;
        }
        owner.idleHandlerPending = false;
    }
}
