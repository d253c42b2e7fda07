/*
 * Builds and shows one of several help pages inside a single panel, pageList, and answers key and
 * pointer input with int result codes for the caller. The help, options, advanced, location and
 * legal pages are each built on first use and cached in a field. handleItemCommand acts on the
 * text of the focused item. While awaitingConsent is set, reloadPages shows a consent page and
 * posts a request for the terms text. write() receives the bytes, renders them as HTML and adds
 * decline and accept items, and the choice is stored for takeConsentAnswer to read once. The
 * location setting is a storage entry named "EnableMyLocation" that counts as disabled when it
 * reads as null.
 */
package app.ui3;

import logging.Logger;
import app.core.AppContext;
import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.io.Storage;
import app.model.ByteSink;
import app.model.FontPool;
import app.model.NavSettings;
import app.model.StateManager;
import app.model.StringTable;
import app.model.StringsRequest;
import app.net.EventBus;
import app.account.Account;
import app.settings.LocationManager2;
import app.text.Font;
import app.ui.CheckBox;
import app.ui.DropdownButton;
import app.ui.ListContainer;
import app.ui.Widget;
import app.ui4.CanvasBounds;
import app.ui4.SettingsKeys;
import app.ui4.UiBuilder;
import app.widget.TextComponent;
import app.widget.TruncatedLabel;
import geometry.Bounds;
import html.TextUtil;
import html2.HtmlPage;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class HelpPageController
  extends BaseNavState
  implements ItemListener, ByteSink
{
  /**
   * While true, reloadPages builds the consent page, and the back and accept keys answer consent
   * instead of navigating.
   */
  private boolean awaitingConsent;
  /**
   * Set by onItemChanged after a location toggle. The next key event index of -2 consumes it and
   * returns 11 once.
   */
  private boolean backPressed;
  private final Font headingStyle;
  /**
   * When true, the back key returns 2 instead of going back to the help page. reloadPages clears
   * it and restart puts it back.
   */
  private boolean inProgress;
  private ListContainer advancedPage = null;
  private DropdownButton pageList;
  /**
   * The text of the account item when a signed-in account was found at build time, or null.
   * handleItemCommand compares the focused text with it.
   */
  public String accountLabel = null;
  private ListContainer initialPage;
  private Widget backItem;
  /**
   * Index of the focused child saved by saveScroll; -1 means there is nothing to restore.
   */
  private int savedPosition = -1;
  private Bounds scrollState;
  /**
   * Null until a consent choice is made, and null again after takeConsentAnswer.
   */
  private Boolean consentAnswer = null;
  private ListContainer helpPage;
  private final Font accentStyle;
  private final Font textStyle;
  private ListContainer locationPage;
  private ListContainer optionsPage;
  private ListContainer legalPage;
  /**
   * True from posting the terms request until write() receives the reply. It blocks repeat
   * requests and the accept shortcut key.
   */
  private boolean loadRequested = false;
  private final LocationManager2 settings;
  private ListContainer currentPage;
  
  public HelpPageController(MainController paramMainController, LocationManager2 paramLocationManager2)
  {
    super(paramMainController, null);
    this.settings = paramLocationManager2;
    this.headingStyle = FontPool.boldFont(false);
    this.accentStyle = FontPool.boldFont(true);
    this.textStyle = FontPool.plainFont(false);
  }
  
  public static String getHistoryUrl()
  {
    return "http://www.google.com/history?hl=" + AppContext.getLanguage();
  }
  
  public static String getTopicUrl()
  {
    return "http://www.google.com/support/mobile/bin/topic.py?topic=14256&hl=" + AppContext.getLanguage();
  }
  
  /**
   * A new pageList is made on every call, and inProgress is cleared. The consent page is rebuilt
   * each time, while the help page comes from its cache when already built.
   */
  private synchronized void reloadPages()
  {
    this.pageList = UiBuilder.createPanel(false, false);
    this.inProgress = false;
    if (this.awaitingConsent)
    {
      this.initialPage = UiBuilder.createRootFor(this.pageList);
      UiBuilder.addTextWithFont(this.initialPage, StringTable.getString(801), this.accentStyle);
      if (NavSettings.getInstance().hasVoiceSearch())
        UiBuilder.addTextWithFont(this.initialPage, StringTable.getString(604), this.textStyle);
      // Before the terms arrive, the notice is the page's last child; loadPageContent drops that
      // last child when it adds the HTML.
      addConsentNotice(this.initialPage);
      showPage(this.initialPage);
      maybeLoadConsent();
    }
    else
    {
      showPage(buildHelpPage());
    }
  }
  
  private void selectBackItem()
  {
    // Builds the advanced page if needed, then takes backItem off it.
    ListContainer localListContainer = buildAdvancedPage();
    localListContainer.removeChild(this.backItem);
  }
  
  private ListContainer buildHelpPage()
  {
    if (this.helpPage == null)
    {
      ListContainer localListContainer = UiBuilder.createRootFor(this.pageList);
      UiBuilder.addTextWithFont(localListContainer, StringTable.getString(424), this.headingStyle);
      UiBuilder.addTextWithFont(localListContainer, StringTable.getString(426), this.textStyle);
      addSeparator(localListContainer);
      UiBuilder.addTextWithFont(localListContainer, StringTable.getString(425), this.textStyle);
      // The account item is chosen once, when the page is built. A later sign-in or sign-out shows
      // up only after helpPage is rebuilt.
      Account localSession = Account.current();
      if ((localSession != null) && (localSession.isSignedIn()))
      {
        this.accountLabel = TextUtil.format(StringTable.getString(876), new String[] { localSession.getDisplayName() });
        UiBuilder.addLabel(localListContainer, this.accountLabel, this.textStyle);
      }
      else
      {
        this.accountLabel = null;
        UiBuilder.addText(localListContainer, StringTable.getString(578), this.textStyle, TruncatedLabel.measureIndent(this.textStyle));
      }
      UiBuilder.addLabel(localListContainer, StringTable.getString(0), this.textStyle);
      UiBuilder.addLabel(localListContainer, StringTable.getString(423), this.textStyle);
      UiBuilder.addLabel(localListContainer, StringTable.getString(610), this.textStyle);
      UiBuilder.addLabel(localListContainer, StringTable.getString(801), this.textStyle);
      UiBuilder.addLabel(localListContainer, StringTable.getString(493), this.textStyle);
      StateManager localStateManager = StateManager.getInstance();
      if (localStateManager.isAvailable())
        UiBuilder.addLabel(localListContainer, StringTable.getString(914), this.textStyle);
      UiBuilder.addTextWithFont(localListContainer, StringTable.getString(433), this.textStyle);
      // The check state is read from storage at build time. The extra value Integer 0 sends the
      // change to onItemChanged, which toggles the setting.
      UiBuilder.addButton(localListContainer, StringTable.getString(174), this.textStyle, isLocationDisabled(), this, boxInt(0));
      UiBuilder.addLabel(localListContainer, StringTable.getString(534), this.textStyle);
      this.helpPage = localListContainer;
    }
    return this.helpPage;
  }
  
  private ListContainer buildOptionsPage()
  {
    if (this.optionsPage == null)
    {
      ListContainer localListContainer = UiBuilder.createRootFor(this.pageList);
      UiBuilder.addTextWithFont(localListContainer, StringTable.getString(447), this.headingStyle);
      addSeparator(localListContainer);
      if (AppContext.getInstance().isCompactMode())
      {
        UiBuilder.addTextWithFont(localListContainer, StringTable.getString(448), this.textStyle);
        UiBuilder.addTextWithFont(localListContainer, StringTable.getString(449), this.textStyle);
      }
      else
      {
        UiBuilder.addTextWithFont(localListContainer, StringTable.getString(443), this.textStyle);
        UiBuilder.addTextWithFont(localListContainer, StringTable.getString(445), this.textStyle);
      }
      addSeparator(localListContainer);
      UiBuilder.addTextWithFont(localListContainer, StringTable.getString(442), this.textStyle);
      this.optionsPage = localListContainer;
    }
    return this.optionsPage;
  }
  
  private ListContainer buildAdvancedPage()
  {
    if (this.advancedPage == null)
    {
      ListContainer localListContainer = UiBuilder.createRootFor(this.pageList);
      UiBuilder.addTextWithFont(localListContainer, StringTable.getString(440), this.headingStyle);
      UiBuilder.addTextWithFont(localListContainer, StringTable.getString(435), this.textStyle);
      addSeparator(localListContainer);
      UiBuilder.addTextWithFont(localListContainer, StringTable.getString(436), this.textStyle);
      addSeparator(localListContainer);
      if (AppContext.getInstance().isCompactMode())
        UiBuilder.addTextWithFont(localListContainer, StringTable.getString(438), this.textStyle);
      else
        UiBuilder.addTextWithFont(localListContainer, StringTable.getString(437), this.textStyle);
      addSeparator(localListContainer);
      UiBuilder.addTextWithFont(localListContainer, StringTable.getString(439), this.textStyle);
      this.advancedPage = localListContainer;
    }
    return this.advancedPage;
  }
  
  private ListContainer buildLocationPage()
  {
    if (this.locationPage == null)
    {
      ListContainer localListContainer = UiBuilder.createRootFor(this.pageList);
      UiBuilder.addTextWithFont(localListContainer, StringTable.getString(431), this.headingStyle);
      // Without a best provider the page holds only the heading and string 432, with no location
      // toggle.
      if (this.settings.hasBestProvider())
      {
        if (AppContext.getInstance().isCompactMode())
          UiBuilder.addTextWithFont(localListContainer, StringTable.getString(428), this.textStyle);
        else
          UiBuilder.addTextWithFont(localListContainer, StringTable.getString(427), this.textStyle);
        addSeparator(localListContainer);
        UiBuilder.addTextWithFont(localListContainer, StringTable.getString(429), this.textStyle);
        addSeparator(localListContainer);
        UiBuilder.addTextWithFont(localListContainer, StringTable.getString(430), this.textStyle);
        addSeparator(localListContainer);
        UiBuilder.addButton(localListContainer, StringTable.getString(174), this.textStyle, isLocationDisabled(), this, boxInt(0));
      }
      else
      {
        UiBuilder.addTextWithFont(localListContainer, StringTable.getString(432), this.textStyle);
      }
      this.locationPage = localListContainer;
    }
    return this.locationPage;
  }
  
  private ListContainer buildLegalPage()
  {
    if (this.legalPage == null)
    {
      ListContainer localListContainer = UiBuilder.createRootFor(this.pageList);
      UiBuilder.addTextWithFont(localListContainer, StringTable.getString(534), this.headingStyle);
      UiBuilder.addTextWithFont(localListContainer, StringTable.getString(647), this.textStyle);
      UiBuilder.addLabel(localListContainer, StringTable.getString(534), this.textStyle);
      this.legalPage = localListContainer;
    }
    return this.legalPage;
  }
  
  private static void toggleLocationSetting()
  {
    Storage localStorage = AppContext.getInstance().getStorage();
    // Writes a one-byte value when the setting reads as disabled and null otherwise, flipping what
    // isLocationDisabled reports. The log letter comes from reading the state again after the
    // write, and save() persists it.
    localStorage.write(isLocationDisabled() ? new byte[] { 1 } : null, "EnableMyLocation");
    Logger.log((short)50, isLocationDisabled() ? "i" : "o");
    localStorage.save();
  }
  
  private boolean isCurrentDismissible()
  {
    Widget localWidget = this.currentPage.getFocusTarget();
    // True when nothing is focused, when the page itself has focus, or when the focused child is
    // scrolled out of view.
    return (localWidget == null) || (localWidget == this.currentPage) || (!this.currentPage.isChildInViewport(localWidget));
  }
  
  /**
   * This dispatches on the focused item's text, so the same string on two pages takes the same
   * branch. String 534, for example, is both the help-page entry and the legal-page heading.
   * An item without text (null from getCurrentItemKey) matches no string.
   */
  private int handleItemCommand()
  {
    String str1 = getCurrentItemKey();
    if (str1 == null)
      str1 = "";
    Widget localWidget = UiBuilder.getParentOf(this.currentPage);
    int i;
    // Strings 0 and 385 return 1 before any logging or consent check.
    if ((str1.equals(StringTable.getString(0))) || (str1.equals(StringTable.getString(385))))
    {
      i = 1;
    }
    else
    {
      Logger.log((short)6, "", str1);
      // Accepting clears awaitingConsent, but declining below leaves it set. Both return 1.
      if ((this.awaitingConsent) && (str1.equals(StringTable.getString(2))))
      {
        this.consentAnswer = Boolean.TRUE;
        this.awaitingConsent = false;
        i = 1;
      }
      else if ((this.awaitingConsent) && (str1.equals(StringTable.getString(135))))
      {
        this.consentAnswer = Boolean.FALSE;
        i = 1;
      }
      else if (str1.equals(StringTable.getString(534)))
      {
        // On the legal page the legal item returns 14; anywhere else it opens the legal page and
        // returns 3.
        if (this.currentPage == this.legalPage)
        {
          i = 14;
        }
        else
        {
          showPageById(5, false);
          i = 3;
        }
      }
      else if (str1.equals(StringTable.getString(174)))
      {
        toggleLocationSetting();
        i = 11;
      }
      else
      {
        if (str1.equals(StringTable.getString(610)))
        {
          if (this.controller != null)
            this.controller.openUrl(getPrivacyUrl());
          i = 3;
        }
        else if (str1.equals(StringTable.getString(423)))
        {
          if (this.controller != null)
            try
            {
              this.controller.getListenerSettings().viewUri(getTopicUrl());
            }
            catch (IOException localIOException2)
            {
              Logger.log(getTopicUrl(), localIOException2);
            }
          i = 3;
        }
        else if (str1.equals(StringTable.getString(493)))
        {
          if (this.controller != null)
            this.controller.openUrl(getLegalNoticesUrl());
          i = 3;
        }
        else if (str1.equals(StringTable.getString(801)))
        {
          if (this.controller != null)
            this.controller.openUrl(getTermsUrl());
          i = 3;
        }
        else if ((this.accountLabel != null) && (this.accountLabel.equals(str1)))
        {
          Account localSession = Account.current();
          if ((this.controller != null) && (localSession != null))
            this.controller.showDialog();
          i = 3;
        }
        else if (str1.equals(StringTable.getString(914)))
        {
          if (this.controller != null)
            try
            {
              this.controller.getListenerSettings().viewUri(getHistoryUrl());
            }
            catch (IOException localIOException1)
            {
              Logger.log("webHistoryUrl", localIOException1);
            }
          i = 3;
        }
        else if (this.backItem == localWidget)
        {
          i = 13;
        }
        else
        {
          i = 3;
        }
      }
    }
    return i;
  }
  
  private void refreshConsentPage()
  {
    maybeLoadConsent();
  }
  
  /**
   * The page must have fewer children than the threshold for the request to go out. Before loading
   * it has 3 children with voice search (801, 604, 903) against a threshold of 4, or 2 against 3
   * without. After a successful load, the notice is replaced by the HTML and two choices are
   * added, giving 5 or 4, so no second request is posted.
   */
  private void maybeLoadConsent()
  {
    // fetch the terms text once while the consent page is still without it
    int i = NavSettings.getInstance().hasVoiceSearch() ? 4 : 3;
    if ((this.currentPage == this.initialPage) && (this.initialPage.getChildCount() < i) && (!this.loadRequested))
    {
      this.loadRequested = true;
      EventBus localEventBus = EventBus.getInstance();
      StringsRequest localStringsRequest = new StringsRequest(getTermsUrl(), this);
      localEventBus.post(localStringsRequest);
    }
  }
  
  private void saveScroll()
  {
    if (this.currentPage != null)
    {
      // Stores the focused child's position and a copy of the viewport, so later scrolling does
      // not change the saved bounds.
      this.savedPosition = this.currentPage.indexOfChild(this.currentPage.getFocusedChild());
      this.scrollState = this.currentPage.getViewport().copy();
    }
    else
    {
      this.savedPosition = -1;
    }
  }
  
  private int getPageSize(ListContainer paramListContainer)
  {
    // The page's visible width is used as the layout width for the HTML.
    return paramListContainer.getVisibleWidth();
  }
  
  private static Integer boxInt(int paramInt)
  {
    return new Integer(paramInt);
  }
  
  private void loadPageContent(byte[] paramArrayOfByte, ListContainer paramListContainer)
  {
    // A reply that arrives after the state stopped, or after the page was dropped, is ignored.
    if ((!isActive()) || (paramListContainer == null))
      return;
    if (paramArrayOfByte == null)
    {
      // A failed fetch replaces the last child with retry text, so the child count stays the same.
      addRetryItem(paramListContainer);
    }
    else
    {
      try
      {
        HtmlPage localHtmlPage = new HtmlPage(getPageSize(paramListContainer), null, getTermsUrl(), paramListContainer, false);
        ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramArrayOfByte);
        localHtmlPage.load(localByteArrayInputStream, "UTF-8");
        // Drops the last child, the consent notice on the initial page, before appending the
        // rendered HTML. An IOException leaves the page as it was.
        decrementPageCount(paramListContainer);
        paramListContainer.addChild(localHtmlPage);
      }
      catch (IOException localIOException)
      {
        Logger.log("UI-Help2", localIOException);
      }
    }
  }
  
  private void showPage(ListContainer paramListContainer)
  {
    // Showing the advanced page first takes backItem off it.
    if (this.advancedPage == paramListContainer)
      selectBackItem();
    this.currentPage = paramListContainer;
    this.pageList.setChild(this.currentPage);
  }
  
  private void restoreScroll(boolean paramBoolean)
  {
    if (this.savedPosition == -1)
      return;
    Widget localWidget = this.currentPage.getChild(this.savedPosition);
    this.currentPage.tryFocus(localWidget);
    // restart passes true, so only focus is restored and the viewport keeps its current origin.
    if (!paramBoolean)
      this.currentPage.getViewport().setViewportOrigin(this.scrollState.getLeft(), this.scrollState.getTop());
    this.currentPage.invalidate();
  }
  
  private void addConsentNotice(ListContainer paramListContainer)
  {
    UiBuilder.addTextWithFont(paramListContainer, StringTable.getString(903), this.textStyle);
  }
  
  private void addSeparator(ListContainer paramListContainer)
  {
    // Divider height is half the text font height; a 16-pixel font gives an 8-pixel divider.
    UiBuilder.addDivider(paramListContainer, this.textStyle.getHeight() / 2);
  }
  
  private static void decrementPageCount(ListContainer paramListContainer)
  {
    int i = paramListContainer.getChildCount();
    if (i > 0)
      paramListContainer.dropChildAt(i - 1);
  }
  
  private void addRetryItem(ListContainer paramListContainer)
  {
    decrementPageCount(paramListContainer);
    UiBuilder.addTextWithFont(paramListContainer, StringTable.getString(441), this.textStyle);
  }
  
  private void addConsentChoices(ListContainer paramListContainer)
  {
    if (this.awaitingConsent)
    {
      UiBuilder.addLabel(paramListContainer, StringTable.getString(135), this.textStyle);
      UiBuilder.addLabel(paramListContainer, StringTable.getString(2), this.textStyle);
      // childCount - 2 is the first of the two labels just added, so focus starts on decline
      // (135).
      paramListContainer.tryFocus(paramListContainer.getChild(paramListContainer.getChildCount() - 2));
    }
  }
  
  public static boolean isLocationDisabled()
  {
    byte[] arrayOfByte = AppContext.getInstance().getStorage().read("EnableMyLocation");
    // A missing entry counts as disabled, so location is off until it is first enabled.
    return arrayOfByte == null;
  }
  
  public static String getPrivacyUrl()
  {
    return "http://m.google.com/privacy?hl=" + AppContext.getLanguage();
  }
  
  public static String getLegalNoticesUrl()
  {
    return "http://m.google.com/legalnotices?hl=" + AppContext.getLanguage();
  }
  
  public static String getTermsUrl()
  {
    return "http://www.google.com/gmm/terms.html?ver=3&hl=" + AppContext.getLanguage();
  }
  
  @Override
  public void restart()
  {
    // Saves inProgress because reloadPages clears it.
    boolean bool = this.inProgress;
    saveScroll();
    int j = -1;
    if (this.currentPage != null)
    {
      // Maps the showing page to its showPageById id. The help and consent pages map to -1, and
      // reloadPages shows them itself.
      if (this.currentPage.equals(this.optionsPage))
        j = 2;
      else if (this.currentPage.equals(this.locationPage))
        j = 1;
      else if (this.currentPage.equals(this.advancedPage))
        j = 3;
      else if (this.currentPage.equals(this.legalPage))
        j = 5;
    }
    reloadPages();
    this.inProgress = bool;
    refreshConsentPage();
    if (j != -1)
      showPageById(j, this.inProgress);
    restoreScroll(true);
  }
  
  @Override
  public synchronized int handleKeyEvent(KeyPress paramKeyPress)
  {
    int i = 3;
    // Keys with repeat count 8 or 5 act as back. Focus first moves to the top child. On the
    // consent page this declines and returns 1; on the help page or while inProgress it returns 2;
    // otherwise the help page is shown and 3 is returned.
    if ((paramKeyPress.getRepeatCount() == 8) || (paramKeyPress.getRepeatCount() == 5))
    {
      this.currentPage.tryFocus(this.currentPage.getChild(0));
      if (this.awaitingConsent)
      {
        this.consentAnswer = Boolean.FALSE;
        i = 1;
      }
      else if ((this.currentPage == this.helpPage) || (this.inProgress))
      {
        i = 2;
      }
      else
      {
        showPage(this.helpPage);
      }
    }
    else if ((this.awaitingConsent) && (paramKeyPress.getDisplayIndex() == 6) && (isCurrentDismissible()))
    {
      if (this.loadRequested)
      {
        i = 3;
      }
      else
      {
        this.consentAnswer = Boolean.TRUE;
        this.awaitingConsent = false;
        i = 1;
      }
    }
    else if (this.currentPage == this.optionsPage)
    {
      // The options page passes the key to the page but always returns 6.
      this.currentPage.getEventIndex(paramKeyPress);
      i = 6;
    }
    else
    {
      switch (this.currentPage.getEventIndex(paramKeyPress))
      {
      case -1: 
        i = 3;
        break;
      // Index -2 returns 11 only right after a location toggle through onItemChanged.
      case -2: 
        if (this.backPressed)
        {
          this.backPressed = false;
          i = 11;
        }
        else
        {
          i = 3;
        }
        break;
      case -3: 
        i = handleItemCommand();
        break;
      default: 
        i = 3;
      }
    }
    return i;
  }
  
  @Override
  public int handlePointerEvent(MotionSample paramMotionSample)
  {
    int i = 3;
    switch (this.pageList.getIndexAt(paramMotionSample))
    {
    // A pointer hit that yields -3 is replayed as KeyPress.of(7) through handleKeyEvent, so taps
    // and keys share one path.
    case -3: 
      i = handleKeyEvent(KeyPress.of(7));
      break;
    default: 
      i = 3;
    }
    return i;
  }
  
  @Override
  protected synchronized void start4()
  {
    reloadPages();
    Logger.log((short)6);
  }
  
  public synchronized void showPageById(int paramInt, boolean paramBoolean)
  {
    Logger.log((short)6, "", "" + paramInt);
    // inProgress is set even for an id with no page; ids other than 0, 1, 2, 3 and 5 leave the
    // current page showing.
    this.inProgress = paramBoolean;
    switch (paramInt)
    {
    case 1: 
      showPage(buildLocationPage());
      break;
    case 0: 
      showPage(buildHelpPage());
      break;
    case 2: 
      showPage(buildOptionsPage());
      break;
    case 5: 
      showPage(buildLegalPage());
      break;
    case 3: 
      showPage(buildAdvancedPage());
    }
  }
  
  @Override
  public void onItemChanged(MenuItem2 paramMenuItem2, Object paramObject)
  {
    // Only items whose extra value is an Integer are handled, and only value 0 does anything.
    if ((paramMenuItem2 != null) && ((paramMenuItem2.getExtra() instanceof Integer)))
      switch (((Integer)paramMenuItem2.getExtra()).intValue())
      {
      case 0: 
        toggleLocationSetting();
        this.backPressed = true;
        break;
      }
  }
  
  @Override
  public void write(String paramString, byte[] paramArrayOfByte)
  {
    // Only the reply for the terms URL is handled. loadRequested is cleared after the choices are
    // added.
    if (getTermsUrl().equals(paramString))
    {
      loadPageContent(paramArrayOfByte, this.initialPage);
      if (this.initialPage != null)
        addConsentChoices(this.initialPage);
      this.loadRequested = false;
      Logger.log((short)6, "l", "t1");
    }
  }
  
  @Override
  public void dispatchEvent(CanvasBounds paramCanvasBounds)
  {
    this.pageList.paint(paramCanvasBounds.getCanvas(), 0, 0);
  }
  
  @Override
  public boolean updateFromScreen(boolean paramBoolean)
  {
    return updateTrip(this.pageList);
  }
  
  @Override
  protected synchronized void clearScreen()
  {
    // Only the consent page, the help page, the current page and the panel are dropped. The
    // options, advanced, location and legal caches stay.
    this.initialPage = null;
    this.currentPage = null;
    this.helpPage = null;
    this.pageList = null;
  }
  
  @Override
  public MenuItem2 getDefaultMode()
  {
    // Chosen by which page is showing: the consent page, the help page, or any other page.
    if ((this.awaitingConsent) && (this.currentPage == this.initialPage))
      return SettingsKeys.setting11;
    if (this.currentPage == this.helpPage)
      return SettingsKeys.setting01;
    return SettingsKeys.setting07;
  }
  
  @Override
  public MenuItem2 getCurrentMode()
  {
    if (this.awaitingConsent)
    {
      // No mode while the terms are loading, which matches the accept key being blocked then.
      if (this.loadRequested)
        return null;
      if (isCurrentDismissible())
        return SettingsKeys.setting10;
      if (AppContext.getInstance().isCompactMode())
        return null;
      return SettingsKeys.setting03;
    }
    if (this.currentPage == this.helpPage)
      return SettingsKeys.setting03;
    if (isCurrentDismissible())
      return null;
    if (AppContext.getInstance().isCompactMode())
      return null;
    return SettingsKeys.setting03;
  }
  
  public Boolean takeConsentAnswer()
  {
    // Read-and-clear, so each answer is returned once and later calls get null until a new choice
    // is made.
    Boolean localBoolean = this.consentAnswer;
    this.consentAnswer = null;
    return localBoolean;
  }
  
  /**
   * This gives the text of a focused TextComponent or CheckBox, and null for any other widget or
   * no focus.
   */
  public String getCurrentItemKey()
  {
    Widget localWidget = this.currentPage.getFocusTarget();
    String str;
    if ((localWidget instanceof TextComponent))
    {
      TextComponent localTextComponent = (TextComponent)localWidget;
      str = localTextComponent.getText();
    }
    else if ((localWidget instanceof CheckBox))
    {
      CheckBox localCheckBox = (CheckBox)localWidget;
      str = localCheckBox.getText();
    }
    else
    {
      str = null;
    }
    return str;
  }
}
