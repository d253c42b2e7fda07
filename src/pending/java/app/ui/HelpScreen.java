/*
 * Presents help as menus shown one at a time in a MenuContainer: main, location, map, settings and
 * legal, each built on first use and then cached. On a first run it shows a terms menu instead,
 * fetches the terms page through RefreshPage, and in onDownloaded appends it as an HtmlPage
 * followed by decline and accept links. Items carry no commands, so handleBack resolves a
 * selection by comparing the focused item's text with resource strings. The first-run answer waits
 * in pendingChoice until takePendingChoice reads it.
 */
package app.ui;

import app.core.AppContext;
import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.mapview.MapViewport;
import app.mapview.MenuHelper;
import app.mapview.MenuItems;
import app.strings.DeviceCapabilities;
import app.strings.DownloadListener;
import app.strings.Fonts;
import app.strings.RefreshPage;
import app.strings.ResourceStrings;
import app.strings.WebHistory;
import logging.Logger;
import geom.Offset;
import app.text.Font;
import html2.HtmlPage;
import location.LocationSettings;
import app.account.Account;
import net.Network;
import store.Preferences;
import ui.LabelField;
import ui.TextBox;
import ui.widget.LabelItem;
import ui.widget.Menu;
import ui.widget.MenuContainer;
import ui.widget.Widget;
import html.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Shows the help menu and its sub-menus. On first run it shows the terms of
 * service, which the user accepts or declines.
 */
public class HelpScreen extends Screen implements ItemListener, DownloadListener {
    /**
     * Values accepted by showState; rebuild maps the current cached menu back to one of them,
     * using -1 for the terms menu or for no menu.
     */
    private static final int STATE_MAIN = 0;
    private static final int STATE_LOCATION = 1;
    private static final int STATE_MAP = 2;
    private static final int STATE_US = 3;
    private static final int STATE_LEGAL = 5;

    /**
     * TRUE once the terms are accepted, FALSE once declined, null while undecided or after
     * takePendingChoice has read it.
     */
    private Boolean pendingChoice = null;
    /**
     * Set when the terms request is submitted and cleared in onDownloaded. While it is set, no
     * second request is made, the accept key returns 3 and no left command is offered.
     */
    private boolean loadPending = false;
    /**
     * Set through showState; while true, the back key yields 2 instead of returning to the main
     * menu. rebuildMenu clears it, so rebuild saves it before that call and restores it after.
     */
    private boolean reloading;
    private boolean firstRun;

    /**
     * Plain style for each menu's heading, title style for the terms heading, link style for
     * everything else.
     */
    private final Font plainStyle, titleStyle, linkStyle;

    /* MENUS DISPLAYS  */

    // main menu
    private Menu mainMenu;
    // settings menu
    private Menu settingsMenu = null;
    // location menu
    private Menu locationMenu;
    // map menu
    private Menu mapMenu;
    // legal info menu
    private Menu legalMenu;
    // current menu displayed
    private Menu currentMenu;

    /** Container layout */
    private MenuContainer menuFactory;

    private Widget currentItem;
    /**
     * Index of the selected item saved by saveSelection; -1 means nothing to restore.
     */
    private int selectedIndex = -1;

    /**
     * Set when the location checkbox changes, so that the next -2 from the menu returns 11, once,
     * instead of 3.
     */
    private boolean backPressed;

    private final LocationSettings settings;

    /**
     * Label of the signed-in account link, built with the main menu and matched in handleBack to
     * open the account; null when nobody is signed in. It is recomputed only when the main menu is
     * built again.
     */
    public String url = null;

    private Menu webMenu;
    private Offset scrollState;

    public HelpScreen(ScreenController context, final LocationSettings factory) {
        super(context, null);
        settings = factory;
        plainStyle = Fonts.plain();
        titleStyle = Fonts.title();
        linkStyle = Fonts.standard(false);
    }

    /**
     * Each URL helper appends the current language code as the hl parameter.
     */
    public static String historyUrl() {
        return "http://www.vendor.example/history?hl=" + AppContext.getLanguage();
    }

    public static String helpUrl() {
        return "http://www.vendor.example/support/mobile/bin" + "/topic.py?topic=14256&hl=" + AppContext.getLanguage();
    }

    /**
     * Every call creates a new container. On a first run the terms menu gets a heading, an
     * optional loading notice and the history item, so it holds two or three entries, which is the
     * count requestWebPage checks before fetching.
     */
    private synchronized void rebuildMenu() {
        menuFactory = MenuHelper.createContainer(false, false);
        reloading = false;
        if (firstRun) {
            webMenu = MenuHelper.createMenu(menuFactory);
            MenuHelper.addText(webMenu,
                    ResourceStrings.getString(804),
                    titleStyle);
            if (DeviceCapabilities.getInstance().showLoadingNotice()) {
                MenuHelper.addText(webMenu, ResourceStrings.getString(606), linkStyle);
            }
            addHistoryItem(webMenu);
            showMenu(webMenu);
            requestWebPage();
        } else {
            showMenu(buildMainMenu());
        }
    }

    /**
     * The settings menu is built if needed, and its cursor is set back to currentItem.
     */
    private void restoreCursor() {
        Menu menu = buildSettingsMenu();
        menu.setCursor(currentItem);
    }

    /**
     * Builds the main menu once and keeps it for later use.
     */
    private Menu buildMainMenu() {
        // The account link text and url are fixed at build time, so a later sign-in shows only
        // after onHide has cleared mainMenu. The checkbox tagged 0 is resolved in onItemChanged.
        if (mainMenu == null) {
            Menu menu = MenuHelper.createMenu(menuFactory);
            MenuHelper.addText(menu, ResourceStrings.getString(426),
                    plainStyle);
            MenuHelper.addText(menu, ResourceStrings.getString(428),
                    linkStyle);
            addSpacer(menu);
            MenuHelper.addText(menu, ResourceStrings.getString(427), linkStyle);

            Account account = Account.current();
            if ((account != null) && account.isSignedIn()) {
                url = TextUtil.format(ResourceStrings.getString(879),
                                new String[]{ account.getDisplayName()});
                MenuHelper.addLink(menu, url, linkStyle);
            } else {
                url = null;
                MenuHelper.addLinkWithMarker(menu, ResourceStrings.getString(580),
                                linkStyle, LabelField.forFont(linkStyle));
            }
            MenuHelper.addLink(menu, ResourceStrings.getString(0), linkStyle);
            MenuHelper.addLink(menu, ResourceStrings.getString(425), linkStyle);
            MenuHelper.addLink(menu, ResourceStrings.getString(612), linkStyle);
            MenuHelper.addLink(menu, ResourceStrings.getString(804), linkStyle);

            MenuHelper.addLink(menu, ResourceStrings.getString(495), linkStyle);
            
            // Web history link only where it is available
            if (WebHistory.getInstance().isAvailable()) {
                MenuHelper.addLink(menu,
                                ResourceStrings.getString(917),
                                linkStyle);
            }
            
            MenuHelper.addText(menu, ResourceStrings.getString(435),
                    linkStyle);
            
            MenuHelper.addCheckbox(menu,
                            ResourceStrings.getString(176),
                            linkStyle, isLocationEnabled(), this,
                            boxInt(0));

            MenuHelper.addLink(menu, ResourceStrings.getString(536),
                    linkStyle);
            
            mainMenu = menu;
        }

        return mainMenu;
    }

    /**
     * Builds the map menu once and keeps it for later use.
     */
    private Menu buildMapMenu() {
        // Touch and key-driven devices get different instruction texts; the cached menu keeps
        // whichever was chosen when it was first built.
        if (mapMenu == null) {
            Menu menu = MenuHelper.createMenu(menuFactory);
            MenuHelper.addText(menu, ResourceStrings.getString(449),
                    plainStyle);
            addSpacer(menu);
            if (AppContext.getInstance().isTouchUi()) {
                MenuHelper.addText(menu, ResourceStrings.getString(450),
                        linkStyle);
                MenuHelper.addText(menu, ResourceStrings.getString(451),
                        linkStyle);
            } else {
                MenuHelper.addText(menu, ResourceStrings.getString(445),
                        linkStyle);
                MenuHelper.addText(menu, ResourceStrings.getString(447),
                        linkStyle);
            }
            addSpacer(menu);
            MenuHelper.addText(menu, ResourceStrings.getString(444), linkStyle);
            mapMenu = menu;
        }

        return mapMenu;
    }

    private Menu buildSettingsMenu() {
        // Unlike the main menu, this menu is not cleared by onHide, so it is built once per screen
        // object.
        if (settingsMenu == null) {
            Menu menu = MenuHelper.createMenu(menuFactory);
            MenuHelper.addText(menu, ResourceStrings.getString(442),
                    plainStyle);
            MenuHelper.addText(menu, ResourceStrings.getString(437),
                    linkStyle);
            addSpacer(menu);
            MenuHelper.addText(menu, ResourceStrings.getString(438),
                    linkStyle);

            addSpacer(menu);
            if (AppContext.getInstance().isTouchUi()) {
                MenuHelper.addText(menu, ResourceStrings.getString(440),
                        linkStyle);
            } else {
                MenuHelper.addText(menu, ResourceStrings.getString(439),
                        linkStyle);
            }

            addSpacer(menu);
            MenuHelper.addText(menu, ResourceStrings.getString(441), linkStyle);
            settingsMenu = menu;
        }

        return settingsMenu;
    }

    private Menu buildLocationMenu() {
        // When location is unavailable, the menu holds only its heading and one explanatory text.
        // Otherwise it ends with the same tag-0 checkbox as the main menu.
        if (locationMenu == null) {
            Menu menu = MenuHelper.createMenu(menuFactory);
            MenuHelper.addText(menu, ResourceStrings.getString(433),
                    plainStyle);

            if(settings.isAvailable()) {
                if (AppContext.getInstance().isTouchUi()) {
                    MenuHelper.addText(menu,
                            ResourceStrings.getString(430),
                            linkStyle);
                } else {
                    MenuHelper.addText(menu,
                            ResourceStrings.getString(429),
                            linkStyle);
                }
                addSpacer(menu);
                MenuHelper.addText(menu, ResourceStrings.getString(431),
                        linkStyle);
                addSpacer(menu);
                MenuHelper.addText(menu, ResourceStrings.getString(432),
                        linkStyle);
                addSpacer(menu);
                MenuHelper.addCheckbox(menu, ResourceStrings.getString(176),
                        linkStyle, isLocationEnabled(), this, boxInt(0));
            } else {
                MenuHelper.addText(menu,
                        ResourceStrings.getString(434),
                        linkStyle);
            }

            locationMenu = menu;
        }

        return locationMenu;
    }

    private Menu buildLegalMenu() {
        // The heading and the link share string 536, the same text the main menu uses for its
        // legal link; handleBack tells them apart by checking whether the legal menu is current.
        if (legalMenu == null) {
            Menu menu = MenuHelper.createMenu(menuFactory);
            MenuHelper.addText(menu, ResourceStrings.getString(536),
                    plainStyle);
            MenuHelper.addText(menu, ResourceStrings.getString(649),
                    linkStyle);

            MenuHelper.addLink(menu, ResourceStrings.getString(536),
                            linkStyle);

            legalMenu = menu;
        }
        return legalMenu;
    }

    /**
     * isLocationEnabled treats a missing entry as enabled. So when enabled, this writes a one-byte
     * entry, after which isLocationEnabled reports false; when disabled, it passes null. The
     * logged letter reflects the value read before the write, and the preferences are saved at
     * once.
     */
    private static void saveLocationPreference() {
        Preferences prefs = AppContext.getInstance().getStorage();
        prefs.put("EnableMyLocation",
                        (isLocationEnabled()) ? new byte[] { 1 } : null);
        Logger.log((short)50,
                        (isLocationEnabled()) ? "i" : "o");
        prefs.save();
    }

    /**
     * Counts as the root when nothing is focused, when the menu itself is focused, or when the
     * focused widget lies outside the menu.
     */
    private boolean isAtRoot() {
        Widget top = currentMenu.getFocused();
        return ((top == null) ||
                (top == currentMenu) ||
                !currentMenu.contains(top));
    }

    /**
     * Runs when the menu reports -3 for a key, and picks the action from the focused item's text.
     * Titles 0 and 387 return 1 at once without logging. On a first run, string 2 accepts
     * (clearing firstRun) and 137 declines (keeping it), both returning 1. String 536 opens the
     * legal menu, or returns 14 when it is already showing, and 176 saves the location setting and
     * returns 11. Link titles open their URL or the account and return 3. Anything else gives 13
     * at the root item and 3 otherwise.
     */
    private int handleBack() {
        String topTitle = getCurrentTitle();
        if (topTitle == null) {
            topTitle = "";
        }
        Widget root = MenuHelper.rootItem(currentMenu);
        int action;
        if (topTitle.equals(ResourceStrings.getString(0)) ||
                topTitle.equals(ResourceStrings.getString(387))) {
            action = 1;
        } else {
            o_log(topTitle);
            if (firstRun &&
                    topTitle.equals(ResourceStrings.getString(2))) {
                pendingChoice = Boolean.TRUE;
                firstRun = false;
                action = 1;
            } else if (firstRun &&
                    topTitle.equals(ResourceStrings.getString(137))) {
                pendingChoice = Boolean.FALSE;
                action = 1;
            } else if (topTitle.equals(ResourceStrings.getString(536))) {
                if (currentMenu == legalMenu) {
                    action = 14;
                } else {
                    showState(STATE_LEGAL, false);
                    action = 3;
                }
            } else if (topTitle.equals(ResourceStrings.getString(176))) {
                saveLocationPreference();
                action = 11;
            } else if (topTitle.equals(ResourceStrings.getString(612))) {
                if (controller != null) {
                    controller.openUrl(privacyUrl());
                }
                action = 3;
            } else if (topTitle.equals(ResourceStrings.getString(425))) {
                if (controller != null) {
                    try {
                        controller.getBrowser().open(helpUrl());
                    } catch (IOException ex) {
                        Logger.warn(helpUrl(), ex);
                    }
                }
                action = 3;
            } else if (topTitle.equals(ResourceStrings.getString(495))) {
                if (controller != null) {
                    controller.openUrl(legalUrl());
                }
                action = 3;
            } else if (topTitle.equals(ResourceStrings.getString(804))) {
                if (controller != null) {
                    controller.openUrl(termsUrl());
                }
                action = 3;
            } else if (url != null && url.equals(topTitle)) {
                Account account = Account.current();
                if (controller != null && account != null) {
                    controller.showAccount();
                }
                action = 3;
            } else if (topTitle.equals(ResourceStrings.getString(917))) {
                if (controller != null) {
                    try {
                        controller.getBrowser().open(historyUrl());
                    } catch (IOException ex) {
                        Logger.warn("webHistoryUrl", ex);
                    }
                }
                action = 3;
            } else { 
                if (currentItem == root) {
                    action = 13;
                } else {
                    action = 3;
                }
            }
        }
        return action;
    }

    private static void o_log(String topTitle) {
        Logger.log((short)6, "", topTitle);
    }

    /**
     * Called by rebuild, so a terms page that was never fetched is requested again.
     */
    private void checkPending() {
        requestWebPage();
    }

    /**
     * Requests the terms page only while the terms menu is shown, holds no more than its initial
     * entries, and no request is pending.
     */
    private void requestWebPage() {
        // Example: with the loading notice shown, the terms menu starts with three entries. The
        // fetch is then made only while it holds no more than those three and no request is
        // outstanding.
        int initialCount = DeviceCapabilities.getInstance().showLoadingNotice() ? 3 : 2;
        if (currentMenu == webMenu && webMenu.getLength() <= initialCount && !loadPending) {
            loadPending = true;
            Network net = Network.getInstance();
            net.submit(new RefreshPage(termsUrl(), this));
        }
    }

    /**
     * Records the selected item's index and the scroll offset, so restoreState can reapply them
     * after a rebuild.
     */
    private void saveSelection() {
        if (currentMenu != null) {
            selectedIndex = currentMenu.indexOf(currentMenu.getSelected());
            scrollState = currentMenu.getScroller().getOffset();
        } else {
            selectedIndex = -1;
        }
    }

    /**
     * Number of entries in the given menu.
     */
    private int getItemCount(Menu menu) {
        return menu.size();
    }

    /**
     * Tag for the location checkbox, which onItemChanged matches as 0.
     */
    private static Integer boxInt(int item) {
        return (new Integer(item));
    }

    /**
     * Returns without change when the screen is no longer active or the menu is gone. A null
     * response replaces the last entry with the error text. Otherwise the bytes are parsed as
     * UTF-8 into an HtmlPage, the menu is shortened by one and the page is added, so it takes the
     * last entry's place. A parse failure is logged and nothing is added.
     */
    private void loadHtml(byte[] response, Menu dstMenu) {
        if (!isActive()) {
            // The screen was probably reset while we were waiting
            // for the data.
            return;
        }
        if (dstMenu == null) {
            return;
        }
        if (response == null) {
            showLoadError(dstMenu);
        } else {
            try {
                HtmlPage wb =
                    new HtmlPage(getItemCount(dstMenu), null, termsUrl(), dstMenu, false);
                wb.load(new ByteArrayInputStream(response), "UTF-8");
                decrementCount(dstMenu);
                dstMenu.add(wb);
            } catch (IOException wbe) {
                Logger.log("UI-Help2", wbe);
            }
        }
    }

    /**
     * Every switch to the settings menu restores its cursor before the container shows it.
     */
    private void showMenu(Menu newMenu) {
        // restore the settings menu cursor each time it is shown
        if (settingsMenu == newMenu) {
            restoreCursor();
        }
        currentMenu = newMenu;
        menuFactory.setMenu(currentMenu);
    }

    /**
     * The saved index is applied to whichever menu is current. The scroll offset is applied only
     * when restoreScroll is false; rebuild passes true, so there the selection comes back but not
     * the scroll position.
     */
    private void restoreState(boolean restoreScroll) {
        // If null, or first time fall out, no reason to restore state
        if (selectedIndex != -1) {
            currentMenu.setSelected(currentMenu.itemAt(selectedIndex));

            if (!restoreScroll) {
                currentMenu.getScroller().scrollTo(scrollState.getX(), scrollState.getY());
            }
            currentMenu.refresh();
        }
    }

    private void addHistoryItem(Menu target) {
        MenuHelper.addText(target,
                        ResourceStrings.getString(906),
                        linkStyle);
    } 
    /**
     * The gap is half the link font height with integer division; for example, a 15-pixel font
     * gives 7.
     */
    private void addSpacer(Menu dstMenu) {
        MenuHelper.addGap(dstMenu, linkStyle.getHeight() / 2);
    }

    /** 
     * Decrements the length of a menu by one, if it is positive.
     */
    private static void decrementCount(Menu dstMenu) {
        // A menu of length 0 stays at 0.
        int items = dstMenu.getLength();
        if (items > 0) {
            dstMenu.setLength(items - 1);
        }
    }
    
    /** 
     * Replaces the last entry of the menu with the load error text.
     */
    private void showLoadError(Menu dstMenu) {
        decrementCount(dstMenu);        
        MenuHelper.addText(dstMenu,
                        ResourceStrings.getString(443),
                        linkStyle);
    }

    /**
     * Only on a first run: appends the decline (137) and accept (2) links that handleBack
     * recognises.
     */
    private void addAcceptItems(Menu dstMenu) {
        if (firstRun) {
            MenuHelper.addLink(dstMenu, ResourceStrings.getString(137), linkStyle);
            MenuHelper.addLink(dstMenu, ResourceStrings.getString(2), linkStyle);
            dstMenu.setFixedCount(2);
        }
    }

    /**
     * A missing entry means enabled, so location is on until something is stored.
     */
    public static boolean isLocationEnabled() { 
        return (AppContext.getInstance().getStorage().get("EnableMyLocation") == null);
    }

    public static String privacyUrl() {
        return "http://m.vendor.example/privacy?hl=" + AppContext.getLanguage();
    }

    public static String legalUrl() {
        return "http://m.vendor.example/legalnotices?hl=" + AppContext.getLanguage();
    }

    public static String termsUrl() {
        return "http://www.vendor.example/gmm/terms.html?ver=3&hl="
                + AppContext.getLanguage();
    }

    /**
     * Example: rebuilt while the map menu is current, activeState becomes STATE_MAP. rebuildMenu
     * shows the main menu in a new container and clears reloading, which is then put back, and
     * showState brings the map menu back before the selection is restored. On the terms menu
     * activeState is -1, so rebuildMenu's own choice of menu stays.
     */
    @Override
    public void rebuild() {
        boolean savedReloading = reloading;
        saveSelection();
        int activeState = STATE_MAIN;
        if (currentMenu != null) {
            if (currentMenu.equals(mapMenu)) {
                activeState = STATE_MAP;
            } else if (currentMenu.equals(locationMenu)) {
                activeState = STATE_LOCATION;
            } else if (currentMenu.equals(settingsMenu)) {
                activeState = STATE_US;
            } else if (currentMenu.equals(legalMenu)) {
                activeState = STATE_LEGAL;
            } else { // none of the menu choices
                activeState = -1;
            }
        } else {
            activeState = -1;
        }
        rebuildMenu();
        reloading = savedReloading;
        checkPending();
        if (activeState != -1) {
            showState(activeState,reloading);
        }
        restoreState(true);
    }

    /**
     * Display indexes 8 and 5 act as back. The first item is selected; then a first run declines
     * and returns 1, a menu other than main returns to main with 3 unless reloading, and otherwise
     * the result is 2. For other keys, on a first run key code 6 at the root accepts unless the
     * page is still loading. On the map menu, keys go to the menu and 6 is returned. Elsewhere the
     * menu's result decides.
     */
    @Override
    public synchronized int handleKey(KeyPress kevent) {
        int action;
        if (kevent.getDisplayIndex() != 8 &&
                kevent.getDisplayIndex() != 5) {
            if (firstRun && kevent.getKeyCode() == 6 && isAtRoot()) {
                if (loadPending) {
                    // Still waiting for data
                    action = 3;
                } else {
                    pendingChoice = Boolean.TRUE;
                    firstRun = false;
                    action = 1;
                }
            } else if (currentMenu == mapMenu) {
                currentMenu.handleKey(kevent);
                action = 6;
            } else {
                switch (currentMenu.handleKey(kevent)) {
                case -3:
                    action = handleBack();
                    break;
                case -2:
                    if (backPressed) {
                        backPressed = false;
                        action = 11;
                        break;
                    }
                    action = 3;
                    break;
                case -1:
                    action = 3;
                    break;
                default:
                    action = 3;
                    break;
                }
            }
        } else {
            currentMenu.setSelected(currentMenu.itemAt(0));
            if (firstRun) {
                pendingChoice = Boolean.FALSE;
                action = 1;
            } else if (currentMenu != mainMenu && !reloading) {
                showMenu(mainMenu);
                action = 3;
            } else {
                action = 2;
            }
        }
        return action;
    }

    @Override
    public int handlePointer(MotionSample pevent) {
        // A -3 from the container is replayed as key 7 through handleKey, so a pointer selection
        // follows the same path as a key; anything else returns 3.
        int action = menuFactory.handlePointer(pevent);
        int select;
        switch (action) {
        case -3:
            select = handleKey(KeyPress.of(7));
            break;
        default:
            select = 3;
            break;
        }
        return select;
    }

    @Override
    protected synchronized void onShow() {
        // Builds afresh each time, since onHide has dropped the previous container.
        rebuildMenu();
        Logger.log((short)6);
    }

    /**
     * Shows the menu that belongs to the given state.
     */
    public synchronized void showState(int state, boolean reloading) {
        // Records reloading before switching; an unknown state changes nothing but that flag.
        Logger.log((short)6, "", "" + state);
        this.reloading = reloading;
        switch (state) {
        case STATE_MAIN:
            showMenu(buildMainMenu());
            break;
        case STATE_LOCATION:
            showMenu(buildLocationMenu());
            break;
        case STATE_MAP:
            showMenu(buildMapMenu());
            break;
        case STATE_US:
            showMenu(buildSettingsMenu());
            break;
        case STATE_LEGAL:
            showMenu(buildLegalMenu());
            break;
        default:
            break;
        }
    }

    /** Handles selection of an item. */
    @Override
    public void onItemChanged(MenuItem2 selectedItem, Object item) {
        // Only the location checkbox carries tag 0; changing it saves the setting and sets
        // backPressed for handleKey.
        if (null != selectedItem && selectedItem.getTag() instanceof Integer) {
            switch (((Integer)selectedItem.getTag()).intValue()){
            case 0:
                saveLocationPreference();
                backPressed = true;
                break;
            default:
                break;
            }
        }
    }

    /** Returns the text of the current menu item. */
    public String getCurrentTitle() {
        // Text of a focused TextBox or label of a LabelItem, and null for any other widget;
        // handleBack reads null as an empty title.
        Widget top = currentMenu.getFocused();

        return top instanceof TextBox ? ((TextBox) top).getText()
            : top instanceof LabelItem ? ((LabelItem) top).getLabel() : null;
    }

    /* DownloadListener implementation */

    /**
     * Called with the Web site's contents returned by
     * {@link RefreshPage}.
     *
     * @param pageUrl the URL of the downloaded content
     * @param html The site content, or null if the download failed.
     */
    @Override
    public void onDownloaded(String pageUrl, byte[] html) {
        // Responses for other URLs are ignored. The decline and accept links are appended whether
        // the page loaded or failed, and loadPending is cleared even when loadHtml returned early.
        if (termsUrl().equals(pageUrl)) {
            loadHtml(html, webMenu);
            if (webMenu != null) addAcceptItems(webMenu);
            loadPending = false;
            Logger.log((short)6, "l", "t1");
        }
    }

    @Override
    public void onResize(MapViewport viewport) {
        menuFactory.layout(viewport.getWidth(), 0, 0);
    }

    @Override
    public boolean onLayoutChanged(boolean isZooming) {
        return releaseView(menuFactory);
    }

    @Override
    public MenuItem2 getRightCommand() {
        // Decline on the first-run terms menu, exit on the main menu, back elsewhere.
        if (firstRun && currentMenu == webMenu) {
            return MenuItems.DECLINE;
        } else if (currentMenu == mainMenu) {
            return  MenuItems.EXIT; 
        } else {
            return MenuItems.BACK;
        }
    }
    
    @Override
    public MenuItem2 getLeftCommand() {
        // On a first run, nothing is offered while loading; accept is offered at the root, and
        // select elsewhere on key-driven devices. Otherwise, the main menu always offers select.
        // Other menus offer none at the root, and select elsewhere unless the UI is touch-based.
        if (firstRun) {
            if (loadPending) {
                // no left command key is allowed to be active until
                // the page is loaded
                return null;
            }
            return isAtRoot() ? MenuItems.ACCEPT : (AppContext.getInstance().isTouchUi() ?
                    null : MenuItems.SELECT);
        } else {
            return currentMenu == mainMenu
            ? MenuItems.SELECT
                    : isAtRoot() ? null
                        : (AppContext.getInstance().isTouchUi() ?
                                null : MenuItems.SELECT);
        }
    }

    @Override
    protected synchronized void onHide() {
        // The other cached menus are kept. With webMenu null, onDownloaded no longer adds accept
        // links to a hidden menu.
        webMenu = null;
        currentMenu = null;
        mainMenu = null;
        menuFactory = null;
    }

    public Boolean takePendingChoice() {
        // Reading clears the value, so each decision is reported once.
        Boolean result = pendingChoice;
        pendingChoice = null;
        return result;
    }
}
