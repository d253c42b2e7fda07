/*
 * Stores the location privacy mode as a 4-byte int under LOCATION_REPORTER_PRIVACY_SETTING, with 0
 * for off, 1 for limited and 2 for full. Each setter saves storage at once.
 */
package app.locationhistory;

import app.core.AppContext;
import app.codec.IntCodec;
import app.io.Storage;

/**
 * Functions to persist the location privacy setting.
 */
public class LocationPrivacySettings {

    private LocationPrivacySettings() {
    }

    private static int readInt(String key, int defaultValue) {
        Storage storage = AppContext.getInstance().getStorage();
        byte[] data = storage.get(key);
        // Missing data, or any length other than 4, falls back to the default.
        return data != null && data.length == 4 ? IntCodec.fromBytes(data) : defaultValue;
    }

    private static void setPrivacyMode(int mode) {
        writeInt("LOCATION_REPORTER_PRIVACY_SETTING", mode);
    }

    public static boolean isOff() {
        return getPrivacyMode() == 0;
    }

    private static void writeInt(String key, int value) {
        AppContext.getInstance().getStorage().put(key,
                IntCodec.toBytes(value));
        AppContext.getInstance().getStorage().save();
    }

    public static boolean isLimited() {
        return getPrivacyMode() == 1;
    }

    public static boolean isFull() {
        return getPrivacyMode() == 2;
    }

    /**
     * Reads 0, meaning off, when nothing valid is stored. A stored 3 would make isOff, isLimited
     * and isFull all false.
     */
    public static int getPrivacyMode() {
        return readInt("LOCATION_REPORTER_PRIVACY_SETTING", 0);
    }

    public static void setOff() {
        setPrivacyMode(0);
    }

    public static void setLimited() {
        setPrivacyMode(1);
    }

    public static void setFull() {
        setPrivacyMode(2);
    }
}
