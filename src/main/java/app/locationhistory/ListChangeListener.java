package app.locationhistory;

import app.ui.ItemsAndResultListener;

import java.util.Vector;

/**
 * Answer of the friend page screen (command 301). Once it has sent the friends that were added or
 * removed, the friend list is fetched again, as command 320 does; closing the screen changes
 * nothing here.
 */
final class ListChangeListener implements ItemsAndResultListener {
    final ActionHandler owner;

    ListChangeListener(ActionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onItems(Vector items, Vector extras) {
        // A null listener: nothing is told if the updater is paused.
        this.owner.reporter.fetchLocation(null);
    }
}
