package app.browser2;

import app.core.AppContext;
import app.model.RouteRequest2;

/**
* Displays the model and updates the progress value.
*/
final class RefreshTask implements Runnable {
  final QuizScreen owner;
  final RouteRequest2 session;

  RefreshTask(QuizScreen owner, 
      RouteRequest2 session) {
    this.owner = owner;
    this.session = session;
  }

  public void run() {
    owner.displayModel(session, false);
    // Progress is updated only while the app is not ready. It gets the index found at the map
    // centre, or -1.
    if (!AppContext.getInstance().isReady()) {
      owner.setIndex(owner.findIndexAt(owner.projection.getCenter()));
    }
  }
}
