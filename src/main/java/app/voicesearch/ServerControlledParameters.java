/*
 * Keeps server-supplied voice search settings as static state: capabilities, hotword configuration
 * and languages, plus storedMessage, the list of raw entries they came from. initialize loads that
 * list from storage, or builds defaults when the file is missing or unreadable. It applies each
 * entry according to the key in its field 1, then posts a ServerParamsRequest so the server can
 * send newer entries. Entries that request accepts are applied through applyUpdate, swapped into
 * storedMessage with replaceEntry, and saved back under the same file name.
 */
package app.voicesearch;


import app.core.AppContext;
import app.net.EventBus;
import app.descriptors.DescriptorRegistry;
import app.model.NavSettings;
import app.tags.ProtoMessage;
import app.ui4.MenuCommandSet;

import java.io.IOException;

public final class ServerControlledParameters {
    private static volatile Capabilities capabilities;

    private static volatile HotwordConfig hotwordConfig;

    private static MenuCommandSet listener;

    private static volatile VoiceSearchLanguages languages;

    /**
     * Parsed list of parameter entries; it stays null until initialize runs, and
     * ServerParamsRequest both reads and rewrites it.
     */
    static volatile ProtoMessage storedMessage;

    private ServerControlledParameters() {
    }

    public static Capabilities getCapabilities() {
        return capabilities;
    }

    /**
     * Falls back to createDefaultMessage both when storage returns no data and when reading throws
     * IOException.
     */
    private static ProtoMessage loadMessage(String filename) {
        ProtoMessage message;
        try {
            byte[] data = AppContext.getInstance().getStorage().read(filename);
            if (data != null) {
                message = new ProtoMessage(DescriptorRegistry.configGroupDescriptor);
                message.parse(data);
            } else {
                message = createDefaultMessage();
            }
        } catch (IOException e) {
            message = createDefaultMessage();
        }
        return message;
    }

    public static void initialize(EventBus eventBus) {
        loadAndApply(eventBus, "ServerControlledParametersManager.data");
    }

    private static void loadAndApply(EventBus pm, String str) {
        // Loading happens once: later calls find storedMessage already set and do nothing, and
        // post no new request.
        if (storedMessage == null) {
            storedMessage = loadMessage(str);
            int count = storedMessage.getCount(1);
            for (int i = 0; i < count; i++) {
                ProtoMessage parameter = storedMessage.getMessageAt(1, i);
                applyUpdate(parameter);
            }
            if (pm != null) {
                pm.post(new ServerParamsRequest(str));
            }
        }
    }

    static {
        ServerControlledParameters.setListener((MenuCommandSet) null);
        // With the base feature, defaults exist before any load, so getCapabilities and
        // getLanguages return non-null. Otherwise they stay null until applyUpdate sets them.
        if (NavSettings.isBaseFeature()) {
            capabilities = new Capabilities(Capabilities.createCapabilitiesMessage());
            languages = new VoiceSearchLanguages(VoiceSearchLanguages.defaultMessage());
        }
    }

    public static void setListener(MenuCommandSet menuCommandSet) {
        listener = menuCommandSet;
    }

    /**
     * Returns false when serialising or writing throws IOException; the exception itself is
     * dropped.
     */
    protected static boolean saveToStorage(ProtoMessage message, String filename) {
        boolean result = false;
        try {
            byte[] data = message.toByteArray();
            AppContext.getInstance().getStorage().write(data, filename);
            result = true;
        } catch (IOException iOException) {
        }
        return result;
    }

    public static VoiceSearchLanguages getLanguages() {
        return languages;
    }

    /**
     * Builds one entry per key: key 2 with an empty capabilities message in field 4, key 4 with
     * the default language list in field 6 only when voice search is enabled, and key 3 with an
     * empty hotword message in field 5. These key and field pairs match the cases in applyUpdate.
     */
    static ProtoMessage createDefaultMessage() {
        ProtoMessage root = new ProtoMessage(DescriptorRegistry.configGroupDescriptor);

        ProtoMessage inner = new ProtoMessage(DescriptorRegistry.configDescriptor);

        inner.setInt(1, 2);
        inner.setMessage(4, Capabilities.createCapabilitiesMessage());
        root.addMessage(1, inner);
        if (NavSettings.getInstance().hasVoiceSearch()) {
            inner = new ProtoMessage(DescriptorRegistry.configDescriptor);
            inner.setInt(1, 4);
            inner.setMessage(6, VoiceSearchLanguages.defaultMessage());
            root.addMessage(1, inner);
        }
        inner = new ProtoMessage(DescriptorRegistry.configDescriptor);

        inner.setInt(1, 3);
        inner.setMessage(5, HotwordConfig.createHotwordMessage());
        root.addMessage(1, inner);

        return root;
    }

    /**
     * Dispatches on the key in field 1: key 2 reads field 4, key 3 reads field 5, and key 4 reads
     * field 6. Returns true only for a known key whose payload field is present. Capabilities are
     * created on the first update and AND-merged on later ones, which also invalidates the
     * listener. Hotword and language settings are replaced outright.
     */
    static boolean applyUpdate(ProtoMessage update) {
        ProtoMessage pm;
        int key = update.getInt(1);
        switch (key) {
            case 2:
                if (update.has(4)) {
                    pm = update.getMessage(4);
                    if (capabilities != null) {
                        capabilities.merge(pm);
                        notifyListener();
                    } else {
                        capabilities = new Capabilities(pm);
                    }
                    return true;
                }

                break;

            case 3:
                if (update.has(5)) {
                    pm = update.getMessage(5);

                    hotwordConfig = new HotwordConfig(pm);

                    return true;
                }

                break;

            case 4:
                if (update.has(6)) {
                    pm = update.getMessage(6);

                    languages = new VoiceSearchLanguages(pm);

                    return true;
                }

                break;
            default:
                return false;
        }
        return false;
    }

    // Replaces the stored entry with the same key, or appends it if there is none.
    static void replaceEntry(ProtoMessage entry) {
        int targetKey = entry.getInt(1);

        // Only the first entry with a matching key is removed, and the replacement is appended at
        // the end, so entry order can change.
        int count = storedMessage.getCount(1);
        for (int i = 0; i < count; i++) {
            ProtoMessage arrayEntry = storedMessage.getMessageAt(1, i);
            if (targetKey == arrayEntry.getInt(1)) {
                storedMessage.remove(1, i);
                break;
            }
        }
        storedMessage.addMessage(1, entry);
    }

    private static void notifyListener() {
        if (listener != null) {
            listener.invalidate();
        }
    }
}
