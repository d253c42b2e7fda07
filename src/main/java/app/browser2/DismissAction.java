/*
 * Handles a dialog action by logging the lab button's id, then asking the owning LayerManager's
 * map controller to show that manager's layer entry. It always reports the action as handled.
 */
package app.browser2;

import logging.Logger;
import app.dialogs.ActionArgs;
import app.dialogs.ActionCallback;
import app.labs.LayerButtonLab;

final class DismissAction extends ActionCallback {
   final LayerManager owner;

   DismissAction(LayerManager host) {
      owner = host;
   }

   @Override
   public boolean onAction(ActionArgs dialog) {
      Logger.log((short) 71,
            "u", "" + LayerButtonLab.instance.getId());
      owner
            .mapController
            .showLayerEntry(
                  owner, true);
      return true;
   }
}
