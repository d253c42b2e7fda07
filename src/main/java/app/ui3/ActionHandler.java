/*
 * Ties a list page to the state changes that StateManager reports. setTrack keeps a pending
 * TrackAction and loads it on the page at once when StateManager is available; otherwise it opens
 * a sign-in state first. Once the state starts, a kept action pauses the main controller and is
 * loaded, and a stop drops it.
 */
package app.ui3;

import app.model.LifecycleListener;
import app.model.StateListener;
import app.model.StateManager;
import app.model.StringTable;
import app.tasks.TrackAction;

public class ActionHandler implements StateListener {
  private TrackAction track;
  private final ListPage page;
  private final MainController controller;

  public ActionHandler(final MainController mainController, final ListPage listPage) {
    page = listPage;
    controller = mainController;
  }

  @Override
  public void onStart() {
    // A start with no action set through setTrack does nothing.
    if (track != null) {
      controller.pauseMain();
      page.startLoading(track);
    }
  }

  @Override
  public void onStop() {
    if (track != null) {
      controller.pauseMain();
      // After a stop, later starts load nothing until setTrack runs again.
      track = null;
    }
  }

  @Override
  public void onPause() {
  }

  @Override
  public void promptSignIn() {
    controller.openState(StringTable.getString(637),
        StringTable.getString(638), this, new OwnerRef(this));
  }

  @Override
  public boolean isIdle() {
    return false;
  }

  public void setTrack(final TrackAction action) {
    track = action;
    if (StateManager.getInstance().isAvailable()) {
      page.startLoading(track);
    } else {
      promptSignIn();
    }
  }

  @Override
  public void attach(LifecycleListener listener) {
  }

  @Override
  public void onResume() {
    // The page is refreshed only while its toggle field is set.
    if (page.toggle != null) {
      page.updateFromScreen(false);
    }
  }

  @Override
  public void onDestroy() {
  }
}
