/*
 * Holds eight boolean feature flags read from fields 1 to 8 of a protocol message. The constructor
 * takes the flags as given, and merge can only turn flags off: each flag becomes the AND of its
 * current value and the matching field of another message, so a flag that is false stays false.
 * The fields are volatile, so a merge made on one thread is seen by readers on other threads.
 */
package app.voicesearch;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;

public final class Capabilities {
    private volatile boolean fastPathEnabled;

    private volatile boolean gestureEnabled;

    private volatile boolean mediaEnabled;

    private volatile boolean keyboardEnabled;

    private volatile boolean dictationEnabled;

    private volatile boolean speakerEnabled;

    private volatile boolean offlineEnabled;

    private volatile boolean voiceInputEnabled;

    /**
     * Field numbers map in order: 1 voice input, 2 offline, 3 dictation, 4 keyboard, 5 speaker, 6
     * media, 7 gesture, 8 fast path.
     */
    protected Capabilities(ProtoMessage message) {
        voiceInputEnabled = message.getBool(1);

        offlineEnabled = message.getBool(2);

        dictationEnabled = message.getBool(3);

        keyboardEnabled = message.getBool(4);

        speakerEnabled = message.getBool(5);

        mediaEnabled = message.getBool(6);

        gestureEnabled = message.getBool(7);

        fastPathEnabled = message.getBool(8);
    }

    public static ProtoMessage createCapabilitiesMessage() {
        return new ProtoMessage(DescriptorRegistry.configFlagsDescriptor);
    }

    /**
     * Example: with voiceInputEnabled true, a field 1 of false makes it false, and a later merge
     * with field 1 true leaves it false.
     */
    public void merge(ProtoMessage parent) {
        voiceInputEnabled = (voiceInputEnabled && parent.getBool(1));

        offlineEnabled = (offlineEnabled && parent.getBool(2));

        dictationEnabled = (dictationEnabled && parent.getBool(3));

        keyboardEnabled = (keyboardEnabled && parent.getBool(4));

        speakerEnabled = (speakerEnabled && parent.getBool(5));

        mediaEnabled = (mediaEnabled && parent.getBool(6));

        gestureEnabled = (gestureEnabled && parent.getBool(7));

        fastPathEnabled = (fastPathEnabled && parent.getBool(8));
    }

    public boolean isVoiceInputEnabled() {
        return voiceInputEnabled;
    }

    public boolean isOfflineEnabled() {
        return offlineEnabled;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public boolean isMediaEnabled() {
        return mediaEnabled;
    }

    public boolean isGestureEnabled() {
        return gestureEnabled;
    }
}
