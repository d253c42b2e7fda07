package app.core;

import android.os.Build;

import java.util.Locale;

/**
 * What the diagnostics screen shows about the device: the application version, the device model,
 * whether it is set up for mainland China, and the screen size.
 */
public final class DeviceInfo {
  private static final DeviceInfo instance = new DeviceInfo();

  private DeviceInfo() {
  }

  public static DeviceInfo getInstance() {
    return instance;
  }

  public static String getVersion() {
    AppContext ctx = AppContext.getInstance();
    return ctx == null ? "" : ctx.getVersion();
  }

  public static String getDeviceName() {
    return Build.MANUFACTURER + " " + Build.MODEL;
  }

  public static boolean isChina() {
    return "CN".equals(Locale.getDefault().getCountry());
  }

  /** Width x height in pixels. */
  public String getScreenSize() {
    AppContext ctx = AppContext.getInstance();
    return ctx == null ? "" : ctx.getScreenWidth() + "x" + ctx.getScreenHeight();
  }
}
