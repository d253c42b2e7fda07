package app.browser2;

import app.core.Logger;
import app.dialog.ActionArgs;
import app.dialog.DialogAction;
import app.labs.LayerButtonLab;

/**
 * Dialog action that logs the lab id and reapplies the owner's layers.
 */
final class DismissAction extends DialogAction {
   final LayerManager owner;

   DismissAction(LayerManager host) {
      owner = host;
   }

   @Override
   public boolean handleAction(ActionArgs dialog) {
      Logger.log((short) 71,
            "u", "" + LayerButtonLab.instance.getId());
      owner
            .mapController
            .applyLayers(
                  owner, true);
      // Always consumes the action.
      return true;
   }
}
