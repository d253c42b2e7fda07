/*
 * Shared static helpers for the maps app: fixed paths under external storage, logging, package
 * detection, cache checks, recursive deletion and server and help URLs. The logging methods write
 * to Logcat once enableDebugLogging has been called and to the standard streams before that, and
 * every one of them except logQuietly also dispatches an event through EventSource.
 * isGoogleMapsApp and getClientId each compute their value once and cache it in a static field.
 * The storage paths are built when the class loads, so they reflect the storage directory at that
 * moment.
 */
package app.maps.util;

import app.core.AppContext;

import app.eventlog.ErrorEvent;
import app.eventlog.EventSource;
import app.eventlog.KeyValueEvent;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * General utility functions for this application.
 * 
 */
public class MapsUtils {
  /**
   * Read once at class load; deleteRecursively uses it as a prefix, and every other path constant
   * is built from it.
   */
  public static final String externalStorage
      = Environment.getExternalStorageDirectory().getPath();

  public static final String mapsDataDir = externalStorage
      + "/Android/data/com.google.android.apps.maps";

  public static final String debugDir = mapsDataDir + "/debug";

  public static final String cacheDir = mapsDataDir + "/cache";

  /**
   * One-way switch: nothing here sets it back to false, so once enabled, all later logging goes to
   * Logcat.
   */
  private static boolean debugEnabled = false;

  /**
   * Boxed so that null can mean "not yet checked"; isGoogleMapsApp fills it on first use.
   */
  private static Boolean isMapsPackage = null;

  private static String clientId;

  private MapsUtils() {}

  public static void enableDebugLogging() {
    debugEnabled = true;
  }

  public static void logNavigation(String message) {
    logMessage("MapsNavigation", message);
  }

  /**
   * The tag and message reach the log and the event stream in both modes; only the log output
   * target depends on the debug flag.
   */
  public static void logMessage(String tag, String message) {
    if (MapsUtils.debugEnabled) {
      Log.v(tag, message);
    } else {
      System.out.println(tag + ": " + message);
    }
    EventSource.dispatch(new KeyValueEvent(tag, message));
  }

  /**
   * Without debug logging, the text and the formatted stack trace go to standard error as two
   * separate prints.
   */
  public static void logError(String text, Throwable exception) {
    if (MapsUtils.debugEnabled) {
      Log.e("MapsNavigation", text, exception);
    } else {
      System.err.println(text);
      System.err.println(Log.getStackTraceString(exception));
    }

    EventSource.dispatch(new ErrorEvent(exception));
  }

  /**
   * The first Context passed decides the cached answer; later calls ignore their argument. The
   * check-then-set has no locking.
   */
  public static boolean isGoogleMapsApp(Context context) {
    if (isMapsPackage == null) {
      isMapsPackage = checkPackageName(context);
    }

    return isMapsPackage;
  }

  /**
   * Deletes a directory tree and reports whether everything went. It returns false for a path
   * outside external storage, a missing path, or a plain file passed at the top level, because
   * only directories are handled.
   */
  public static boolean deleteRecursively(File file) {
    if (!file.getAbsolutePath().startsWith(MapsUtils.externalStorage)) {
      // Only delete under the external storage
      return false;
    }

    try {
      if (file.exists() && file.isDirectory()) {
        File[] files = file.listFiles();
        // listFiles returns null when the directory cannot be read, and this is treated as a
        // failure.
        if (files == null) {
          return false;
        }
        boolean allDeleted = true;
        int len = files.length;
        for (int i = 0; i < len; i++) {
          if (files[i].isDirectory()) {
            // The recursive call comes before && so that it still runs after an earlier failure;
            // with the operands swapped, one failure would skip every later entry.
            allDeleted = deleteRecursively(files[i]) && allDeleted;
          } else {
            allDeleted = files[i].delete() && allDeleted;
          }
        }
        // The directory itself is deleted only after its children, because a non-empty directory
        // cannot be removed.
        return file.delete() && allDeleted;
      }
    } catch (SecurityException e) {
    }

    return false;
  }

  public static void logWarning(String warning) {
    if (MapsUtils.debugEnabled) {
      // In debug mode warnings are logged at error level under the fixed navigation tag.
      Log.e("MapsNavigation", warning);
    } else {
      System.err.println(warning);
    }

    EventSource.dispatch(new KeyValueEvent("MapsNavigation", warning));
  }

  public static void logQuietly(String warning, String params) {
    // No-op
  }

  /**
   * Maps the app's own package name to true for one known name and false for another; any other
   * name logs a warning and counts as false.
   */
  private static boolean checkPackageName(Context context) {
    String packageName = context.getPackageName();

    if (packageName.equals("com.google.android.apps.maps")) {
      return true;
    } else if (packageName.equals("com.google.android.maps.driveabout")) {
      return false;
    } else {
      logWarning("Running in unknown package: " + packageName);
      return false;
    }
  }

  public static boolean isExternalStorageMounted() {
    // Check if external storage is mounted
    String externalStorageState = Environment.getExternalStorageState();
    if (!externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
      return false;
    }
    return true;
  }

  /**
   * Whether the cache directory under external storage can be used: storage is mounted and the
   * directory exists.
   */
  public static boolean isCacheDirAvailable() {
    // Both conditions must hold: a mounted volume whose cache directory is missing still reports
    // false.
    return isExternalStorageMounted() && new File(cacheDir).isDirectory();
  }

  /**
   * Returns the client id built from the version, computed once and cached.
   */
  public static String getClientId() {
    if (clientId == null) {
      // Joins the version from AppContext and a fixed suffix with a dot; the result is then kept
      // for the life of the process.
      clientId = AppContext.getInstance().getVersion() + "." + ("3413".substring(2));
    }
    return clientId;
  }

  /**
   * The maps server; the system property maps.server.url points a run at another server.
   */
  public static String getMobileMapsUrl() {
    return System.getProperty("maps.server.url", "http://mobilemaps.clients.example/glm/mmap");
  }

  public static String getSupportUrl() {
    return "http://support.example/mobile/bin/topic.py?topic=25480";
  }

  public static String getTermsUrl() {
    // The language is read again on every call, so a language change shows in later URLs.
    return "http://m.example/gmm/terms.html?ver=3&hl="
        + AppContext.getLanguage();
  }

  public static String getLegalNoticesUrl() {
    return "http://m.example/legalnotices?hl=" + AppContext.getLanguage();
  }

  public static String getPrivacyUrl() {
    return "http://m.example/privacy?hl=" + AppContext.getLanguage();
  }
}
