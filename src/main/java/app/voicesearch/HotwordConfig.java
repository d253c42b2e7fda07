/*
 * Keeps the string from field 1 of a hotword message, or null when that field is absent;
 * createHotwordMessage builds an empty message of the matching type.
 */
package app.voicesearch;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;

public final class HotwordConfig {
    private final String hotword;

    protected HotwordConfig(ProtoMessage message) {
        if (message.has(1)) {
            hotword = message.getString(1);
        } else {
            hotword = null;
        }
    }

    public static ProtoMessage createHotwordMessage() {
        return new ProtoMessage(DescriptorRegistry.configTextDescriptor);
    }
}
