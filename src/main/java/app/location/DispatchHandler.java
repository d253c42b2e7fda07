/*
 * Created in LocationDispatcher.execute after Looper.prepare, so it runs on the dispatcher thread
 * and routes each message to dispatchMessage.
 */
package app.location;

import android.os.Handler;
import android.os.Message;

final class DispatchHandler extends Handler {
    final LocationDispatcher dispatcher;

    DispatchHandler(LocationDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void handleMessage(Message msg) {
        dispatcher.dispatchMessage(msg);
    }
};
