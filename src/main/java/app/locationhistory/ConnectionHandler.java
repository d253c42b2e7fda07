package app.locationhistory;

import app.core.AppContext;
import app.model.StringTable;
import app.net.BaseRequest;
import app.net.EventBus;
import app.ui3.MainController;

/**
 * Hands a request the user made on to the bus and says so; without a network the user is told
 * first, and the bus keeps the request until it can be sent.
 */
public class ConnectionHandler {
    private final MainController controller;

    public ConnectionHandler(MainController controller) {
        this.controller = controller;
    }

    public void handleRequest(BaseRequest request) {
        if (!AppContext.getInstance().isOnline()) {
            controller.getMainSink().openKey(StringTable.getString(94));
        }
        EventBus.getInstance().post(request);
        controller.getMainSink().openKey(StringTable.getString(383));
    }
}
