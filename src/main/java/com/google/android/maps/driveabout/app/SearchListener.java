/*
 * Saving state here starts the activity's search with an empty query and the given bundle as app
 * data, not as a global search.
 */
package com.google.android.maps.driveabout.app;

import android.os.Bundle;

final class SearchListener implements StateSaver {
    final UiEventHandler host;

    SearchListener(UiEventHandler host) {
        this.host = host;
    }

    @Override
    public void saveState(Bundle options) {
        host.activity.startSearch("", false, options, false);
    }

}
