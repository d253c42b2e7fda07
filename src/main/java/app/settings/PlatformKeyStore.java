package app.settings;

import app.core.AppContext;
import app.io.Storage;
import html.TextUtil;

/**
 * Static utility class to retrieve the platform key
 * from the application's settings and cache it.
 *
 */

public class PlatformKeyStore {
    private static String cachedKey = null;
    private static final Storage store = AppContext.getInstance().getStorage();

    /**
     * Returns the platform key, or an empty string if none is stored.
     */
    public static synchronized String getPlatformKey() {
        // Storage is read only on the first call. After that the cached value is returned, and
        // later writes to the same key by other code are not seen.
        if (cachedKey == null) {
            byte[] data = store.read("GlsPlatformKey");
            if (data != null) cachedKey = new String(data);
            else cachedKey = "";
        }

        return cachedKey;
    }

    /**
     * Sets the platform key; empty keys are ignored.
     */
    public static synchronized void setPlatformKey(String key) {
        // Empty keys are ignored, so a stored key cannot be cleared through this method.
        if (TextUtil.isEmpty(key)) return;

        if (!key.equals(cachedKey)) {
            // getBytes and new String(data) both use the platform default charset, so the key
            // round-trips only while that charset stays the same. The cache is updated only after
            // the write and flush.
            store.write(key.getBytes(), "GlsPlatformKey");
            store.save();
            cachedKey = key;
        }
    }
}
