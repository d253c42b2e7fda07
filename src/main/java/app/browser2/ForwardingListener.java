/*
 * Relays result callbacks to a BrowseScreen: a finished operation makes the screen update its
 * state, and a delivered HelpContent is stored as the screen's filter.
 */
package app.browser2;

import app.ui3.HelpContent;
import app.ui3.ResultCallback;

final class ForwardingListener implements
      ResultCallback {
   final BrowseScreen owner;

   ForwardingListener(BrowseScreen screen) {
      owner = screen;
   }

   @Override
   public void onDone() {
      owner.updateState();
   }

   @Override
   public void onResult(HelpContent content) {
      ((BrowseScreen) owner).filter = content;
   }
}
