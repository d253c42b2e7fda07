/*
 * Adapts the shared AppContext to one Android Context. The constructor gives the superclass a
 * clock and storage, attaches the Context, then installs a single GraphicsFactory as both image
 * factory and font manager. Only after that does it set the locale from the copied configuration.
 * Later queries for touch, keyboard, density and screen size read that copy, which onConfigChanged
 * replaces. The static helpers reach the installed instance through AppContext.getInstance(), so
 * getString needs an AndroidContext to be installed first.
 */
package app.res;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ViewConfiguration;

import app.core.AppContext;
import app.input.Command;
import app.input.ItemFactory;
import app.input.ItemListener;
import app.input.MenuItem2;
import app.io.Storage;
import graphics.GraphicsFactory;
import timing.SystemClock;

/**
 * The application context on Android: storage in the application's files and shared
 * preferences, the device clock, images and fonts through GraphicsFactory, and the locale,
 * settings and device features of the attached Context.
 */
public class AndroidContext extends AppContext implements ItemFactory {
	private Context context;
	private Configuration configuration;
	private final GraphicsFactory graphics;

	public AndroidContext(Context context) {
		// Storage gets the application Context when there is one, and the passed Context only when
		// getApplicationContext returns null.
		super(new SystemClock(), new Storage(context.getApplicationContext() != null
				? context.getApplicationContext() : context));
		// attach must run before setLocale below, because it sets the configuration that setLocale
		// reads.
		attach(context);
		graphics = new GraphicsFactory(context);
		imageFactory = graphics;
		fontManager = graphics;
		inflater = new GzipStreamFilter(this);
		// A configuration without a locale falls back to "en"; otherwise Locale.toString gives a
		// tag such as "en_US".
		setLocale(configuration.locale == null ? "en" : configuration.locale.toString());
	}

	/** Uses the given Context from now on for resources, settings and system services. */
	public void attach(Context context) {
		this.context = context;
		// Keeps a copy, so later changes reach this object only through onConfigChanged or another
		// attach.
		this.configuration = new Configuration(context.getResources().getConfiguration());
	}

	public Context getContext() {
		return context;
	}

	/** The images and fonts; loadImage finds drawables by name once setDrawableIds has the ids. */
	@Override
	public GraphicsFactory getImageFactory() {
		return graphics;
	}

	/** Text inputs are dialogs over the attached Context. */
	@Override
	public ItemFactory getItemFactory() {
		return this;
	}

	public Command createItem(ItemListener cmdListener, String cmdName,
			MenuItem2 selectedItem, MenuItem2 rootItem) {
		return new AndroidTextInput(context, cmdListener, cmdName, selectedItem, rootItem);
	}

	/** Keeps the new configuration; touch screen and density are read from it. */
	public void onConfigChanged(Configuration newConfig) {
		configuration = new Configuration(newConfig);
	}

	/** True once an AndroidContext is installed as the AppContext. */
	public static boolean isInitialized() {
		return AppContext.getInstance() instanceof AndroidContext;
	}

	/** The Android string resource with the given id, from the installed context. */
	public static String getString(int resId) {
		return ((AndroidContext) AppContext.getInstance()).context.getString(resId);
	}

	/** A meta-data value of the application's manifest entry. */
	@Override
	public String getProperty(String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			// Meta-data values need not be strings: an integer 5 comes back as "5", and a missing
			// bundle or key gives null.
			Object value = (data == null) ? null : data.get(name);
			return (value == null) ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@Override
	public String getVersion() {
		try {
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// A package without a versionName, or a failed lookup, gives "" rather than null.
			return (name == null) ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@Override
	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getScreenHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public boolean isLargeScreen() {
		int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	protected boolean isDebuggable() {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	@Override
	public int getDensity() {
		// Uses the configuration's density when it has one, else the display metrics' density.
		return configuration.densityDpi != Configuration.DENSITY_DPI_UNDEFINED
				? configuration.densityDpi
				: context.getResources().getDisplayMetrics().densityDpi;
	}

	@Override
	public boolean isTouchUi() {
		return configuration.touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
	}

	@Override
	public boolean isOnline() {
		ConnectivityManager manager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = (manager == null) ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** -1 offline; 4 on Wi-Fi and other fixed networks; on mobile 1 (2G), 3 (3G) or 4. */
	@Override
	public int getConnectionLevel() {
		ConnectivityManager manager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = (manager == null) ? null : manager.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return -1;
		}
		// Any connected network that is not mobile, such as Wi-Fi or Ethernet, is rated 4 without
		// looking at its speed.
		if (network.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 4;
		}
		// For example, EDGE gives 1 and LTE gives 4; unlisted subtypes such as UMTS or HSPA fall
		// to 3.
		switch (network.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 1;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return 4;
			default:
				return 3;
		}
	}

	@Override
	public boolean hasKeyboard() {
		// Counts as a keyboard when there are hardware keys, or when a navigation device such as a
		// d-pad or trackball is defined.
		return configuration.keyboard != Configuration.KEYBOARD_NOKEYS
				|| (configuration.navigation != Configuration.NAVIGATION_NONAV
						&& configuration.navigation != Configuration.NAVIGATION_UNDEFINED);
	}

	@Override
	public boolean isMenuHidden() {
		// True when the device has a permanent hardware menu key.
		return ViewConfiguration.get(context).hasPermanentMenuKey();
	}

	@Override
	protected boolean isLowMemoryDevice() {
		ActivityManager manager =
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing ActivityManager counts as not low on memory.
		return manager != null && manager.isLowRamDevice();
	}

	@Override
	protected String getCarrierName() {
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = (phone == null) ? null : phone.getNetworkOperatorName();
		return (name == null) ? "" : name;
	}

	@Override
	protected String getCarrierCountry() {
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = (phone == null) ? null : phone.getNetworkCountryIso();
		// The network's country ISO code, lower-cased; "" when no telephony service or no code is
		// available.
		return (country == null) ? "" : country.toLowerCase();
	}
}
