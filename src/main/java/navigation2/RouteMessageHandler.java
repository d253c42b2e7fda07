/*
 * Hands every message to the owning NavigationThread's handleMessage, on the looper of the thread
 * that created the handler.
 */
package navigation2;

import android.os.Handler;
import android.os.Message;

final class RouteMessageHandler extends Handler {
    final NavigationThread owner;


    RouteMessageHandler(NavigationThread owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message m) {
        owner.handleMessage(m);
    }
}
