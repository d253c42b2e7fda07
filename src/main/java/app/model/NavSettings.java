/*
 * Holds app-wide navigation settings behind one instance that other code installs with
 * setInstance. Upgrades are tracked by comparing the running version with the one saved under
 * LAST_VERSION: checkUpgrade loads the saved value, saves the current one when it is missing or
 * differs, and sets upgradeRequired and legacyUpgrade. Most feature checks return fixed values for
 * subclasses to override; the layer checks read server-controlled capabilities, and the map URL,
 * default location and default zoom come from properties with fallbacks.
 */
package app.model;

import app.core.AppContext;
import logging.Logger;
import app.io.Storage;
import app.voicesearch.ServerControlledParameters;
import html.TextUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import ui.dialog.VoiceSearchGate;
import ui.dialog.VoiceSearchSettings;

public abstract class NavSettings
{
  private static final String REMOTE_GAPP_ID = "691517931";
  private static final String REMOTE_STRINGS_PATH_PROD = "/strings_remote_691517931.dat";
  private static NavSettings instance;
  public boolean enabled;
  private String lastVersion;
  private String mapUrl;
  private boolean versionChecked = false;
  private boolean upgradeRequired = false;
  private boolean legacyUpgrade = false;
  
  protected boolean isVersionChanged()
  {
    // lastVersion is set only by loadLastVersion, so checkUpgrade must run first or this throws
    // NullPointerException.
    return !lastVersion.equals(getAppVersion());
  }
  
  private boolean loadLastVersion()
  {
    try
    {
      byte[] stored = AppContext.getInstance().getStorage().get("LAST_VERSION");
      if ((stored != null) && (stored.length > 0))
      {
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(stored));
        lastVersion = input.readUTF();
      }
    }
    catch (IOException e)
    {
      Logger.log("Upgrade", e);
    }
    boolean found = lastVersion != null;
    if (!found)
    {
      // nothing stored: before the terms are accepted this counts as the current version
      if (termsPending) {
        lastVersion = getAppVersion();
      } else {
        // With terms accepted and no saved version, the empty string makes isVersionChanged true,
        // so checkUpgrade flags an upgrade but not a legacy one.
        lastVersion = "";
      }
    }
    return found;
  }
  
  void saveLastVersion(String version)
  {
    try
    {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      new DataOutputStream(output).writeUTF(version);
      AppContext.getInstance().getStorage().put("LAST_VERSION", output.toByteArray());
      return;
    }
    catch (IOException e)
    {
      Logger.log("Upgrade", e);
    }
  }
  
  /**
   * Computed once when the object is built, so accepting the terms later does not change it for
   * this instance.
   */
  protected boolean termsPending = !hasAcceptedTerms();
  
  public static NavSettings getInstance()
  {
    return instance;
  }
  
  public static void setInstance(NavSettings settings)
  {
    instance = settings;
  }
  
  public int getDefaultMode()
  {
    return -1;
  }
  
  private static boolean hasAcceptedTerms()
  {
    return AppContext.getInstance().getStorage().get("T_AND_C_ACCEPT") != null;
  }
  
  public static boolean isAnyFeatureEnabled()
  {
    // isBaseFeature returns true, so this is true whatever the language.
    return (isBaseFeature()) || (isNonKoreanLocale()) || (isNonKoreanRegion()) || (isLegacyMode());
  }
  
  public static boolean isBaseFeature()
  {
    return true;
  }
  
  public static boolean isKorean()
  {
    return "ko".equals(AppContext.getLanguage());
  }
  
  public static boolean isLegacyMode()
  {
    return false;
  }
  
  public static boolean isNonKoreanLocale()
  {
    return !isKorean();
  }
  
  public static boolean isNonKoreanRegion()
  {
    // The same test as isNonKoreanLocale.
    return !isKorean();
  }
  
  public static boolean isOfflineSupported()
  {
    return !AppContext.isFeatureLimited();
  }
  
  public static boolean isPrefetchSupported()
  {
    return !AppContext.isFeatureLimited();
  }
  
  public static boolean isTrialOnly()
  {
    return false;
  }
  
  public static boolean isNavigationAllowed()
  {
    return true;
  }
  
  public static boolean isPromoEnabled()
  {
    return true;
  }
  
  public boolean isLoginEnabled()
  {
    return true;
  }
  
  public static boolean isDebugBuild()
  {
    return false;
  }
  
  /**
   * Runs the upgrade check only on the first call, then reports whether the last loaded version
   * differs from the running one.
   */
  public synchronized boolean checkVersionOnce()
  {
    if (!versionChecked)
    {
      checkUpgrade();
      versionChecked = true;
    }
    return isVersionChanged();
  }
  
  private void checkUpgrade()
  {
    boolean stored = loadLastVersion();
    boolean changed = isVersionChanged();
    // The running version is saved here, so the next load finds it and sees no change.
    if ((!stored) || (changed)) {
      saveLastVersion(getAppVersion());
    }
    if (changed)
    {
      upgradeRequired = true;
      // Example: a saved "3.3.9" compares below "3.4.0", so legacyUpgrade is true; an empty saved
      // version never counts as legacy.
      legacyUpgrade = (!TextUtil.isEmpty(lastVersion)) && (compareVersions(lastVersion, "3.4.0") < 0);
      Logger.log((short)12, getAppVersion(), lastVersion);
    }
  }
  
  static String getAppVersion()
  {
    // A null version from AppContext becomes "test".
    String version = AppContext.getInstance().getVersion();
    if (version == null) {
      version = "test";
    }
    return version;
  }
  
  /**
   * Compares the first three dot-separated parts numerically and returns 1, -1 or 0; the first
   * differing part decides, so "3.3" against "3.4.0" gives -1 before the missing third part is
   * reached. If Integer.parseInt or the part indexing throws, the error is logged and 0 is
   * returned.
   */
  private int compareVersions(String version, String other)
  {
    try
    {
      String[] parts = TextUtil.split(version, ".");
      String[] otherParts = TextUtil.split(other, ".");
      int i = 0;
      while (i < 3)
      {
        if (Integer.parseInt(parts[i]) > Integer.parseInt(otherParts[i])) {
          return 1;
        }
        if (Integer.parseInt(parts[i]) < Integer.parseInt(otherParts[i])) {
          return -1;
        }
        i += 1;
      }
    }
    catch (Exception e)
    {
      Logger.log("GoogleNav", e);
    }
    return 0;
  }
  
  public synchronized String getMapUrl()
  {
    // Cached after the first call; a non-empty maps.server.url system property wins over the
    // built-in default.
    if (mapUrl == null)
    {
      mapUrl = System.getProperty("maps.server.url");
      if (TextUtil.isEmpty(mapUrl)) {
        mapUrl = "http://mobilemaps.clients.google.com/glm/mmap";
      }
    }
    return mapUrl;
  }
  
  public synchronized boolean getUpgradeRequired()
  {
    // Re-reads the saved version on every call; once the first check has saved the running
    // version, later checks see no change, so upgradeRequired stays true only until
    // clearUpgradeRequired.
    checkUpgrade();
    return upgradeRequired;
  }
  
  public void clearUpgradeRequired()
  {
    upgradeRequired = false;
  }
  
  public synchronized boolean isLegacyUpgrade()
  {
    return legacyUpgrade;
  }
  
  public boolean isOffline()
  {
    return !AppContext.getInstance().isOnline();
  }
  
  public boolean isWalkable()
  {
    return true;
  }
  
  public boolean isEnabled()
  {
    return enabled;
  }
  
  public boolean isTermsPending()
  {
    return termsPending;
  }
  
  public boolean isVisible()
  {
    return true;
  }
  
  public boolean isStartable()
  {
    return true;
  }
  
  public boolean isAnimated()
  {
    return true;
  }
  
  public boolean isRecalculable()
  {
    return true;
  }
  
  public boolean isSimulated()
  {
    return false;
  }
  
  public boolean isSupported()
  {
    return true;
  }
  
  public boolean isRerouting()
  {
    return false;
  }
  
  public boolean isCustomRoute()
  {
    return false;
  }
  
  public boolean hasVoiceSearch()
  {
    return false;
  }
  
  private VoiceSearchGate voiceSearchGate;
  
  /**
   * Built lazily, and only when hasVoiceSearch() is true. Here that method returns false, so this
   * returns null unless a subclass overrides it.
   */
  public VoiceSearchGate getVoiceSearchGate()
  {
    if ((voiceSearchGate == null) && (hasVoiceSearch()))
    {
      Storage storage = AppContext.getInstance().getStorage();
      voiceSearchGate = new VoiceSearchSettings(storage);
    }
    return voiceSearchGate;
  }
  
  /**
   * These layer checks read the server-controlled capabilities on every call rather than caching
   * them.
   */
  public boolean hasLayerA()
  {
    return ServerControlledParameters.getCapabilities().isVoiceInputEnabled();
  }
  
  public boolean hasLayerB()
  {
    return ServerControlledParameters.getCapabilities().isOfflineEnabled();
  }
  
  public boolean hasLayerC()
  {
    return ServerControlledParameters.getCapabilities().isSpeakerEnabled();
  }
  
  public boolean hasLayerD()
  {
    return ServerControlledParameters.getCapabilities().isMediaEnabled();
  }
  
  public boolean hasLayerE()
  {
    return ServerControlledParameters.getCapabilities().isGestureEnabled();
  }
  
  public boolean hasLayerG()
  {
    return false;
  }
  
  public void sendIntMessage(int value)
  {
    try
    {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      // The int is sent as four big-endian bytes with event bus message 16; a write failure is
      // only logged as a warning.
      new DataOutputStream(output).writeInt(value);
      app.net.EventBus.getInstance().sendMessage(16, output.toByteArray(), false, false);
      return;
    }
    catch (IOException e)
    {
      Logger.warn("GoogleNav", e);
    }
  }
  
  public String getRemoteStringsPath()
  {
    return "/strings_remote_691517931.dat";
  }
  
  public app.geo.GeoPoint getDefaultLocation()
  {
    // A DefaultLatLon property of two comma-separated integers, such as "1,2", gives GeoPoint(1,
    // 2); any other count of parts or a non-number falls through to the language table.
    String latLon = AppContext.getInstance().getProperty("DefaultLatLon");
    if (latLon != null)
    {
      String[] parts = TextUtil.split(latLon, ',');
      if (parts.length == 2) {
        try
        {
          return new app.geo.GeoPoint(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        }
        catch (NumberFormatException e)
        {
          Logger.log("GN", e);
        }
      }
    }
    String language = AppContext.getLanguage();
    java.util.Locale device = java.util.Locale.getDefault();
    // The full device locale, such as en_GB, is used only when its language matches the app
    // language; otherwise only the language is compared and the country-specific checks cannot
    // match.
    String locale = device.getLanguage().equals(language) ? device.toString() : language;
    if (locale.equals("en_GB")) {
      return new app.geo.GeoPoint(51500208, -126729);
    }
    if (locale.equals("en_AU")) {
      return new app.geo.GeoPoint(-26037042, 137197266);
    }
    if (locale.equals("en_NZ")) {
      return new app.geo.GeoPoint(-41286480, 174776217);
    }
    if (locale.equals("de_AT")) {
      return new app.geo.GeoPoint(48209206, 16372778);
    }
    if (locale.equals("de_LI")) {
      return new app.geo.GeoPoint(47141076, 9521482);
    }
    // These endsWith checks match any language with that country and come before the language
    // checks, so a locale ending in CA, BE or CH takes these points even for a listed language.
    if (locale.endsWith("CA")) {
      return new app.geo.GeoPoint(49875832, -97150726);
    }
    if (locale.endsWith("BE")) {
      return new app.geo.GeoPoint(50854509, 4376678);
    }
    if (locale.endsWith("CH")) {
      return new app.geo.GeoPoint(46948020, 7448206);
    }
    if (language.equals("ar")) {
      return new app.geo.GeoPoint(26820553, 30802498);
    }
    if (language.equals("bg")) {
      return new app.geo.GeoPoint(42733883, 25485830);
    }
    if (language.equals("ca")) {
      return new app.geo.GeoPoint(40463667, -3749220);
    }
    if (language.equals("cs")) {
      return new app.geo.GeoPoint(50087811, 14420460);
    }
    if (language.equals("da")) {
      return new app.geo.GeoPoint(55679423, 12577114);
    }
    if (language.equals("de")) {
      return new app.geo.GeoPoint(52372026, 9735672);
    }
    if (language.equals("el")) {
      return new app.geo.GeoPoint(39074208, 21824312);
    }
    // es_MX is tested before plain es so it keeps its own point; Portuguese has only the pt_BR and
    // pt_PT entries, so other Portuguese locales reach the final default.
    if (locale.equals("es_MX")) {
      return new app.geo.GeoPoint(19427050, -99127571);
    }
    if (language.equals("es")) {
      return new app.geo.GeoPoint(40420006, -3709924);
    }
    if (language.equals("fi")) {
      return new app.geo.GeoPoint(60169653, 24939480);
    }
    if ((language.equals("fil")) || (language.equals("tl"))) {
      return new app.geo.GeoPoint(12879721, 121774017);
    }
    if (language.equals("fr")) {
      return new app.geo.GeoPoint(48859972, 2340260);
    }
    if (language.equals("he")) {
      return new app.geo.GeoPoint(31046051, 34851612);
    }
    if (language.equals("hi")) {
      return new app.geo.GeoPoint(20593684, 78962880);
    }
    if (language.equals("hu")) {
      return new app.geo.GeoPoint(47162494, 19503304);
    }
    if (language.equals("id")) {
      return new app.geo.GeoPoint(-789275, 113921327);
    }
    if (language.equals("it")) {
      return new app.geo.GeoPoint(41889998, 12500162);
    }
    if (language.equals("ja")) {
      return new app.geo.GeoPoint(35670267, 139769955);
    }
    if (language.equals("ko")) {
      return new app.geo.GeoPoint(37560908, 126987705);
    }
    if (language.equals("lt")) {
      return new app.geo.GeoPoint(55169438, 23881275);
    }
    if (language.equals("lv")) {
      return new app.geo.GeoPoint(55879635, 24603189);
    }
    if (language.equals("nl")) {
      return new app.geo.GeoPoint(51589256, 4774396);
    }
    if (language.equals("no")) {
      return new app.geo.GeoPoint(59910761, 10749092);
    }
    if (language.equals("pl")) {
      return new app.geo.GeoPoint(52235474, 21004057);
    }
    if (locale.equals("pt_BR")) {
      return new app.geo.GeoPoint(-22863878, -43244097);
    }
    if (locale.equals("pt_PT")) {
      return new app.geo.GeoPoint(38707163, -9135517);
    }
    if (language.equals("ro")) {
      return new app.geo.GeoPoint(45943161, 24966760);
    }
    if (language.equals("ru")) {
      return new app.geo.GeoPoint(55750449, 37621136);
    }
    if (language.equals("sk")) {
      return new app.geo.GeoPoint(48669026, 19699024);
    }
    if (language.equals("sl")) {
      return new app.geo.GeoPoint(46151241, 14995463);
    }
    if (language.equals("sr")) {
      return new app.geo.GeoPoint(44016521, 21005859);
    }
    if (language.equals("sv")) {
      return new app.geo.GeoPoint(59330650, 18067360);
    }
    if (language.equals("th")) {
      return new app.geo.GeoPoint(15870032, 100992541);
    }
    if (language.equals("tr")) {
      return new app.geo.GeoPoint(41034435, 28977556);
    }
    if (language.equals("uk")) {
      return new app.geo.GeoPoint(48379433, 31165580);
    }
    if (language.equals("vi")) {
      return new app.geo.GeoPoint(14058324, 108277199);
    }
    if (locale.equals("zh_CN")) {
      return new app.geo.GeoPoint(39937795, 116387224);
    }
    if (locale.equals("zh_TW")) {
      return new app.geo.GeoPoint(25022112, 121478019);
    }
    // Any locale not matched above gets this point.
    return new app.geo.GeoPoint(36149777, -95993398);
  }
  
  public boolean isTrafficEnabled()
  {
    return false;
  }
  
  public app.geo.ZoomLevel getDefaultZoom()
  {
    // A numeric DefaultZoom property wins; a non-number is logged and the language decides.
    String zoom = AppContext.getInstance().getProperty("DefaultZoom");
    if (zoom != null) {
      try
      {
        return app.geo.ZoomLevel.of(Integer.parseInt(zoom));
      }
      catch (NumberFormatException e)
      {
        Logger.log("GN", e);
      }
    }
    String language = AppContext.getLanguage();
    // Only the exact strings "en" and "fr_CA" get zoom 3; every other language gets 5.
    if ((language.equals("en")) || (language.equals("fr_CA"))) {
      return app.geo.ZoomLevel.of(3);
    }
    return app.geo.ZoomLevel.of(5);
  }
  
  public boolean isNetworkAllowed()
  {
    return true;
  }
  
  /** Place details list the header items (addHeaderItems). */
  public boolean showHeaderItems()
  {
    return true;
  }
  
  /** The layers feature: the layers row of result lists and the layers menu header. */
  public boolean hasLayers()
  {
    return true;
  }
  
  /** The layers menu offers closing all layers at its root. */
  public boolean isCloseLayersEnabled()
  {
    return true;
  }
  
  /** The what's new list shows its extra first item. */
  public boolean hasExtraFeatures()
  {
    return true;
  }
  
  /** The diagnostics screen lists the active experiments. */
  public boolean showExperiments()
  {
    return true;
  }
  
  /** The diagnostics screen shows the network state. */
  public boolean showNetworkStatus()
  {
    return true;
  }
  
  /** The layers menu offers the restriction option. */
  public boolean isRestrictionOptionEnabled()
  {
    return true;
  }
  
  /** The layers menu offers the ferry option. */
  public boolean isFerryOptionEnabled()
  {
    return true;
  }
}
