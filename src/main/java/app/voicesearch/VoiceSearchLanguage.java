/*
 * Immutable language entry read from a locale message: the code comes from field 1, the display
 * name from field 2, and a threshold from field 3, which is stored as an integer in millionths.
 * defaultMessage builds the entry used when no language list is supplied.
 */
package app.voicesearch;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;

public final class VoiceSearchLanguage {
    private final String languageCode;

    private final String displayName;

    private final double threshold;

    public VoiceSearchLanguage(ProtoMessage message) {
        displayName = message.getString(2);
        languageCode = message.getString(1);
        // Example: 500000 in field 3 becomes a threshold of 0.5.
        threshold = (double) message.getInt(3) / 1000000.0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[VoiceSearchLanguage|Language code:");
        builder.append(languageCode);
        builder.append(",Display String:");
        builder.append(displayName);
        builder.append(" Threshold:");
        builder.append(threshold);
        builder.append(']');
        return builder.toString();
    }

    public static ProtoMessage defaultMessage() {
        ProtoMessage t = new ProtoMessage(DescriptorRegistry.localeDescriptor);

        t.setString(2, "American English");
        t.setString(1, "en_US");
        t.setInt(3, 500000);
        return t;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
