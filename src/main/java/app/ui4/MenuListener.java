/*
 * Reacts to state lifecycle by opening string-table keys on the map controller when started or
 * resumed, and asks its navigator to open a sign-in state with this listener; other callbacks do
 * nothing.
 */
package app.ui4;

import app.model.LifecycleListener;
import app.model.StateListener;
import app.model.StringTable;

class MenuListener implements StateListener {
    /**
     * Must be assigned before onStart, onResume or promptSignIn run.
     */
    MapController screen;

    @Override
    public void onStart() {
        screen.openKey(StringTable.getString(379));
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void promptSignIn() {
        screen.navigator.openState(null, StringTable.getString(377), this);
    }

    @Override
    public boolean isIdle() {
        return false;
    }

    @Override
    public void attach(LifecycleListener listener) {
    }

    @Override
    public void onResume() {
        screen.openKey(StringTable.getString(380));
    }

    @Override
    public void onDestroy() {
    }
}
