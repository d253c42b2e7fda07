/*
 * Terms-acceptance setting built on AbstractLocationSetting. It keeps one shared instance whose
 * state is stored under BUZZ_TERMS_ACCEPTED_SETTING, and it judges a reply accepted by a nested
 * boolean, then hands that verdict to a HistoryStarter.
 */
package app.locationhistory;

import app.model.StringTable;
import callbacks.MapCallbacks;
import app.tags.ProtoMessage;
import app.ui3.MainController;

public class BuzzTermsSetting extends AbstractLocationSetting {
    private static BuzzTermsSetting instance = null;
    
    protected BuzzTermsSetting(MapCallbacks store, MainController handler,
            app.model.MainController ctx) {
        super(store, handler, ctx);
    }

    /**
     * The first call creates the instance; later calls return it and ignore their arguments.
     */
    public static synchronized BuzzTermsSetting create(MapCallbacks store, 
            MainController handler, app.model.MainController ctx) {
        if (instance == null) {
            instance = new BuzzTermsSetting(store, handler, ctx);
        }

        return instance;
    }
    
    /**
     * Null until create has been called.
     */
    public static BuzzTermsSetting getInstance() {
        return instance;
    }

    public static boolean isTermsAccepted() {
        // False when there is no instance; otherwise the stored flag must be 1 and StateManager
        // must be available.
        return instance != null && instance.isEnabled("BUZZ_TERMS_ACCEPTED_SETTING");
    }

    @Override
    public void promptSignIn() {
        this.handler.openState(StringTable.getString(92),
                StringTable.getString(93), this);
    }

    @Override
    protected SettingReplyTask createReplyTask(MainController handler,
            MapCallbacks store, AbstractLocationSetting dep, boolean flag) {
        return new HistoryStarter(handler, store, dep, flag);
    }

    @Override
    protected boolean isAccepted(ProtoMessage msg) {
        boolean accepted;
        // Accepted only when field 4 is present and its own field 1 is present and true; any
        // missing field means not accepted.
        if (!msg.has(4)) {
            accepted = false;
        } else {
            ProtoMessage terms = msg.getMessage(4);
            accepted = terms.has(1) && terms.getBool(1);
        }
        return accepted;
    }

    @Override
    protected String getSettingKey() {
        return "BUZZ_TERMS_ACCEPTED_SETTING";
    }
}
