/*
 * Walks the user through a list of invitation messages one at a time, recording a chosen mode for
 * each, and then sends all choices at once. configure supplies the invitees and a RefreshCallback
 * and calls begin(). start4 loads the stored rejected-key list and shows the first invitee. Option
 * items set inviteMode, and softkey 501 stores an ItemRef and moves on. The back keys and onDone
 * step back one invitee. After the last invitee, submitResults groups the message keys by mode,
 * posts a TimelineSyncRequest and reports to the callback. clearScreen writes the rejected list
 * back to storage.
 */
package app.ui3;

import java.io.IOException;
import java.util.Vector;

import app.core.AppContext;
import app.common.LongList;
import app.dialog.DialogModel;
import app.dialog.HeaderModel;
import app.dialog.MenuModel;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.io.Storage;
import app.locationhistory.MessageItem;
import app.locationhistory.TimelineSyncRequest;
import callbacks.MapCallbacks;
import app.model.StringTable;
import app.net.EventBus;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;
import html.TextUtil;

public class FriendInviteScreen
  extends BaseNavState
{
  /**
   * Set by configure and cleared by submitResults, so each configure gets exactly one report.
   */
  private RefreshCallback callback;
  /**
   * Mode for the invitee on screen: 0 to 3, set by the option ids 330, 331, 502 and 332.
   */
  private int inviteMode;
  private Vector invitees;
  /**
   * Holds one ItemRef per confirmed invitee, so its size always equals index. The 501 case appends
   * and increments, and nextInvitee decrements and removes at the new index.
   */
  private Vector results;
  private int index;
  /**
   * Message keys the user rejected earlier. It is loaded in start4, updated in submitResults and
   * saved in clearScreen.
   */
  private LongList rejectedList;
  
  protected FriendInviteScreen(MainController paramMainController, MapCallbacks paramMapCallbacks)
  {
    super(paramMainController, paramMapCallbacks);
  }
  
  /**
   * Wraps the label as an OPTION item carrying the action id that onResult switches on.
   */
  private void addOption(String paramString, int paramInt, Vector paramVector)
  {
    ComponentBuilder localComponentBuilder = new ComponentBuilder();
    ComponentSpec localComponentSpec = localComponentBuilder.setItems(NamedKey.create(paramString, TypeTag.OPTION)).setActionId(paramInt).build();
    paramVector.addElement(localComponentSpec);
  }
  
  private void showInvitee()
  {
    String str1 = null;
    // A single invitee gets a fixed title. Otherwise string 314 is filled with the position and
    // the total; for the second of three invitees that is "2" and "3".
    if (this.invitees.size() == 1)
      str1 = StringTable.getString(347);
    else
      str1 = TextUtil.format(StringTable.getString(314), new String[] { "" + (this.index + 1), "" + this.invitees.size() });
    MessageItem localMessageItem = (MessageItem)this.invitees.elementAt(this.index);
    String str2 = localMessageItem.getSender();
    String str3 = localMessageItem.getSubject();
    String str4 = TextUtil.format(StringTable.getString(316), str2, str3);
    ComponentBuilder localComponentBuilder1 = new ComponentBuilder();
    ComponentSpec localComponentSpec1 = localComponentBuilder1.setItems(NamedKey.create(str4, TypeTag.DETAIL)).build();
    HeaderModel localHeaderModel = new HeaderModel(localComponentSpec1, null);
    Vector localVector = new Vector();
    // Option order matches the modes: item 0 is mode 0, item 1 is mode 1, item 2 is mode 2.
    addOption(StringTable.getString(318), 330, localVector);
    addOption(StringTable.getString(319), 331, localVector);
    addOption(StringTable.getString(320), 502, localVector);
    long l = localMessageItem.getMessageKey().longValue();
    // The fourth option, which sets mode 3, appears only for a message key already in the rejected
    // list.
    if (this.rejectedList.contains(l))
      addOption(StringTable.getString(315), 332, localVector);
    // The softkey label changes on the last invitee. With three invitees, indexes 0 and 1 show
    // string 312 and index 2 shows string 258.
    int i = this.index < this.invitees.size() - 1 ? 312 : 258;
    ComponentBuilder localComponentBuilder2 = new ComponentBuilder();
    ComponentSpec localComponentSpec2 = localComponentBuilder2.setItems(NamedKey.create(StringTable.getString(i), TypeTag.SOFTKEY)).setActionId(501).build();
    MenuModel localMenuModel = new MenuModel(localComponentSpec2, null, null, null);
    DialogModel localDialogModel = new DialogModel(12, str1, localHeaderModel, localVector, localMenuModel, null);
    localDialogModel.dismissable = true;
    localDialogModel.initialFocus = 0;
    this.currentScreen = ComponentFactory.getInstance().createDialog(localDialogModel, this);
  }
  
  /**
   * Calls super.clearScreen rather than this class's override. The override would drop results and
   * rejectedList partway through the walk.
   */
  private void reshowInvitee()
  {
    pushScreen(this.currentScreen);
    super.clearScreen();
    showInvitee();
    // The mode goes back to 0 and focus goes to item 0, the option that stands for mode 0, so a
    // fresh screen and the stored mode agree.
    this.inviteMode = 0;
    this.currentScreen.setSelectedIndex(0);
  }
  
  /**
   * Results are split by mode into four key lists. Modes 0 and 1 remove the key from the rejected
   * list, mode 2 adds it once, and mode 3 leaves the list as it is. Index values outside 0 to 3
   * are skipped. If at least one result matched, the request is posted and onItemsLoaded gets the
   * matched items; otherwise onRefresh is called.
   */
  private void submitResults()
  {
    Vector localVector = new Vector();
    LongList localLongList1 = new LongList();
    LongList localLongList2 = new LongList();
    LongList localLongList3 = new LongList();
    LongList localLongList4 = new LongList();
    int i = 0;
    int j = this.results.size();
    for (int k = 0; k < j; k++)
    {
      ItemRef localItemRef = (ItemRef)this.results.elementAt(k);
      long l = localItemRef.target.getMessageKey().longValue();
      switch (localItemRef.index)
      {
      case 0: 
        localLongList1.add(l);
        localVector.addElement(localItemRef.target);
        this.rejectedList.remove(l);
        i = 1;
        break;
      case 1: 
        localLongList2.add(l);
        localVector.addElement(localItemRef.target);
        this.rejectedList.remove(l);
        i = 1;
        break;
      case 2: 
        localLongList3.add(l);
        localVector.addElement(localItemRef.target);
        if (!this.rejectedList.contains(l))
          this.rejectedList.add(l);
        i = 1;
        break;
      case 3: 
        localLongList4.add(l);
        localVector.addElement(localItemRef.target);
        i = 1;
      }
    }
    if (i != 0)
    {
      EventBus.getInstance().post(new TimelineSyncRequest(localLongList1, null, null, localLongList2, localLongList3, localLongList4, null, null, this.host));
      this.callback.onItemsLoaded(localVector);
    }
    else
    {
      this.callback.onRefresh();
    }
    this.index = 0;
    this.callback = null;
  }
  
  /**
   * With index 2, this moves to index 1 and drops results[1], the stored choice for the invitee
   * shown again, and returns 3. At index 0 it notifies the controller with event 1 and returns 1.
   */
  private int nextInvitee()
  {
    int i = 3;
    if (this.index > 0)
    {
      this.index -= 1;
      this.results.removeElementAt(this.index);
      reshowInvitee();
    }
    else
    {
      this.controller.notifyEventWithKey(1, (KeyPress)null);
      i = 1;
    }
    return i;
  }
  
  @Override
  public void restart()
  {
    if (isActive())
    {
      // Keeps the focused option across the rebuild. inviteMode is not reset here, so it still
      // matches that focus.
      int i = this.currentScreen != null ? this.currentScreen.getSelectedIndex() : 0;
      pushScreen(this.currentScreen);
      super.clearScreen();
      showInvitee();
      this.currentScreen.setSelectedIndex(i);
    }
  }
  
  @Override
  public int handleKeyEvent(KeyPress paramKeyPress)
  {
    // Keys with display index 5 or 8 step back instead of reaching the dialog.
    if ((paramKeyPress.getDisplayIndex() == 5) || (paramKeyPress.getDisplayIndex() == 8))
      return nextInvitee();
    this.currentScreen.handleKeyEvent(paramKeyPress);
    return 3;
  }
  
  @Override
  public int handlePointerEvent(MotionSample paramMotionSample)
  {
    this.currentScreen.handlePointerEvent(paramMotionSample);
    return 3;
  }
  
  @Override
  protected void start4()
  {
    AppContext localAppContext = AppContext.getInstance();
    Storage localStorage = localAppContext.getStorage();
    // A missing entry or bytes that fail to parse both give an empty list, so the screen always
    // starts with a non-null list.
    byte[] arrayOfByte = localStorage.read("FRIENDS_INVITE_REJECTED");
    if (arrayOfByte != null) {
      try
      {
        this.rejectedList = LongList.fromBytes(arrayOfByte);
      }
      catch (IOException localIOException) {
        this.rejectedList = new LongList();
      }
    } else {
      this.rejectedList = new LongList();
    }
    this.index = 0;
    this.results = new Vector();
    showInvitee();
    this.inviteMode = 0;
    this.currentScreen.setSelectedIndex(0);
  }
  
  public void configure(Vector paramVector, RefreshCallback paramRefreshCallback)
  {
    this.invitees = paramVector;
    this.callback = paramRefreshCallback;
    begin();
  }
  
  @Override
  public boolean onResult(int paramInt1, int paramInt2, Object paramObject)
  {
    boolean bool = false;
    switch (paramInt1)
    {
    case 501: 
      // An index outside the list, which is possible after submitResults resets it, finishes the
      // screen instead of recording anything.
      if ((this.index >= 0) && (this.index < this.invitees.size()))
      {
        MessageItem localMessageItem = (MessageItem)this.invitees.elementAt(this.index);
        this.results.addElement(new ItemRef(localMessageItem, this.inviteMode));
        this.index += 1;
        // Recording the last invitee ends the walk: the results are submitted, then the controller
        // is notified with event 1.
        if (this.index >= this.invitees.size())
        {
          submitResults();
          this.controller.notifyEventWithKey(1, (KeyPress)null);
        }
        else
        {
          reshowInvitee();
        }
      }
      else
      {
        finish();
      }
      bool = true;
      break;
    case 330: 
      this.inviteMode = 0;
      bool = true;
      break;
    case 331: 
      this.inviteMode = 1;
      bool = true;
      break;
    case 502: 
      this.inviteMode = 2;
      bool = true;
      break;
    case 332: 
      this.inviteMode = 3;
      bool = true;
    }
    return bool;
  }
  
  @Override
  protected void clearScreen()
  {
    super.clearScreen();
    // Results are discarded and the invitees replaced with an empty Vector. The rejected list is
    // saved before it is set to null.
    this.results = null;
    this.index = 0;
    this.invitees = new Vector();
    try
    {
      byte[] arrayOfByte = this.rejectedList.toBytes();
      Storage localStorage = AppContext.getInstance().getStorage();
      localStorage.write(arrayOfByte, "FRIENDS_INVITE_REJECTED");
    }
    // the list is null when the screen was never started
    catch (NullPointerException localNullPointerException) {}catch (IOException localIOException) {}
    this.rejectedList = null;
  }
  
  @Override
  public MenuItem2 getDefaultMode()
  {
    return SettingsKeys.setting07;
  }
  
  @Override
  public MenuItem2 getCurrentMode()
  {
    return null;
  }
  
  @Override
  public void onDone()
  {
    // The same step back as the back keys, with its result code discarded.
    nextInvitee();
  }
}
