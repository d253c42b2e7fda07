/*
 * Handles replies for an ActionHandler. Error code 7 shows string 328 and any other code shows
 * string 276. A text reply stores the value on the account's own item, clears its subject and
 * reloads the account state.
 */
package app.locationhistory;

import app.model.StringTable;

final class ConnectionErrorListener
implements ResponseListener {
    final ActionHandler owner;

    ConnectionErrorListener(ActionHandler actionHandler) {
        this.owner = actionHandler;
    }

    @Override
    public void onCode(int n) {
        switch (n) {
            case 7: {
                this.owner.requestQueue.showMessage(StringTable.getString(328));
                break;
            }
            default: {
                this.owner.requestQueue.showMessage(StringTable.getString(276));
            }
        }
    }

    @Override
    public void onText(String string) {
        MessageItem messageItem = this.owner.account.getItems().getSelf();
        messageItem.setNamedValue(0, string);
        messageItem.setSubject(null);
        this.owner.account.reloadState();
    }

    @Override
    public void onBytes(byte[] byArray) {
        // This listener accepts no byte replies; receiving one throws.
        throw new IllegalStateException();
    }
}
