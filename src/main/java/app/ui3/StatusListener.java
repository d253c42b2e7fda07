/*
 * Whenever any action arrives, this handler ignores its code and sends string 611 through the
 * owner's controller.
 */
package app.ui3;

import app.model.StringTable;
import app.tasks.ActionHandler;

final class StatusListener implements ActionHandler {

    final ListPage owner;

    StatusListener(ListPage owner) {
        this.owner = owner;
    }

    @Override
    public void onAction(int code) {
        owner.controller.sendExternal(StringTable.getString(611));
    }
}
