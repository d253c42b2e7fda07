/*
 * Holds at most one lazily built instance of each screen or feature for a ScreenContext: the first
 * get creates it and later calls return the same object. Several getters build only when
 * DeviceCapabilities reports the needed support, such as background plus advanced, folders, or
 * advanced alone, and otherwise return null. Callers therefore have to handle null. Each has
 * method reports whether its instance exists and is active, without creating it. Field names do
 * not follow the types they hold, so each getter and has method pair is tied together through the
 * field they share, as listed at each one.
 */
package app.ui;

import app.core.AppContext;
import app.factory.ComponentFactory;
import app.features.DialogHost;
import app.features.Highlighter;
import app.features.Printer;
import app.features.VoiceInput;
import app.strings.DeviceCapabilities;
import app.strings.FolderSource;
import app.strings.Registry;

public class ViewFactory {
	private final ScreenContext context;
	private SyncTask searchView;
	private ServerListScreen menuBuilder;
	private FolderMenuState voiceInput;
	private DetailScreen imageLoader;
	private FriendsInviteScreen reminderService;
	private DirectionsController searchHistory;
	private ThemeStore themeStore;
	private SettingsStore settingsStore;
	private StatusScreen bookmarkStore;
	private UpdateChecker updateChecker;
	private Printer printer;
	private VoiceInput cacheStore;
	private DialogHost dialogHost;
	private TextInputState pageRenderer;
	private HelpScreen downloadManager;
	private ButtonBarMenuState historyStore;
	private WhatsNewScreen whatsNew;
	private BookmarkFolderScreen favoritesStore;
	private HelpPageState tipProvider;
	private PageStore pageStore;
	private BookmarkIndex bookmarkIndex;
	private SessionStore sessionStore;
	private InviteScreen downloadQueue;
	private Navigator navigator;
	private TipProvider whatsNewScreen;
	private ProgressScreen progressScreen;
	private DiagnosticsScreen downloadQueue2;
	private SetupWizardScreen annotationStore;
	private WebHistoryScreen searchIndex;
	private ItemToggleState tocParser;
	private ReaderView readerView;
	private AnalyticsTracker analyticsTracker;
	private Highlighter highlighter;
	private FormScreen reflowHelper;
	private CategoryScreen categoryScreen;

	ViewFactory(ScreenContext context) {
		this.context = context;
	}

	/**
	 * Builds a FolderMenuState in the voiceInput field only when folders are supported;
	 * hasSearchView checks this field.
	 */
	public FolderMenuState getSearchView() {
		if (DeviceCapabilities.getInstance().supportsFolders() && voiceInput == null) {
			voiceInput = new FolderMenuState(new FolderSource(), context, context.getDisplay(), context.getController());
		}
		return voiceInput;
	}

	/**
	 * Returns null whenever advanced support is off, even if an instance was already cached in
	 * cacheStore; hasVoiceInput checks that field.
	 */
	public VoiceInput getVoiceInput() {
		VoiceInput result;
		if (DeviceCapabilities.getInstance().supportsAdvanced()) {
			if (cacheStore == null) {
				cacheStore = new VoiceInput(context, context.getDisplay(), AppContext.getInstance().getDialog());
			}
			result = cacheStore;
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Kept in imageLoader, which hasCacheStore checks.
	 */
	public DetailScreen getCacheStore() {
		if (imageLoader == null) {
			imageLoader = new DetailScreen(context, context.getController());
		}
		return imageLoader;
	}

	/**
	 * Kept in bookmarkStore, which hasImageLoader checks.
	 */
	public StatusScreen getImageLoader() {
		if (bookmarkStore == null) {
			bookmarkStore = new StatusScreen(context);
		}
		return bookmarkStore;
	}

	/**
	 * Kept in menuBuilder, which hasBookmarkStore checks.
	 */
	public ServerListScreen getBookmarkStore() {
		if (menuBuilder == null) {
			menuBuilder = new ServerListScreen(context, context.getController());
		}
		return menuBuilder;
	}

	public TipProvider getTipProvider() {
		return whatsNewScreen;
	}

	/**
	 * Kept in downloadQueue, which hasMenuBuilder checks.
	 */
	public InviteScreen getMenuBuilder() {
		if (downloadQueue == null) {
			downloadQueue = new InviteScreen(context);
		}
		return downloadQueue;
	}

	public WhatsNewScreen getWhatsNewScreen() {
		if (whatsNew == null) {
			whatsNew = new WhatsNewScreen(context);
		}
		return whatsNew;
	}

	/**
	 * Checks downloadQueue2, the DiagnosticsScreen from getDownloadQueue, not the InviteScreen in
	 * downloadQueue.
	 */
	public boolean hasDownloadQueue() {
		return downloadQueue2 != null && downloadQueue2.isActive();
	}

	public boolean hasHistoryStore() {
		return historyStore != null && historyStore.isActive();
	}

	public boolean hasFavoritesStore() {
		return favoritesStore != null && favoritesStore.isActive();
	}

	public boolean hasSessionStore() {
		return sessionStore != null && sessionStore.isActive();
	}

	/**
	 * Checks the DirectionsController that getSearchHistory creates.
	 */
	public boolean hasSearchHistory() {
		return searchHistory != null && searchHistory.isActive();
	}

	public boolean hasPageStore() {
		return pageStore != null && pageStore.isActive();
	}

	public boolean hasThemeStore() {
		return themeStore != null && themeStore.isActive();
	}

	public boolean hasSettingsStore() {
		return settingsStore != null && settingsStore.isActive();
	}

	public boolean hasNavigator() {
		return navigator != null && navigator.isActive();
	}

	public boolean hasDialogHost() {
		return dialogHost != null && dialogHost.isActive();
	}

	public boolean hasPageRenderer() {
		return pageRenderer != null && pageRenderer.isActive();
	}

	public boolean hasProgressScreen() {
		return progressScreen != null && progressScreen.isActive();
	}

	public boolean hasUpdateChecker() {
		return updateChecker != null && updateChecker.isActive();
	}

	public boolean hasDownloadManager() {
		return downloadManager != null && downloadManager.isActive();
	}

	public boolean hasPrinter() {
		return printer != null && printer.isActive();
	}

	public boolean hasReminderService() {
		return reminderService != null && reminderService.isActive();
	}

	public boolean hasTocParser() {
		return tocParser != null && tocParser.isActive();
	}

	public boolean hasBookmarkIndex() {
		return bookmarkIndex != null && bookmarkIndex.isActive();
	}

	/**
	 * Built from the context job's task, the app storage and the context's resources and display.
	 */
	public DiagnosticsScreen getDownloadQueue() {
		if (downloadQueue2 == null) {
			downloadQueue2 = new DiagnosticsScreen(context, context.getJob().getTask(), AppContext.getInstance().getStorage(), context.getResources(), context.getDisplay());
		}
		return downloadQueue2;
	}

	public boolean hasSearchIndex() {
		return searchIndex != null && searchIndex.isActive();
	}

	public boolean hasReaderView() {
		return readerView != null && readerView.isActive();
	}

	public boolean hasAnalyticsTracker() {
		return analyticsTracker != null && analyticsTracker.isActive();
	}

	public boolean hasHighlighter() {
		return highlighter != null && highlighter.isActive();
	}

	public boolean hasAnnotationStore() {
		return annotationStore != null && annotationStore.isActive();
	}

	public boolean hasReflowHelper() {
		return reflowHelper != null && reflowHelper.isActive();
	}

	public boolean hasCategoryScreen() {
		return categoryScreen != null && categoryScreen.isActive();
	}

	/**
	 * Checks searchView, which holds the SyncTask from getSyncTask.
	 */
	public boolean hasSyncTask() {
		return searchView != null && searchView.isActive();
	}

	public boolean hasSearchView() {
		return voiceInput != null && voiceInput.isActive();
	}

	public boolean hasVoiceInput() {
		return cacheStore != null && cacheStore.isActive();
	}

	public boolean hasCacheStore() {
		return imageLoader != null && imageLoader.isActive();
	}

	/**
	 * Checks bookmarkStore, the StatusScreen from getImageLoader.
	 */
	public boolean hasImageLoader() {
		return bookmarkStore != null && bookmarkStore.isActive();
	}

	public boolean hasKeyboardHelper() {
		return tipProvider != null && tipProvider.isActive();
	}

	public boolean hasBookmarkStore() {
		return menuBuilder != null && menuBuilder.isActive();
	}

	public boolean hasMenuBuilder() {
		return downloadQueue != null && downloadQueue.isActive();
	}

	public boolean hasWhatsNewScreen() {
		return whatsNew != null && whatsNew.isActive();
	}

	/**
	 * Kept in historyStore, which hasHistoryStore checks.
	 */
	public ButtonBarMenuState getHistoryStore() {
		if (historyStore == null) {
			historyStore = new ButtonBarMenuState(context);
		}
		return historyStore;
	}

	/**
	 * Kept in favoritesStore, which hasFavoritesStore checks.
	 */
	public BookmarkFolderScreen getFavoritesStore() {
		if (favoritesStore == null) {
			favoritesStore = new BookmarkFolderScreen(context, context.getController());
		}
		return favoritesStore;
	}

	public SessionStore getSessionStore() {
		if (sessionStore == null) {
			sessionStore = new SessionStore(context);
		}
		return sessionStore;
	}

	/**
	 * Kept in searchHistory, which hasSearchHistory checks.
	 */
	public DirectionsController getSearchHistory() {
		if (searchHistory == null) {
			searchHistory = new DirectionsController(context, context.getController());
		}
		return searchHistory;
	}

	public PageStore getPageStore() {
		if (pageStore == null) {
			pageStore = new PageStore(context);
		}
		return pageStore;
	}

	public ThemeStore getThemeStore() {
		if (themeStore == null) {
			themeStore = new ThemeStore(context);
		}
		return themeStore;
	}

	public SettingsStore getSettingsStore() {
		if (settingsStore == null) {
			settingsStore = new SettingsStore(context);
		}
		return settingsStore;
	}

	/**
	 * The only getter that passes the context's input together with its controller.
	 */
	public Navigator getNavigator() {
		if (navigator == null) {
			navigator = new Navigator(context, context.getInput(), context.getController());
		}
		return navigator;
	}

	public DialogHost getDialogHost() {
		if (dialogHost == null) {
			dialogHost = new DialogHost(context);
		}
		return dialogHost;
	}

	public TextInputState getPageRenderer() {
		if (pageRenderer == null) {
			pageRenderer = new TextInputState(context);
		}
		return pageRenderer;
	}

	/**
	 * The null check comes first, so once an instance exists it is returned even if the capability
	 * flags later read false; before that, both background and advanced support are needed or null
	 * comes back.
	 */
	public ProgressScreen getProgressScreen() {
		if (progressScreen == null && DeviceCapabilities.getInstance().supportsBackground() && DeviceCapabilities.getInstance().supportsAdvanced()) {
			progressScreen = new ProgressScreen(context, context.getJob());
		}
		return progressScreen;
	}

	public UpdateChecker getUpdateChecker() {
		// Same rule as getProgressScreen: created only with both background and advanced support.
		if (updateChecker == null && DeviceCapabilities.getInstance().supportsBackground() && DeviceCapabilities.getInstance().supportsAdvanced()) {
			updateChecker = new UpdateChecker(context);
		}
		return updateChecker;
	}

	public HelpScreen getDownloadManager() {
		if (downloadManager == null) {
			downloadManager = new HelpScreen(context, context.getInput());
		}
		return downloadManager;
	}

	public Printer getPrinter() {
		if (printer == null) {
			printer = new Printer(context, context.getDisplay());
		}
		return printer;
	}

	/**
	 * Kept in reminderService, which hasReminderService checks; it needs background and advanced
	 * support.
	 */
	public FriendsInviteScreen getReminderService() {
		if (reminderService == null && DeviceCapabilities.getInstance().supportsBackground() && DeviceCapabilities.getInstance().supportsAdvanced()) {
			reminderService = new FriendsInviteScreen(context, context.getDisplay());
		}
		return reminderService;
	}

	/**
	 * Kept in tocParser, which hasTocParser checks.
	 */
	public ItemToggleState getTocParser() {
		if (tocParser == null) {
			tocParser = new ItemToggleState(context, context.getController());
		}
		return tocParser;
	}

	public BookmarkIndex getBookmarkIndex() {
		if (bookmarkIndex == null) {
			bookmarkIndex = new BookmarkIndex(context, context.getController());
		}
		return bookmarkIndex;
	}

	/**
	 * Returned as BaseScreen; the WebHistoryScreen lives in searchIndex, which hasSearchIndex
	 * checks.
	 */
	public BaseScreen getSearchIndex() {
		if (searchIndex == null) {
			searchIndex = new WebHistoryScreen(context);
		}
		return searchIndex;
	}

	public ReaderView getReaderView() {
		if (readerView == null) {
			// Built through ComponentFactory.createLocationWizard from seven parts of the context.
			readerView = ComponentFactory.getInstance().createLocationWizard(context, context.getDisplay(), context.getResources(), context.getInput(), context.getJob(), context.getController(), context.getConfig());
		}
		return readerView;
	}

	public AnalyticsTracker getAnalyticsTracker() {
		if (analyticsTracker == null) {
			analyticsTracker = new AnalyticsTracker(context, context.getDisplay(), context.getController());
			// Registration happens only on first creation, so the Registry holds a single entry
			// for this tracker.
			Registry.getInstance().register(analyticsTracker);
		}
		return analyticsTracker;
	}

	/**
	 * Needs background and advanced support; otherwise null until one exists.
	 */
	public Highlighter getHighlighter() {
		if (highlighter == null && DeviceCapabilities.getInstance().supportsBackground() && DeviceCapabilities.getInstance().supportsAdvanced()) {
			highlighter = new Highlighter(context, context.getDisplay());
		}
		return highlighter;
	}

	public SetupWizardScreen getAnnotationStore() {
		if (annotationStore == null) {
			// Kept in annotationStore, which hasAnnotationStore checks, and built with the
			// context's locator.
			annotationStore = new SetupWizardScreen(context, context.getController(), context.getLocator());
		}
		return annotationStore;
	}

	public FormScreen getReflowHelper() {
		if (reflowHelper == null) {
			reflowHelper = new FormScreen(context, context.getDisplay());
			// Only the form's listener is registered, and only once, when the form is first built.
			Registry.getInstance().register(reflowHelper.getListener());
		}
		return reflowHelper;
	}

	public CategoryScreen getCategoryScreen() {
		if (categoryScreen == null) {
			// Built with rootLevel false, so getTitle on it uses resource string 683.
			categoryScreen = new CategoryScreen(context, false);
		}
		return categoryScreen;
	}

	public SyncTask getSyncTask() {
		// Needs background and advanced support; the instance goes in searchView.
		if (searchView == null && DeviceCapabilities.getInstance().supportsBackground() && DeviceCapabilities.getInstance().supportsAdvanced()) {
			searchView = new SyncTask(context, context.getDisplay());
		}
		return searchView;
	}
}
