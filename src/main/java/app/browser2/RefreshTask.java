/*
 * Shows the session's result on the owner, passing false to displayModel. While the app context is
 * not ready, it then selects the item found at the projection's center, which may be -1.
 */
package app.browser2;

import app.core.AppContext;
import app.model.RouteListRequest;

/**
* Displays the model and updates the progress value.
*/
final class RefreshTask implements Runnable {
  final QuizScreen owner;
  final RouteListRequest session;

  RefreshTask(QuizScreen owner, 
      RouteListRequest session) {
    this.owner = owner;
    this.session = session;
  }

  public void run() {
    owner.displayModel(session, false);
    if (!AppContext.getInstance().isReady()) {
      owner.setIndex(owner.findIndexAt(owner.projection.getCenter()));
    }
  }
}
