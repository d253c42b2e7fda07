package app.strings;

import app.core.AppContext;
import app.model.StateManager;
import app.ui3.HelpPageController;

/**
 * What the device and the build offer to the screens: one profile for an Android phone, with
 * the debug rows tied to a debuggable build and sign-in to the session manager.
 */
public class DeviceCapabilities {
  private static final DeviceCapabilities instance = new DeviceCapabilities();

  public static DeviceCapabilities getInstance() {
    return instance;
  }

  /** The device has location providers, so "my location" may be offered. */
  public static boolean isLocationSupported() {
    return true;
  }

  /** Bicycling directions are offered as a travel mode. */
  public static boolean supportsBicycling() {
    return true;
  }

  /** Debug rows of the diagnostics screen are shown in a debuggable build only. */
  public static boolean hasDebugInfo() {
    return AppContext.isDebugBuild();
  }

  /** The text shown for the terms of service: where to read them. */
  public static String getHelpText() {
    return HelpPageController.getTermsUrl();
  }

  /** The text shown for the privacy policy: where to read it. */
  public static String getAboutText() {
    return HelpPageController.getPrivacyUrl();
  }

  /** The text shown for the legal notices: where to read them. */
  public static String getLicenseText() {
    return HelpPageController.getLegalNoticesUrl();
  }

  /** The page the first link of a notice page opens. */
  public static String primaryLink() {
    return HelpPageController.getTopicUrl();
  }

  /** The page the second link of a notice page opens. */
  public static String secondaryLink() {
    return HelpPageController.getTermsUrl();
  }

  /** A session manager is installed, so the user can be asked to sign in. */
  public boolean isSignInAvailable() {
    return StateManager.getInstance() != null;
  }

  /** The user is signed in. */
  public boolean hasSession() {
    StateManager manager = StateManager.getInstance();
    return manager != null && manager.isAvailable();
  }

  public boolean supportsRestart() {
    return true;
  }

  public boolean supportsFolders() {
    return true;
  }

  /** Voice input, search suggestions and the other optional screens. */
  public boolean supportsAdvanced() {
    return true;
  }

  /** Work may go on while the application is in the background. */
  public boolean supportsBackground() {
    return true;
  }

  public boolean isExperimentsEnabled() {
    return AppContext.isDebugBuild();
  }

  public boolean isNetworkDebugEnabled() {
    return AppContext.isDebugBuild();
  }

  public boolean supportsPreview() {
    return true;
  }

  /** The help page says that the terms are being loaded. */
  public boolean showLoadingNotice() {
    return true;
  }

  /** The category screen has a title of its own; the activity's title bar shows none. */
  public boolean showHeaderTitle() {
    return true;
  }

  /** A phone number may be dialled. */
  public boolean canMakeCalls() {
    return true;
  }

  /** The accuracy circle and the frame are drawn around the position. */
  public boolean isSimpleRendering() {
    return false;
  }

  public boolean supportsReverseGeocoding() {
    return true;
  }

  public boolean supportsRouting() {
    return true;
  }

  /** Directions are not asked for by themselves when a location fix arrives. */
  public boolean isAutoRouting() {
    return false;
  }
}
