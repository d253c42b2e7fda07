/*
 * Shows a dialog with a title item and two softkeys, forwards key and pointer input to it, and
 * turns the dialog's action ids into calls on a SelectionCallback. setCallback stores the callback
 * and then calls begin(). start4 builds the dialog from the subclass's buildModel(), and onResult
 * and onDone record a result code in lastResult. isFinished reads that code, and every handled
 * event returns it. The callback must be set before any result arrives, because onResult and
 * onDone call it with no null check.
 */
package app.ui3;

import app.dialog.DialogModel;
import app.dialog.MenuModel;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import callbacks.MapCallbacks;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;

public abstract class AbstractHelpScreen
  extends BaseNavState
{
  /**
   * Receives select, open or close from onResult and onDone.
   */
  private SelectionCallback callback;
  /**
   * The code every event handler returns. A value of 1 or 2 makes isFinished true, and start4 or
   * an unmatched action id puts it back to 3.
   */
  private int lastResult = 3;
  
  public AbstractHelpScreen(MainController paramMainController)
  {
    super(paramMainController);
  }
  
  public AbstractHelpScreen(MainController paramMainController, MapCallbacks paramMapCallbacks)
  {
    super(paramMainController, paramMapCallbacks);
  }
  
  @Override
  public int handleKeyEvent(KeyPress paramKeyPress)
  {
    // A key press with repeat count 8 bypasses the dialog and closes through onDone, so this call
    // returns 1.
    if (paramKeyPress.getRepeatCount() == 8)
      onDone();
    else
      this.currentScreen.handleKeyEvent(paramKeyPress);
    // Forwarding can call onResult, so this may return the code that call just set.
    return this.lastResult;
  }
  
  @Override
  public int handlePointerEvent(MotionSample paramMotionSample)
  {
    this.currentScreen.handlePointerEvent(paramMotionSample);
    return this.lastResult;
  }
  
  protected DialogModel buildSimplePanel(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
  {
    // The last three strings are reused as labels. For example, buildSimplePanel(a, b, c, d, e)
    // becomes buildPanel(a, b, c, d, e, b, c, d), so the dialog title is a, the title item shows
    // b, and the softkeys show c and d.
    return buildPanel(paramString1, paramString2, paramString3, paramString4, paramString5, paramString2, paramString3, paramString4);
  }
  
  protected DialogModel buildPanel(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, String paramString8)
  {
    ComponentBuilder localComponentBuilder1 = new ComponentBuilder();
    // Action ids 322, 501 and 502 are the ids onResult switches on.
    ComponentSpec localComponentSpec1 = localComponentBuilder1.setItems(NamedKey.create(paramString6, TypeTag.TITLE)).setActionId(322).build();
    ComponentBuilder localComponentBuilder2 = new ComponentBuilder();
    ComponentSpec localComponentSpec2 = localComponentBuilder2.setItems(NamedKey.create(paramString7, TypeTag.SOFTKEY)).setActionId(501).build();
    ComponentBuilder localComponentBuilder3 = new ComponentBuilder();
    ComponentSpec localComponentSpec3 = localComponentBuilder3.setItems(NamedKey.create(paramString8, TypeTag.SOFTKEY)).setActionId(502).build();
    // Only the first two softkey slots are filled: 501 first, then 502.
    MenuModel localMenuModel = new MenuModel(localComponentSpec2, localComponentSpec3, null, null);
    return new DialogModel(2, paramString1, null, null, localComponentSpec1, null, localMenuModel, null, null);
  }
  
  @Override
  protected void start4()
  {
    // Resetting here keeps a restarted screen from reporting itself finished because of an earlier
    // result.
    this.lastResult = 3;
    this.currentScreen = ComponentFactory.getInstance().createDialog(buildModel(), this);
    this.currentScreen.setSelectedIndex(-1);
  }
  
  protected abstract DialogModel buildModel();
  
  protected abstract int getSelectedItem();
  
  @Override
  public boolean isFinished()
  {
    return (this.lastResult == 1) || (this.lastResult == 2);
  }
  
  /**
   * The callback is stored before begin() runs, so it is already in place when the dialog starts
   * sending results.
   */
  public void setCallback(SelectionCallback paramSelectionCallback)
  {
    this.callback = paramSelectionCallback;
    begin();
  }
  
  @Override
  public boolean onResult(int paramInt1, int paramInt2, Object paramObject)
  {
    boolean bool = false;
    switch (paramInt1)
    {
    case 501: 
      // Passes the subclass's current selection to the callback.
      this.callback.select(getSelectedItem());
      this.lastResult = 1;
      bool = true;
      break;
    case 502: 
      this.callback.open();
      this.lastResult = 1;
      bool = true;
      break;
    // The callback is closed and the state finished before the privacy page is opened through the
    // controller.
    case 322: 
      this.callback.close();
      this.lastResult = 1;
      finish();
      this.controller.openUrl(HelpPageController.getPrivacyUrl());
      bool = true;
      break;
    default: 
      // Any other action id is left unhandled: onResult returns false and the screen stays
      // unfinished.
      this.lastResult = 3;
    }
    return bool;
  }
  
  @Override
  public MenuItem2 getDefaultMode()
  {
    return SettingsKeys.setting01;
  }
  
  @Override
  public MenuItem2 getCurrentMode()
  {
    return SettingsKeys.setting03;
  }
  
  @Override
  public void onDone()
  {
    // Closing always reports 1, so isFinished becomes true.
    this.callback.close();
    this.lastResult = 1;
  }
}
