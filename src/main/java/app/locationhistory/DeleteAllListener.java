package app.locationhistory;

import app.ui3.ActionListener;

/**
 * Answer of the delete-all confirmation (command 312): confirming deletes every friend of the
 * list as one confirmed delete each (DeleteConfirmListener); the user's own item stays. Dismissing
 * or failing leaves the list.
 */
final class DeleteAllListener implements ActionListener {
    final ActionHandler owner;

    DeleteAllListener(ActionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        ItemList list = this.owner.account.getItems();
        for (int i = list.size() - 1; i >= 0; i--) {
            MessageItem item = list.get(i);
            if (!item.isLocal()) {
                this.owner.deleteFriend(item);
            }
        }
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onFailure() {
    }
}
