/*
 * Handles replies to the phone entry sent by ReplyRequestListener. Code 3 shows string 300, code 7
 * shows string 328, and other codes show string 272. Byte replies throw.
 */
package app.locationhistory;

import app.model.StringTable;

final class ErrorMessageListener
implements ResponseListener {
    final ReplyRequestListener outer;

    ErrorMessageListener(ReplyRequestListener replyRequestListener) {
        this.outer = replyRequestListener;
    }

    @Override
    public void onCode(int n) {
        switch (n) {
            case 3: {
                this.outer.owner.requestQueue.showMessage(StringTable.getString(300));
                break;
            }
            case 7: {
                this.outer.owner.requestQueue.showMessage(StringTable.getString(328));
                break;
            }
            default: {
                this.outer.owner.requestQueue.showMessage(StringTable.getString(272));
            }
        }
    }

    @Override
    public void onText(String string) {
        MessageItem messageItem = this.outer.owner.account.getItems().getSelf();
        messageItem.setNamedValue(0, string);
        // Unlike ConnectionErrorListener, which clears it, the new text also becomes the title
        // that ReplyRequestListener reads first next time.
        messageItem.setSubject(string);
        this.outer.owner.account.reloadState();
    }

    @Override
    public void onBytes(byte[] byArray) {
        throw new IllegalStateException();
    }
}
