/*
 * An Action that asks its OptionsWizard's platform to open the key named by string 611.
 */
package app.ui3;

import app.model.Action;
import app.model.StringTable;

final class OwnerNotifier
  implements Action
{
  final OptionsWizard owner;
  
  OwnerNotifier(OptionsWizard paramOptionsWizard)
  {
    this.owner = paramOptionsWizard;
  }
  
  @Override
  public void perform()
  {
    this.owner.platform.openKey(StringTable.getString(611));
  }
}
