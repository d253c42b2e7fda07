/*
 * Listens for a phone number the user entered. It posts a PhoneNumberRequest that also carries the
 * name of the account's own item. The reply goes to a fresh ErrorMessageListener.
 */
package app.locationhistory;

import app.net.EventBus;
import app.ui2.PhoneListener;
import html.TextUtil;

final class ReplyRequestListener
implements PhoneListener {
    final ActionHandler owner;

    ReplyRequestListener(ActionHandler actionHandler) {
        this.owner = actionHandler;
    }

    @Override
    public void onPhoneEntered(String string) {
        String string2;
        MessageItem messageItem = this.owner.account.getItems().getSelf();
        // A non-empty title, which ErrorMessageListener sets, wins; otherwise the body text is
        // sent.
        String string3 = messageItem.getTitle();
        if (!TextUtil.isEmpty(string3)) {
            string2 = string3;
        } else {
            string2 = messageItem.getBodyText();
        }
        EventBus.getInstance().post(new PhoneNumberRequest(string, null, string2, null, this.owner.connection, new ErrorMessageListener(this)));
    }
}
