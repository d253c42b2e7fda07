/*
 * Holds the application's menu entries as static MenuItem2 objects, each built from a resolved
 * resource label and two int arguments, and for the createWithData entries also a fourth and fifth
 * argument. Field initializers run in textual order during class initialization, so the first
 * access to any entry creates all of them and calls AppContext as well as ResourceStrings. initAll
 * later pushes freshly resolved labels into those same objects through register. reportSelect and
 * reportMove both go through sendReport, which logs an entry's tag only when it has one.
 */
package app.mapview;

import app.core.AppContext;
import app.input.MenuItem2;
import logging.Logger;
import app.strings.ResourceStrings;
import html.TextUtil;

/**
 * Entries are built when the class initialises, so ResourceStrings must be loaded before MenuItems
 * is first touched. Each label is resolved once here and again only through initAll.
 */
public class MenuItems {

    /**
     * Entries made with create pass only a label and two ints; the createWithData entries further
     * down add a fourth and fifth argument, either of which may be null.
     */
    public static final MenuItem2 menuEntry01 = MenuItem2.create(ResourceStrings.getString(100), 3, 10);
    public static final MenuItem2 menuEntry02 = MenuItem2.create(ResourceStrings.getString(124), 3, 10);
    public static final MenuItem2 menuEntry03 = MenuItem2.create(ResourceStrings.getString(693), 4, 5);
    public static final MenuItem2 menuEntry04 = MenuItem2.create(ResourceStrings.getString(878), 8, 5);
    public static final MenuItem2 menuEntry05 = MenuItem2.create(ResourceStrings.getString(931), 4, 5);
    /**
     * The second argument depends on touch support and is fixed at class load.
     */
    public static final MenuItem2 menuEntry06 = MenuItem2.create(ResourceStrings.getString(537), AppContext.getInstance().isTouchUi() ? 2 : 4, 10);
    /**
     * menuEntry07 and menuEntry08 share the same second and third arguments, 2 and 15, and differ
     * only in their label.
     */
    public static final MenuItem2 menuEntry07 = MenuItem2.create(ResourceStrings.getString(64), 2, 15);
    public static final MenuItem2 menuEntry08 = MenuItem2.create(ResourceStrings.getString(576), 2, 15);
    public static final MenuItem2 menuEntry09 = MenuItem2.create(ResourceStrings.getString(584), 4, 5);
    public static final MenuItem2 menuEntry10 = MenuItem2.create(ResourceStrings.getString(2), 4, 5);
    public static final MenuItem2 menuEntry11 = MenuItem2.create(ResourceStrings.getString(137), 7, 7);
    public static final MenuItem2 menuEntry12 = MenuItem2.create(ResourceStrings.getString(405), 4, 5);
    public static final MenuItem2 menuEntry13 = MenuItem2.create(ResourceStrings.getString(172), 8, 7);
    /**
     * Here the fourth argument is an Integer and the fifth is null; from menuEntry18 through
     * menuEntry21 the pattern flips to a null fourth argument and an Integer fifth.
     */
    public static final MenuItem2 menuEntry14 = MenuItem2.createWithData(ResourceStrings.getString(377), 8, 5, new Integer(1), null);
    public static final MenuItem2 menuEntry15 = MenuItem2.createWithData(ResourceStrings.getString(799), 8, 7, new Integer(2), new Integer(228));
    public static final MenuItem2 menuEntry16 = MenuItem2.createWithData(ResourceStrings.getString(689), 8, 1, new Integer(3), new Integer(1));
    public static final MenuItem2 menuEntry17 = MenuItem2.createWithData(ResourceStrings.getString(688), 8, 1, new Integer(4), null);
    public static final MenuItem2 menuEntry18 = MenuItem2.createWithData(ResourceStrings.getString(357), 8, 1, null, new Integer(301));
    /**
     * Uses the same string id as menuEntry26; the two entries differ only in their last argument.
     */
    public static final MenuItem2 menuEntry19 = MenuItem2.createWithData(ResourceStrings.getString(626), 8, 1, null, new Integer(401));
    public static final MenuItem2 menuEntry20 = MenuItem2.createWithData(ResourceStrings.getString(335), 8, 1, null, new Integer(320));
    public static final MenuItem2 menuEntry21 = MenuItem2.createWithData(ResourceStrings.getString(39), 8, 1, null, new Integer(318));
    /**
     * menuEntry22 sits among the createWithData entries but uses plain create, like menuEntry01 to
     * menuEntry13.
     */
    public static final MenuItem2 menuEntry22 = MenuItem2.create(ResourceStrings.getString(242), 4, 5);
    public static final MenuItem2 menuEntry23 = MenuItem2.createWithData(ResourceStrings.getString(38), 8, 1, null, new Integer(319));
    /**
     * menuEntry24 and menuEntry25 carry both data arguments as Integers, as menuEntry15 and
     * menuEntry16 do.
     */
    public static final MenuItem2 menuEntry24 = MenuItem2.createWithData(ResourceStrings.getString(483), 8, 5, new Integer(5), new Integer(1003));
    public static final MenuItem2 menuEntry25 = MenuItem2.createWithData(ResourceStrings.getString(482), 8, 5, new Integer(6), new Integer(1001));
    public static final MenuItem2 menuEntry26 = MenuItem2.createWithData(ResourceStrings.getString(626), 8, 1, null, new Integer(504));
    public static final MenuItem2 menuEntry27 = MenuItem2.createWithData(ResourceStrings.getString(751), 8, 7, null, new Integer(1402));
    /**
     * Like menuEntry06, the second argument depends on touch support at class load.
     */
    public static final MenuItem2 menuEntry28 = MenuItem2.createWithData(ResourceStrings.getString(676), AppContext.getInstance().isTouchUi() ? 8 : 2, 3, new Integer(1), null);
    public static final MenuItem2 menuEntry29 = MenuItem2.createWithData(ResourceStrings.getString(149), 8, 5, new Integer(2), null);
    /**
     * Unlike the other entries, this field is not final. Debug builds leave the symbol out of the
     * formatted label.
     */
    public static MenuItem2 menuEntry30 = MenuItem2.create(TextUtil.format(ResourceStrings.getString(211), AppContext.debug ? "" : Display.symbol('L')), 8, 7, new Integer(17), null);
    /**
     * From here to menuEntry37 every entry passes an Integer fourth argument and a null fifth
     * argument.
     */
    public static final MenuItem2 menuEntry31 = MenuItem2.createWithData(ResourceStrings.getString(252), 8, 8, new Integer(25), null);
    public static final MenuItem2 menuEntry32 = MenuItem2.createWithData(ResourceStrings.getString(251), 8, 8, new Integer(47), null);
    public static final MenuItem2 menuEntry33 = MenuItem2.createWithData(ResourceStrings.getString(721), 8, 9, new Integer(28), null);
    public static final MenuItem2 menuEntry34 = MenuItem2.createWithData(ResourceStrings.getString(452), 8, 9, new Integer(29), null);
    public static final MenuItem2 menuEntry35 = MenuItem2.createWithData(ResourceStrings.getString(668), 8, 10, new Integer(3), null);
    public static final MenuItem2 menuEntry36 = MenuItem2.createWithData(ResourceStrings.getString(530), 8, 10, new Integer(27), null);
    public static final MenuItem2 menuEntry37 = MenuItem2.createWithData(ResourceStrings.getString(480), 8, 6, new Integer(46), null);
    /**
     * menuEntry38 is the only entry from menuEntry31 to menuEntry45 whose fourth and fifth
     * arguments are both non-null.
     */
    public static final MenuItem2 menuEntry38 = MenuItem2.createWithData(ResourceStrings.getString(122), 8, 15, new Integer(5), new Integer(1004));
    /**
     * menuEntry39 and menuEntry40 share every argument except the label.
     */
    public static final MenuItem2 menuEntry39 = MenuItem2.createWithData(ResourceStrings.getString(194), 8, 20, new Integer(14), null);
    /**
     * Although its arguments match menuEntry39's, each new Integer(14) is a separate object, so
     * the two data values are equal but never the same instance.
     */
    public static final MenuItem2 menuEntry40 = MenuItem2.createWithData(ResourceStrings.getString(744), 8, 20, new Integer(14), null);
    public static final MenuItem2 menuEntry41 = MenuItem2.createWithData(ResourceStrings.getString(469), 8, 22, new Integer(58), null);
    /**
     * Without the public modifier, menuEntry42, menuEntry43 and the other package-private entries
     * can be reached only from classes in app.mapview.
     */
    static final MenuItem2 menuEntry42 = MenuItem2.createWithData(ResourceStrings.getString(933), 8, 25, new Integer(20), null);
    static final MenuItem2 menuEntry43 = MenuItem2.createWithData(ResourceStrings.getString(589), 8, 30, new Integer(21), null);
    public static final MenuItem2 menuEntry44 = MenuItem2.createWithData(ResourceStrings.getString(460), 8, 33, new Integer(45), null);
    public static final MenuItem2 menuEntry45 = MenuItem2.createWithData(ResourceStrings.getString(426), 5, 35, new Integer(19), null);
    /**
     * These two labels are plain literals rather than resource strings, so initAll does not
     * re-register them.
     */
    static final MenuItem2 debugEntry = MenuItem2.create("Debug", 8, 45);
    static final MenuItem2 toggleEntry = MenuItem2.create("Toggle widget library", 8, 46);
    /**
     * menuEntry48 follows the two literal-labelled entries but, unlike them, takes a resource
     * string and is re-registered in initAll.
     */
    static final MenuItem2 menuEntry48 = MenuItem2.create(ResourceStrings.getString(536), 8, 47);
    public static final MenuItem2 menuEntry49 = MenuItem2.createWithData(ResourceStrings.getString(725), 8, 48, new Integer(23), null);
    static final MenuItem2 menuEntry50 = MenuItem2.createWithData(ResourceStrings.getString(728), 8, 49, new Integer(24), null);
    static final MenuItem2 menuEntry51 = MenuItem2.createWithData(ResourceStrings.getString(189), 7, 50, new Integer(22), null);
    /**
     * From menuEntry52 to menuEntry56 the fourth argument is null and the fifth an Integer;
     * menuEntry57 and menuEntry58 return to an Integer fourth argument with a null fifth.
     */
    public static final MenuItem2 menuEntry52 = MenuItem2.createWithData(ResourceStrings.getString(11), 8, 51, null, new Integer(201));
    public static final MenuItem2 menuEntry53 = MenuItem2.createWithData(ResourceStrings.getString(397), 8, 52, null, new Integer(203));
    public static final MenuItem2 menuEntry54 = MenuItem2.createWithData(ResourceStrings.getString(877), 8, 53, null, new Integer(204));
    public static final MenuItem2 menuEntry55 = MenuItem2.createWithData(ResourceStrings.getString(723), 8, 54, null, new Integer(208));
    public static final MenuItem2 menuEntry56 = MenuItem2.createWithData(ResourceStrings.getString(454), 8, 55, null, new Integer(209));
    public static final MenuItem2 menuEntry57 = MenuItem2.createWithData(ResourceStrings.getString(494), 8, 56, new Integer(51), null);
    public static final MenuItem2 menuEntry58 = MenuItem2.createWithData(ResourceStrings.getString(1), 8, 57, new Integer(53), null);

    // Re-applies the localized labels, e.g. after a language change.
    public static void initAll() {
        // Each entry must be re-registered with the same string id used in its declaration, or it
        // keeps the old language's label.
        menuEntry01.register(ResourceStrings.getString(100));
        menuEntry02.register(ResourceStrings.getString(124));
        menuEntry03.register(ResourceStrings.getString(693));
        menuEntry04.register(ResourceStrings.getString(878));
        menuEntry05.register(ResourceStrings.getString(931));
        // Only the label is refreshed here; the touch-dependent second argument chosen at class
        // load stays as it was.
        menuEntry06.register(ResourceStrings.getString(537));
        menuEntry07.register(ResourceStrings.getString(64));
        menuEntry08.register(ResourceStrings.getString(576));
        menuEntry09.register(ResourceStrings.getString(584));
        menuEntry10.register(ResourceStrings.getString(2));
        menuEntry11.register(ResourceStrings.getString(137));
        menuEntry12.register(ResourceStrings.getString(405));
        menuEntry13.register(ResourceStrings.getString(172));
        menuEntry14.register(ResourceStrings.getString(377));
        menuEntry15.register(ResourceStrings.getString(799));
        menuEntry16.register(ResourceStrings.getString(689));
        menuEntry17.register(ResourceStrings.getString(688));
        menuEntry18.register(ResourceStrings.getString(357));
        // menuEntry20 is registered before menuEntry19, so these calls do not follow declaration
        // order; each one still passes the id from its own declaration.
        menuEntry20.register(ResourceStrings.getString(335));
        menuEntry19.register(ResourceStrings.getString(626));
        menuEntry21.register(ResourceStrings.getString(39));
        menuEntry22.register(ResourceStrings.getString(242));
        menuEntry23.register(ResourceStrings.getString(38));
        menuEntry24.register(ResourceStrings.getString(483));
        menuEntry25.register(ResourceStrings.getString(482));
        // This is the same id 626 used for menuEntry19, so after a language change both entries
        // again carry identical text.
        menuEntry26.register(ResourceStrings.getString(626));
        menuEntry27.register(ResourceStrings.getString(751));
        // As with menuEntry06, only the label changes; the second argument picked from isTouchUi
        // at class load is not recomputed.
        menuEntry28.register(ResourceStrings.getString(676));
        menuEntry29.register(ResourceStrings.getString(149));
        // The label is formatted the same way as in the declaration, so the debug-dependent symbol
        // is applied again.
        menuEntry30.register(TextUtil.format(ResourceStrings.getString(211), AppContext.debug ? "" : Display.symbol('L')));
        menuEntry31.register(ResourceStrings.getString(252));
        menuEntry32.register(ResourceStrings.getString(251));
        menuEntry33.register(ResourceStrings.getString(721));
        menuEntry34.register(ResourceStrings.getString(452));
        menuEntry35.register(ResourceStrings.getString(668));
        menuEntry36.register(ResourceStrings.getString(530));
        menuEntry37.register(ResourceStrings.getString(480));
        menuEntry38.register(ResourceStrings.getString(122));
        menuEntry39.register(ResourceStrings.getString(194));
        menuEntry40.register(ResourceStrings.getString(744));
        // menuEntry41 is registered after menuEntry45 rather than in declaration order, and the
        // package-private menuEntry42 and menuEntry43 are refreshed along with the public ones.
        menuEntry42.register(ResourceStrings.getString(933));
        menuEntry43.register(ResourceStrings.getString(589));
        menuEntry44.register(ResourceStrings.getString(460));
        menuEntry45.register(ResourceStrings.getString(426));
        menuEntry41.register(ResourceStrings.getString(469));
        menuEntry48.register(ResourceStrings.getString(536));
        menuEntry49.register(ResourceStrings.getString(725));
        menuEntry50.register(ResourceStrings.getString(728));
        menuEntry51.register(ResourceStrings.getString(189));
        menuEntry52.register(ResourceStrings.getString(11));
        menuEntry53.register(ResourceStrings.getString(397));
        menuEntry54.register(ResourceStrings.getString(877));
        menuEntry55.register(ResourceStrings.getString(723));
        menuEntry56.register(ResourceStrings.getString(454));
        menuEntry57.register(ResourceStrings.getString(494));
        // This is the last register call. A new entry added to the class needs a matching line in
        // initAll, or its label stays in the language that was active at class initialization.
        menuEntry58.register(ResourceStrings.getString(1));
    }

    /**
     * Logged with action "s".
     */
    public static void reportSelect(MenuItem2 item) {
        // Passes only the action string; the null checks and the logging itself happen in
        // sendReport.
        sendReport(item, "s");
    }

    /**
     * Nothing is logged for a null item or an item without a value. The payload always carries
     * "a=s" followed by "i=" and the item's value, under event code 16.
     */
    private static void sendReport(MenuItem2 item, String action) {
        if (item != null) {
            // The tag is read once and reused for both the null check and the payload text.
            Object value = item.getTag();
            if (value != null) {
                // The cast is required because Java does not narrow an int literal to short in a
                // method argument. String concatenation turns the tag into text through toString,
                // so an Integer tag of 17 gives the part i=17.
                Logger.log((short) 16, action, Logger.format(new String[]{
                        "a=s",
                        "i=" + value
                }));
            }
        }
    }

    /**
     * Logged with action "m"; the payload is built the same way as for selection.
     */
    public static void reportMove(MenuItem2 item) {
        // Differs from reportSelect only in the action string handed to sendReport, so a null item
        // or a missing tag also logs nothing here.
        sendReport(item, "m");
    }
}
