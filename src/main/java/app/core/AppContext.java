package app.core;

import app.input.ItemFactory;
import app.io.Storage;
import app.io.StreamFilter;
import app.maps.util.MapsUtils;
import app.tasks2.TaskRunner;
import app.text.ImageFactory;
import app.text.StyleFactory;
import timing.Scheduler;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;

/**
 * The application's context: one instance per process, installed with setInstance before the
 * rest of the program starts. It gives the clock, the storage, the locale with its string table,
 * the image and font factories, and the settings of the device. AndroidContext is the one for
 * Android.
 */
public abstract class AppContext {
  private static AppContext instance;

  /** Only touch input: no keys to move a selection. Set from the installed context. */
  public static boolean touchOnly;
  /** Key hints in labels are left out (touch only devices). */
  public static boolean hideKeyHints;
  /** Landscape layouts are allowed (setting LandscapeEnabled, default true). */
  public static boolean landscapeEnabled = true;
  /** The left and right soft keys trade places (setting SwapSoftKeys). */
  public static boolean swapSoftKeys;
  /** Pointer events are not used to select rows (setting LegacyInput). */
  public static boolean legacyInput;
  /** The keypad's other scroll keys (setting AltKeyLayout). */
  public static boolean altKeyLayout;
  /** The platform id of the build (setting Platform, 0 when unset). */
  public static int platform;

  private final Clock clock;
  private final Storage storage;
  private String locale = "en";
  /** The string table of the current locale, or null until one is loaded. */
  private String[] strings;

  protected StreamFilter inflater;
  protected ImageFactory imageFactory;
  protected StyleFactory fontManager;
  private TaskRunner services;

  protected AppContext(Clock clock, Storage storage) {
    this.clock = clock;
    this.storage = storage;
  }

  /** Returns the installed context, or null before setInstance. */
  public static AppContext getInstance() {
    return instance;
  }

  /** Installs the context and takes the device flags from it. */
  public static void setInstance(AppContext context) {
    instance = context;
    if (context != null) {
      touchOnly = context.isTouchUi() && !context.hasKeyboard();
      hideKeyHints = touchOnly;
      landscapeEnabled = context.getBoolean("LandscapeEnabled", true);
      swapSoftKeys = context.getBoolean("SwapSoftKeys", false);
      legacyInput = context.getBoolean("LegacyInput", false);
      altKeyLayout = context.getBoolean("AltKeyLayout", false);
      platform = context.getInt("Platform", 0);
    }
  }

  public Clock getClock() {
    return clock;
  }

  public Storage getStorage() {
    return storage;
  }

  public ImageFactory getImageFactory() {
    return imageFactory;
  }

  /** The fonts by size and style. */
  public StyleFactory getFontManager() {
    return fontManager;
  }

  /** Makes the text inputs: createItem(listener, title, confirm item, cancel item). */
  public abstract ItemFactory getItemFactory();

  /**
   * The process's background task runner, made on first use on this context's clock. It runs
   * nothing until start() is called; starting it again does nothing.
   */
  public synchronized TaskRunner getServices() {
    if (services == null) {
      services = new TaskRunner(new Scheduler(clock));
    }
    return services;
  }

  /** Sets the locale, such as "en" or "pt_BR". */
  public void setLocale(String locale) {
    this.locale = locale;
  }

  /**
   * Installs the string table of the current locale, as readStrings returned it; null drops it,
   * so that getText gives "" until the next table.
   */
  public void setLocaleOverrides(String[] table) {
    strings = table;
  }

  /** The language of the current locale: "en" for "en_US"; "en" before any context exists. */
  public static String getLanguage() {
    if (instance == null) {
      return "en";
    }
    String locale = instance.locale;
    int cut = locale.indexOf('_');
    return (cut < 0) ? locale : locale.substring(0, cut);
  }

  /** True for languages written from right to left. */
  public static boolean isRightToLeft() {
    String language = getLanguage();
    return "ar".equals(language) || "iw".equals(language) || "he".equals(language)
        || "fa".equals(language) || "ur".equals(language);
  }

  /** True for Chinese, Japanese and Korean, whose text is measured with ideographs. */
  public static boolean isCjkLocale() {
    String language = getLanguage();
    return "zh".equals(language) || "ja".equals(language) || "ko".equals(language);
  }

  /** True where the carrier or locale is in mainland China. */
  public static boolean isChina() {
    return instance != null && (instance.locale.endsWith("_CN")
        || instance.getCarrierCountry().equals("cn"));
  }

  /** Japanese on a small screen: soft key captions use half-width kana. */
  public static boolean useHalfWidthKana() {
    return "ja".equals(getLanguage()) && !instance.isLargeScreen();
  }

  /** Place names show their local (secondary) label first: the CJK locales. */
  public static boolean isPreferSecondary() {
    return isCjkLocale();
  }

  /** The name of the mobile network's operator, or "". */
  public static String getCarrier() {
    return (instance == null) ? "" : instance.getCarrierName();
  }

  /** True on low memory devices, where offline maps, prefetch and the deepest zooms are off. */
  public static boolean isFeatureLimited() {
    return instance != null && instance.isLowMemoryDevice();
  }

  /** Directions offer one travel mode, driving (setting SingleMode). */
  public static boolean isSingleMode() {
    return instance != null && instance.getBoolean("SingleMode", false);
  }

  /** Result lists may carry rich snippets. */
  public static boolean supportsRichSnippets() {
    return !isFeatureLimited();
  }

  /** Reviews of places are shown. */
  public static boolean supportsReviews() {
    return !isFeatureLimited();
  }

  /** Transit directions are offered. */
  public boolean supportsTransit() {
    return !isSingleMode();
  }

  /** True for Korean. */
  public static boolean isKoreanLocale() {
    return "ko".equals(getLanguage());
  }

  /** True on high density screens (above 200 dpi). */
  public static boolean isHighRes() {
    return instance != null && instance.getDensity() > 200;
  }

  /** True when the application was built to be debugged. */
  public static boolean isDebugBuild() {
    return instance != null && instance.isDebuggable();
  }

  /** The text at the given index of the loaded string table, or "" when there is none. */
  public static String getText(int index) {
    String[] table = (instance == null) ? null : instance.strings;
    if (table == null || index < 0 || index >= table.length || table[index] == null) {
      return "";
    }
    return table[index];
  }

  /**
   * Reads a string table block: the locale (when checkLocale is set, it must be the given
   * one), the number of strings, then each string.
   */
  public static String[] readStrings(String locale, DataInput in, boolean checkLocale)
      throws IOException {
    if (checkLocale) {
      String blockLocale = in.readUTF();
      if (!blockLocale.equals(locale)) {
        throw new IOException("strings for " + blockLocale + ", expected " + locale);
      }
    }
    int count = in.readInt();
    if (count < 0) {
      throw new IOException("bad string count " + count);
    }
    String[] table = new String[count];
    for (int i = 0; i < count; i++) {
      table[i] = in.readUTF();
    }
    return table;
  }

  /** True once the string table of the current locale is installed. */
  public boolean isReady() {
    return strings != null;
  }

  /** True where the test harness runs the application (setting TestMode). */
  public boolean isTestMode() {
    return getBoolean("TestMode", false);
  }

  /** Map markers are drawn from the marker glyphs unless setting MapIcons is "false". */
  public boolean showsMapIcons() {
    return getBoolean("MapIcons", true);
  }

  /** Soft key labels are drawn on screen: devices without a touch screen. */
  public boolean usesSoftKeys() {
    return !isTouchUi();
  }

  /**
   * Layers post their results on the map's back stack, for the device's back key to return
   * through: devices without soft keys, where no Back soft key leads back inside the layer.
   */
  public boolean postsResults() {
    return !usesSoftKeys();
  }

  /** An on-screen menu button: touch devices without a menu key. */
  public boolean hasCommandBar() {
    return isTouchUi() && !isMenuHidden();
  }

  /** Small screens, under 320 density-independent pixels on the short side. */
  public boolean isCompactMode() {
    return Math.min(getScreenWidth(), getScreenHeight()) < scale(320);
  }

  /** The smallest box a finger can hit: 48 dp on touch screens, none without one. */
  public int getMinTouchSize() {
    return isTouchUi() ? scale(48) : 0;
  }

  /** Free bytes of the heap. */
  public long getFreeMemory() {
    return Runtime.getRuntime().freeMemory();
  }

  /** An integer setting by its number, 0 when unset. */
  public int getIntSetting(int id) {
    return getInt(String.valueOf(id), 0);
  }

  /** A setting read as "true" or "false", or the default when it is unset. */
  protected boolean getBoolean(String name, boolean defaultValue) {
    String value = getProperty(name);
    return (value == null) ? defaultValue : "true".equalsIgnoreCase(value.trim());
  }

  /** Wraps a stream of compressed data so that it reads the data uncompressed. */
  public static InputStream decompress(InputStream in) throws IOException {
    return instance.inflater.wrap(in);
  }

  /** The address of the maps server. */
  public String getServerUrl() {
    return MapsUtils.getMobileMapsUrl();
  }

  /** A setting of the application by name, or null when it is not set. */
  public abstract String getProperty(String name);

  /** A setting read as a decimal integer, or the default when it is unset or not a number. */
  public int getInt(String name, int defaultValue) {
    String value = getProperty(name);
    if (value != null) {
      try {
        return Integer.parseInt(value.trim());
      } catch (NumberFormatException e) {
        // the default applies
      }
    }
    return defaultValue;
  }

  /** The version of the application, such as "4.2.0". */
  public abstract String getVersion();

  /** Pixels for a size in density-independent pixels (160 per inch). */
  public int scale(int size) {
    return (size * getDensity() + 80) / 160;
  }

  /** The height of the screen in pixels. */
  public abstract int getScreenHeight();

  /** True on tablets and other large screens. */
  public abstract boolean isLargeScreen();

  protected abstract boolean isDebuggable();

  /** The width of the screen in pixels. */
  public abstract int getScreenWidth();

  /** The screen density in dots per inch. */
  public abstract int getDensity();

  /** True when the device has a touch screen. */
  public abstract boolean isTouchUi();

  /** True when a data network is connected. */
  public abstract boolean isOnline();

  /**
   * How good the data connection is: -1 without one, up to 4 for a fast one (1 for the slowest
   * mobile networks).
   */
  public abstract int getConnectionLevel();

  /** True when the device has keys to type or move with (a keyboard or a pad). */
  public abstract boolean hasKeyboard();

  /** True when the device has its own menu key, so no menu soft key is shown. */
  public abstract boolean isMenuHidden();

  /** True on devices the system counts as low on memory. */
  protected abstract boolean isLowMemoryDevice();

  /** The mobile network operator's name, or "". */
  protected abstract String getCarrierName();

  /** The mobile network's country code in lower case ("us"), or "". */
  protected abstract String getCarrierCountry();
}
