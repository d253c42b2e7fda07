/*
 * Shows a text message as a dialog and optionally keeps it up for a minimum time. configure stores
 * the text, a Cancelable, a Result and a duration in milliseconds, then calls begin(). start4
 * builds the dialog and notes the start time when the duration is positive. onDestroy finishes at
 * once or schedules a TimeoutTask for the remaining time, and onTimeout cancels it and finishes.
 * onDone cancels the listener, resets the controller's screen and acts on the Result's code.
 */
package app.ui3;

import java.util.Vector;

import app.core.AppContext;
import app.core.TimeoutTask;
import app.core.TimeoutListener;
import app.dialog.MessageModel;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.service.Cancelable;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;
import html.TextUtil;

public class MessageScreen
  extends BaseNavState
  implements TimeoutListener
{
  private Cancelable closeListener;
  private Result actionType;
  private String text;
  /**
   * A positive value sets a minimum display time; clearScreen resets it to 0.
   */
  private long durationMs;
  /**
   * Set only when durationMs is positive, and read by onDestroy.
   */
  private long startTime;
  
  public MessageScreen(MainController paramMainController)
  {
    super(paramMainController);
  }
  
  private MessageModel buildMessagePanel()
  {
    // first line is the heading, the rest is body text
    String[] arrayOfString = TextUtil.split(this.text, "\n");
    Vector localVector = new Vector();
    localVector.addElement(NamedKey.createHidden(arrayOfString[0], TypeTag.TITLE));
    // Text with no newline gives a title only; each later line becomes a body item.
    for (int i = 1; i < arrayOfString.length; i++)
      localVector.addElement(NamedKey.createHidden(arrayOfString[i], TypeTag.BODY));
    ComponentBuilder localComponentBuilder = new ComponentBuilder();
    ComponentSpec localComponentSpec = localComponentBuilder.setItems(localVector).build();
    return new MessageModel(1, null, localComponentSpec);
  }
  
  @Override
  public int handleKeyEvent(KeyPress paramKeyPress)
  {
    // Only a key press with repeat count 8 does anything; every other key is ignored, and 3 is
    // always returned.
    if (paramKeyPress.getRepeatCount() == 8)
      onDone();
    return 3;
  }
  
  @Override
  public int handlePointerEvent(MotionSample paramMotionSample)
  {
    return 3;
  }
  
  @Override
  protected void start4()
  {
    this.currentScreen = ComponentFactory.getInstance().createMessageDialog(buildMessagePanel(), this);
    this.currentScreen.setSelectedIndex(-1);
    if (this.durationMs > 0L)
    {
      AppContext localAppContext = AppContext.getInstance();
      this.startTime = localAppContext.getClock().now();
    }
  }
  
  @Override
  public void onTimeout(TimeoutTask paramCountdown)
  {
    // The task is cancelled before finishing, so it does not fire again.
    paramCountdown.cancel();
    finish();
  }
  
  public void configure(String paramString, Cancelable paramCancelable, Result paramResult, long paramLong)
  {
    this.text = paramString;
    this.closeListener = paramCancelable;
    this.actionType = paramResult;
    this.durationMs = paramLong;
    begin();
  }
  
  @Override
  public void clearScreen()
  {
    super.clearScreen();
    this.durationMs = 0L;
  }
  
  @Override
  public MenuItem2 getDefaultMode()
  {
    return SettingsKeys.setting01;
  }
  
  @Override
  public void onDone()
  {
    if (this.closeListener != null)
      this.closeListener.cancel();
    this.controller.resetScreen();
    // Result code 5 sends "15" to the controller and code 11 notifies it with event 16; other
    // codes do nothing more.
    switch (this.actionType.getCode())
    {
    case 5: 
      this.controller.sendExternal("15");
      break;
    case 11: 
      this.controller.notifyEventWithKey(16, (KeyPress)null);
    }
  }
  
  public void onDestroy()
  {
    AppContext localAppContext = AppContext.getInstance();
    // Example: a duration of 3000 with 1200 ms already gone schedules the rest, 1800 ms. At 3000
    // ms or more, or with no duration, it finishes at once.
    long l = localAppContext.getClock().now() - this.startTime;
    if (this.durationMs - l > 0L)
    {
      TimeoutTask localCountdown = new TimeoutTask(this);
      localCountdown.schedule((int) (this.durationMs - l));
    }
    else
    {
      finish();
    }
  }
}
