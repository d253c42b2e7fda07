package app.locationhistory;

import app.ui3.ActionListener;

/**
 * Answer of the delete confirmation: confirming deletes the item; dismissing or failing leaves it.
 */
final class DeleteConfirmListener implements ActionListener {
    final ActionHandler owner;
    final MessageItem item;

    DeleteConfirmListener(ActionHandler owner, MessageItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onConfirm() {
        this.owner.deleteFriend(this.item);
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onFailure() {
    }
}
