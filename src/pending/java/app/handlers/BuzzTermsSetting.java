/*
 * Singleton AccountSetting that records terms acceptance under BUZZ_TERMS_ACCEPTED_SETTING.
 * getInstance creates the instance on first call, and areTermsAccepted reads the stored flag
 * through that instance. parseResponse extracts the acceptance bit that createHandler passes to a
 * BuzzSyncHandler.
 */
package app.handlers;

import callbacks.MapCallbacks;
import app.tags.ProtoMessage;
import app.strings.ConfigProvider;
import app.strings.ResourceStrings;
import app.ui.MainView;

public class BuzzTermsSetting extends AccountSetting {
    private static BuzzTermsSetting instance;

    protected BuzzTermsSetting(MapCallbacks session, MainView api, ConfigProvider owner) {
        super(session, api, owner);
    }

    public static synchronized BuzzTermsSetting getInstance(
            MapCallbacks session, MainView api, ConfigProvider owner) {
        BuzzTermsSetting buzzTermsSetting;
        synchronized (BuzzTermsSetting.class) {
            // Once instance exists, the arguments of later calls are ignored.
            if (instance == null) {
                instance = new BuzzTermsSetting(session, api, owner);
            }
            buzzTermsSetting = instance;
        }
        return buzzTermsSetting;
    }

    public static BuzzTermsSetting getCurrent() {
        return instance;
    }

    public static boolean areTermsAccepted() {
        // Returns false when no instance has been created yet, even if the flag is stored.
        if (instance == null || !instance.isFlagEnabled("BUZZ_TERMS_ACCEPTED_SETTING")) {
            return false;
        }
        return true;
    }

    @Override
    protected SyncHandler createHandler(
            MainView api, MapCallbacks session, AccountSetting owner, boolean result) {
        return new BuzzSyncHandler(api, session, owner, result);
    }

    @Override
    protected boolean parseResponse(ProtoMessage response) {
        boolean accepted;
        // Acceptance requires nested message 4 with field 1 present and true; any missing part
        // yields false.
        if (!response.has(4)) {
            accepted = false;
        } else {
            ProtoMessage account = response.getMessage(4);
            accepted = account.has(1) && account.getBool(1);
        }
        return accepted;
    }

    @Override
    protected String getSettingKey() {
        return "BUZZ_TERMS_ACCEPTED_SETTING";
    }

    @Override
    public void registerListeners() {
        // Shows the terms with resource strings 93 and 94 and passes this setting as the handling
        // object.
        this.api
                .showTerms(
                        ResourceStrings.getString(93),
                        ResourceStrings.getString(94),
                        this);
    }
}
