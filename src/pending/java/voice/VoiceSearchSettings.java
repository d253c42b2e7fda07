/*
 * Reports whether voice search is enabled from a SettingsStore that holds byte values. A missing
 * value is replaced by a computed default and written back at once, so the first read fixes it.
 * The enabled flag defaults to whether a speech locale matches the app language, and the side-key
 * flag defaults to false.
 */
package voice;

import app.core.AppContext;
import speech.SpeechLocale;
import speech.SpeechLocaleList;
import storage.SettingsStore;

public class VoiceSearchSettings implements VoiceSettings {
    private static final Object defaultLanguage = "en";
    private SettingsStore prefs;

    public VoiceSearchSettings(SettingsStore prefs) {
        this.prefs = prefs;
    }

    private boolean isLocaleAvailable(String language) {
        return this.findLocale(language) != null;
    }

    private SpeechLocale findLocale(String language) {
        // The plain default language is listed under its US locale name
        if (language.equals(defaultLanguage)) {
            language = language + "_US";
        }

        SpeechLocale[] locales = SpeechLocaleList.getInstance().getLocales();

        for (int i = 0; i < locales.length; ++i) {
            // Names must match exactly and case-sensitively: "de" must be listed as "de", while
            // "en" is checked as "en_US".
            if (locales[i].getName().equals(language)) {
                return locales[i];
            }
        }

        return null;
    }

    private boolean readFlag(String key) {
        // The stored bytes are turned into the flag by SettingValues.access$400.
        return SettingValues.access$400(this.loadCachedValue(key));
    }

    // Falls back to the computed default and stores it when nothing is saved yet
    private byte[] loadCachedValue(String key) {
        byte[] value = this.prefs.getBytes(key);
        if (value == null) {
            byte[] defaultValue = this.computeDefaultValue(key);
            // Because the default is stored, a later change in the locale list does not alter a
            // flag that is already saved.
            this.prefs.putBytes(key, defaultValue);
            value = defaultValue;
        }

        return value;
    }

    private byte[] computeDefaultValue(String key) {
        if (key.equals("VOICE_SEARCH_ENABLED")) {
            return SettingValues.access$600(this.isLocaleAvailable(AppContext.getLanguage()));
        } else {
            if (key.equals("VOICE_SEARCH_SIDE_KEY")) {
                return SettingValues.access$600(false);
            }

            // Keys other than the two handled ones get null as their default.
            return null;
        }
    }

    @Override
    public boolean isVoiceSearchEnabled() {
        return this.readFlag("VOICE_SEARCH_ENABLED");
    }
}
