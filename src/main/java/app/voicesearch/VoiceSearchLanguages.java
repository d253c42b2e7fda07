/*
 * Array of languages built from the repeated field 1 of a locale list message. An empty list is
 * replaced by defaultMessage, which holds exactly one language, so the array always has at least
 * one entry.
 */
package app.voicesearch;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;

public final class VoiceSearchLanguages {
    private final VoiceSearchLanguage[] languages;

    public VoiceSearchLanguages(ProtoMessage message) {
        ProtoMessage languageMessage = message;
        int len = languageMessage.getCount(1);
        if (len == 0) {
            languageMessage = defaultMessage();
            len = languageMessage.getCount(1);
        }
        languages = new VoiceSearchLanguage[len];

        for (int i = 0; i < languages.length; i++) {
            ProtoMessage vsl = languageMessage.getMessageAt(1, i);
            languages[i] = new VoiceSearchLanguage(vsl);
        }
    }

    public static ProtoMessage defaultMessage() {
        ProtoMessage t = new ProtoMessage(DescriptorRegistry.localeListDescriptor);
        t.addMessage(1, VoiceSearchLanguage.defaultMessage());
        return t;
    }

    /**
     * Returns a fresh copy of the array, so callers cannot reorder or replace the held entries;
     * the language objects themselves are shared.
     */
    public VoiceSearchLanguage[] getLanguages() {
        VoiceSearchLanguage[] arr = new VoiceSearchLanguage[languages.length];
        for (int i = 0; i < languages.length; i++) {
            arr[i] = languages[i];
        }
        return arr;
    }
}
