/*
 * Reports a failed menu operation by showing a fixed error string through the owning
 * FolderMenuState's session.
 */
package app.ui;

import app.strings.FailureListener;
import app.strings.ResourceStrings;

final class MenuListener implements FailureListener {

    final FolderMenuState owner;

    MenuListener(FolderMenuState owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onFailure() {
        owner.session.showError(ResourceStrings.getString(613));
    }
}
