/*
 * Keeps one lazily built instance of each screen and panel that the main controller can show. Each
 * getter creates its screen on first use from the controller's collaborators, such as the
 * navigator, main sink, data source and network, and returns the cached object on every later
 * call. Several getters build only while NavSettings layer flags are set and return null
 * otherwise. The is...Active queries check the cached field for null before calling isActive, so
 * they never build a screen.
 */
package app.ui3;

import app.core.AppContext;
import app.locationhistory.AbstractLocationSetting;
import app.maps.util.MapsUtils;
import app.factory.ComponentFactory;
import app.model.NavSettings;
import app.model.RouteDispatcher;
import app.model.StateManager;
import app.ui2.BrowserScreen;
import app.ui2.PhoneScreen;
import app.ui2.ProgressScreen;
import app.ui2.SmsWizardScreen;

public class ScreenFactory {
	/**
	 * Each field stays null until its getter first runs, then holds the one instance that the
	 * getter returns from then on.
	 */
	private PageView pageView;
	private OptionsWizard optionsWizard;
	private SmsWizardScreen smsWizard;
	private EntryListPage entryListPage;
	private ToggleItemPage toggleItemPage;
	private InfoPanel infoPanel;
	private FeedPage feedPage;
	private OptionsScreen optionsScreen;
	private MessageScreen messageScreen;
	private WhatsNewScreen whatsNewScreen;
	private DiagnosticsScreen diagnosticsScreen;
	private StartScreen startScreen;
	private BookmarkBrowserScreen bookmarkScreen;
	private BaseScreen baseScreen;
	private DirectionsController directionsController;
	private AgencyScreen agencyScreen;
	private AlertRouteState alertRouteState;
	private DateWizard dateWizard;
	private DirectionsWizard directionsWizard;
	private ProgressScreen progressScreen;
	private InputPanel inputPanel;
	private LoadingScreen loadingScreen;
	private LayersScreen layersScreen;
	private HelpPageController helpPageController;
	private BrowserScreen browserScreen;
	private FriendInviteScreen friendInviteScreen;
	private PageListPanel pageListPanel;
	private RouteOptionsMenu routeOptionsMenu;
	private HistoryMenuScreen historyMenuScreen;
	private LocationWizard locationWizard;
	private LayerMenuScreen platformBridge;
	private PhoneScreen phoneScreen;
	private PageSaveScreen pageSaveScreen;
	private ListPage listPage;
	private CategoryScreen geometryLevel;
	/**
	 * Passed to every screen constructor, and the source of the other dependencies handed to them.
	 */
	private final MainController controller;

	/**
	 * Builds the ToggleItemPage on first call; isHelpActive reports on this same instance.
	 */
	public ToggleItemPage getHelpScreen() {
		if (toggleItemPage == null) {
			toggleItemPage = new ToggleItemPage(controller);
		}

		return toggleItemPage;
	}

	public SmsWizardScreen getStatusScreen() {
		// Checked on every call, so with layer B off this returns null even if the wizard was
		// built earlier.
		if (!NavSettings.getInstance().hasLayerB()) {
			return null;
		}

		if (smsWizard == null) {
			// The wizard gets the controller, its navigator and the app's item factory.
			smsWizard = new SmsWizardScreen(controller, controller.getNavigator(),
					AppContext.getInstance().getItemFactory());
		}
		return smsWizard;
	}

	/**
	 * isSearchActive reports on the instance built here.
	 */
	public WhatsNewScreen getSearchScreen() {
		if (whatsNewScreen == null)
			whatsNewScreen = new WhatsNewScreen(controller);
		return whatsNewScreen;
	}

	/**
	 * Package-private, so only classes in this package create the factory.
	 */
	ScreenFactory(final MainController controller) {
		this.controller = controller;
	}

	/**
	 * Checks the DiagnosticsScreen that getStartScreen builds; it is false until that getter has
	 * run.
	 */
	public boolean isPanelActive() {
		return diagnosticsScreen != null && diagnosticsScreen.isActive();
	}

	/**
	 * Checks the screen built by getEditorScreen.
	 */
	public boolean isDialogActive() {
		return bookmarkScreen != null && bookmarkScreen.isActive();
	}

	/**
	 * Checks the screen built by getNavigator.
	 */
	public boolean isNavigatorActive() {
		return baseScreen != null && baseScreen.isActive();
	}

	/**
	 * Checks the controller built by getInfoPanel.
	 */
	public boolean isInfoActive() {
		return directionsController != null && directionsController.isActive();
	}

	/**
	 * Checks the screen built by getFooter.
	 */
	public boolean isFooterActive() {
		return agencyScreen != null && agencyScreen.isActive();
	}

	/**
	 * Checks the state built by getHeader.
	 */
	public boolean isHeaderActive() {
		return alertRouteState != null && alertRouteState.isActive();
	}

	/**
	 * Checks the wizard built by getToolbar.
	 */
	public boolean isToolbarActive() {
		return dateWizard != null && dateWizard.isActive();
	}

	/**
	 * Checks the wizard built by getTablePanel.
	 */
	public boolean isTableActive() {
		return directionsWizard != null && directionsWizard.isActive();
	}

	/**
	 * Checks the screen built by getKeyHandler.
	 */
	public boolean isKeyHandlerActive() {
		return progressScreen != null && progressScreen.isActive();
	}

	public boolean isInputActive() {
		return inputPanel != null && inputPanel.isActive();
	}

	/**
	 * Checks the screen built by getDebugPanel, which stays null while layer A or layer B is off.
	 */
	public boolean isDebugActive() {
		return loadingScreen != null && loadingScreen.isActive();
	}

	/**
	 * Checks the screen built by getLogPanel, which has the same layer gate.
	 */
	public boolean isLogActive() {
		return layersScreen != null && layersScreen.isActive();
	}

	/**
	 * Checks the controller built by getSelectionPanel.
	 */
	public boolean isSelectionActive() {
		return helpPageController != null && helpPageController.isActive();
	}

	/**
	 * Checks the screen built by getPopupPanel.
	 */
	public boolean isPopupActive() {
		return browserScreen != null && browserScreen.isActive();
	}

	/**
	 * Checks the screen built by getStatusBar.
	 */
	public boolean isStatusBarActive() {
		return friendInviteScreen != null && friendInviteScreen.isActive();
	}

	public boolean isListPanelActive() {
		return pageListPanel != null && pageListPanel.isActive();
	}

	/**
	 * Checks the menu built by getDetailPanel.
	 */
	public boolean isDetailActive() {
		return routeOptionsMenu != null && routeOptionsMenu.isActive();
	}

	/**
	 * Checks the screen built by getDefaultPanel.
	 */
	public boolean isDefaultActive() {
		return historyMenuScreen != null && historyMenuScreen.isActive();
	}

	/**
	 * Checks the wizard built by getDispatcher.
	 */
	public boolean isDispatcherActive() {
		return locationWizard != null && locationWizard.isActive();
	}

	/**
	 * Checks the screen built by getSyncPanel.
	 */
	public boolean isSyncActive() {
		return platformBridge != null && platformBridge.isActive();
	}

	/**
	 * Checks the screen built by getAlertPanel.
	 */
	public boolean isAlertActive() {
		return phoneScreen != null && phoneScreen.isActive();
	}

	/**
	 * Checks the screen built by getTitlePanel.
	 */
	public boolean isTitleActive() {
		return pageSaveScreen != null && pageSaveScreen.isActive();
	}

	/**
	 * Checks the page built by getLoginPanel.
	 */
	public boolean isLoginActive() {
		return listPage != null && listPage.isActive();
	}

	/**
	 * Checks the screen built by getPasswordPanel.
	 */
	public boolean isPasswordActive() {
		return geometryLevel != null && geometryLevel.isActive();
	}

	/**
	 * Checks the view built by getFilterPanel.
	 */
	public boolean isFilterActive() {
		return pageView != null && pageView.isActive();
	}

	/**
	 * Checks the wizard built by getSettingsScreen.
	 */
	public boolean isSettingsActive() {
		return optionsWizard != null && optionsWizard.isActive();
	}

	/**
	 * Reads the field directly, so it can be true even while getStatusScreen returns null with
	 * layer B off.
	 */
	public boolean isStatusActive() {
		return smsWizard != null && smsWizard.isActive();
	}

	/**
	 * Checks the page built by getAboutScreen.
	 */
	public boolean isAboutActive() {
		return entryListPage != null && entryListPage.isActive();
	}

	public boolean isHelpActive() {
		return toggleItemPage != null && toggleItemPage.isActive();
	}

	public boolean isInfoPanelActive() {
		return infoPanel != null && infoPanel.isActive();
	}

	/**
	 * Checks the page built by getMenuScreen.
	 */
	public boolean isMenuActive() {
		return feedPage != null && feedPage.isActive();
	}

	/**
	 * Checks the screen built by getListScreen.
	 */
	public boolean isListActive() {
		return messageScreen != null && messageScreen.isActive();
	}

	public boolean isSearchActive() {
		return whatsNewScreen != null && whatsNewScreen.isActive();
	}

	public OptionsWizard getSettingsScreen() {
		// The wizard is created only while layer C is on; otherwise this returns the earlier
		// instance, or null if none was built.
		if (NavSettings.getInstance().hasLayerC() && optionsWizard == null)
			optionsWizard = new OptionsWizard(new RouteDispatcher(), controller,
					controller.getNavigator(), controller.getMainSink());
		return optionsWizard;
	}

	public BrowserScreen getPopupPanel() {
		if (browserScreen == null)
			browserScreen = new BrowserScreen(controller, controller.getNavigator());
		return browserScreen;
	}

	public EntryListPage getAboutScreen() {
		if (entryListPage == null)
			entryListPage = new EntryListPage(controller, controller.getMainSink());
		return entryListPage;
	}

	/**
	 * Built with the controller's data source.
	 */
	public HelpPageController getSelectionPanel() {
		if (helpPageController == null)
			helpPageController = new HelpPageController(controller,
					controller.getDataSource());
		return helpPageController;
	}

	public FeedPage getMenuScreen() {
		if (feedPage == null)
			feedPage = new FeedPage(controller, controller.getMainSink());
		return feedPage;
	}

	public OptionsScreen getCurrentScreen() {
		return optionsScreen;
	}

	public MessageScreen getListScreen() {
		if (messageScreen == null)
			messageScreen = new MessageScreen(controller);
		return messageScreen;
	}

	public PageListPanel getListPanel() {
		if (pageListPanel == null)
			pageListPanel = new PageListPanel(controller, controller.getMainSink());
		return pageListPanel;
	}

	/**
	 * The ids are read once, when the screen is created; later calls reuse the screen with those
	 * values.
	 */
	public DiagnosticsScreen getStartScreen() {
		if (diagnosticsScreen == null)
			diagnosticsScreen = new DiagnosticsScreen(controller,
					String.valueOf(AbstractLocationSetting.readGaiaId()), MapsUtils.getClientId(),
					controller.getNetwork(), controller.getNavigator());
		return diagnosticsScreen;
	}

	public StartScreen getHomeScreen() {
		if (startScreen == null)
			startScreen = new StartScreen(controller);
		return startScreen;
	}

	public BookmarkBrowserScreen getEditorScreen() {
		if(bookmarkScreen == null) {
			bookmarkScreen = new BookmarkBrowserScreen(controller, controller.getMainSink());
		}

		return bookmarkScreen;
	}

	public BaseScreen getNavigator() {
		if (baseScreen == null)
			baseScreen = new BaseScreen(controller);
		return baseScreen;
	}

	public DirectionsController getInfoPanel() {
		if (directionsController == null)
			directionsController = new DirectionsController(controller,
					controller.getMainSink());
		return directionsController;
	}

	public AgencyScreen getFooter() {
		if (agencyScreen == null)
			agencyScreen = new AgencyScreen(controller);
		return agencyScreen;
	}

	public DateWizard getToolbar() {
		if (dateWizard == null)
			dateWizard = new DateWizard(controller);
		return dateWizard;
	}

	public DirectionsWizard getTablePanel() {
		if (directionsWizard == null)
			directionsWizard = new DirectionsWizard(controller,
					controller.getDataSource(), controller.getMainSink());
		return directionsWizard;
	}

	public ProgressScreen getKeyHandler() {
		if (progressScreen == null) {
			progressScreen = new ProgressScreen(controller);
		}

		return progressScreen;
	}

	public InputPanel getInputPanel() {
		if (inputPanel == null)
			inputPanel = new InputPanel(controller);
		return inputPanel;
	}

	/**
	 * Needs both layer A and layer B when first built; while either is off and nothing was built,
	 * this returns null.
	 */
	public LoadingScreen getDebugPanel() {
		if (loadingScreen == null && NavSettings.getInstance().hasLayerA()
				&& NavSettings.getInstance().hasLayerB()) {
			loadingScreen = new LoadingScreen(controller, controller.getListenerSettings());
		}
		return loadingScreen;
	}

	public LayersScreen getLogPanel() {
		if (layersScreen == null && NavSettings.getInstance().hasLayerA()
				&& NavSettings.getInstance().hasLayerB()) {
			layersScreen = new LayersScreen(controller);
		}
		return layersScreen;
	}

	/**
	 * Declared as BaseNavState, so callers see only the base type of the HistoryMenuScreen.
	 */
	public BaseNavState getDefaultPanel() {
		if (historyMenuScreen == null) {
			historyMenuScreen = new HistoryMenuScreen(controller);
		}

		return historyMenuScreen;
	}

	public PhoneScreen getAlertPanel() {
		if (phoneScreen == null && NavSettings.getInstance().hasLayerA()
				&& NavSettings.getInstance().hasLayerB()) {
			phoneScreen = new PhoneScreen(controller, controller.getNavigator());
		}
		return phoneScreen;
	}

	public RouteOptionsMenu getDetailPanel() {
		if (routeOptionsMenu == null) {
			routeOptionsMenu = new RouteOptionsMenu(controller,
					controller.getMainSink());
		}

		return routeOptionsMenu;
	}

	public ListPage getLoginPanel() {
		if (listPage == null) {
			listPage = new ListPage(controller, controller.getNavigator());
			// Registration sits inside the null check, so the page's handler is registered with
			// StateManager just once.
			StateManager.getInstance().registerState(listPage.getHandler());
		}
		return listPage;
	}

	public FriendInviteScreen getStatusBar() {
		if (friendInviteScreen == null && NavSettings.getInstance().hasLayerA()
				&& NavSettings.getInstance().hasLayerB()) {
			friendInviteScreen = new FriendInviteScreen(controller,
					controller.getNavigator());
		}
		return friendInviteScreen;
	}

	public PageView getFilterPanel() {
		if (pageView == null && NavSettings.getInstance().hasLayerA()
				&& NavSettings.getInstance().hasLayerB()) {
			pageView = new PageView(controller, controller.getNavigator());
		}
		return pageView;
	}

	public LocationWizard getDispatcher() {
		if (locationWizard == null) {
			// Built through ComponentFactory from seven of the controller's collaborators rather
			// than with a direct constructor.
			locationWizard = ComponentFactory.getInstance().createLocationWizard(controller,
					controller.getNavigator(), controller.getNetwork(),
					controller.getDataSource(), controller.getListenerSettings(),
					controller.getMainSink(), controller.getLoader());
		}
		return locationWizard;
	}

	public CategoryScreen getPasswordPanel() {
		// The second constructor argument is false.
		if (geometryLevel == null)
			geometryLevel = new CategoryScreen(controller, false);
		return geometryLevel;
	}

	public LayerMenuScreen getSyncPanel() {
		if (platformBridge == null) {
			platformBridge = new LayerMenuScreen(controller, controller.getNavigator(),
					controller.getMainSink());
			// The screen itself is registered with StateManager, once, when it is first created.
			StateManager.getInstance().registerState(platformBridge);
		}
		return platformBridge;
	}

	public PageSaveScreen getTitlePanel() {
		if (pageSaveScreen == null) {
			// Built with the controller's main sink and settings.
			pageSaveScreen = new PageSaveScreen(controller, controller.getMainSink(),
					controller.getSettings());
		}
		return pageSaveScreen;
	}

	public AlertRouteState getHeader() {
		if (alertRouteState == null)
			alertRouteState = new AlertRouteState(controller);
		return alertRouteState;
	}
}
