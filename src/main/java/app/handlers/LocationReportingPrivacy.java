/*
 * Keeps a three-valued location-reporting privacy setting (0, 1 or 2) in app storage under one
 * key, stored as a four-byte integer through IntCodec. Reads fall back to 0 when the key is
 * missing or malformed, so isSettingOff is true by default, and each write saves storage right
 * away.
 */
package app.handlers;

import app.core.AppContext;
import app.codec.IntCodec;

public class LocationReportingPrivacy {
    private LocationReportingPrivacy() {
    }

    /**
     * Returns defaultValue when the key is absent or the stored bytes are not exactly four long;
     * for example, a three-byte value yields defaultValue rather than a partial decode.
     */
    private static int readIntSetting(String key, int defaultValue) {
        byte[] data = AppContext.getInstance().getStorage().get(key);
        // values are stored as four-byte integers
        if (data == null || data.length != 4) {
            return defaultValue;
        }
        return IntCodec.fromBytes(data);
    }

    private static void writeSetting(int value) {
        writeIntSetting("LOCATION_REPORTER_PRIVACY_SETTING", value);
    }

    public static boolean isSettingOff() {
        return getSetting() == 0;
    }

    /**
     * save() follows each put so the value is persisted at once and is not only held in memory.
     */
    private static void writeIntSetting(String key, int value) {
        AppContext.getInstance().getStorage().put(key, IntCodec.toBytes(value));
        AppContext.getInstance().getStorage().save();
    }

    public static boolean isSettingOn() {
        return getSetting() == 1;
    }

    public static boolean isSettingSecond() {
        return getSetting() == 2;
    }

    public static int getSetting() {
        return readIntSetting("LOCATION_REPORTER_PRIVACY_SETTING", 0);
    }

    public static void setOff() {
        writeSetting(0);
    }

    public static void setOn() {
        writeSetting(1);
    }

    public static void setSecond() {
        writeSetting(2);
    }
}
