/*
 * Builds a fixed set of menu items once, at class initialization, each from a title plus two ints
 * and, for most, two further arguments that are each an Integer or null. The static block reads
 * StringTable and AppContext, so both must be usable before any member of this class is first
 * touched. registerAll later only calls setTitle on the existing items; every other argument,
 * including those chosen by touch-UI mode, stays as first built. logEvent and logMode share one
 * helper that skips items without a tag.
 */
package app.ui4;

import app.core.AppContext;
import logging.Logger;
import app.input.MenuItem2;
import app.model.StringTable;
import html.TextUtil;

/* Runtime list of settings */
public class SettingsKeys {
    /**
     * Each final field is assigned exactly once in the static block, as Java requires; adding a
     * final field without an assignment there will not compile.
     */
    public static final MenuItem2 setting01;
    public static final MenuItem2 setting02;
    public static final MenuItem2 setting03;
    public static final MenuItem2 setting04;
    public static final MenuItem2 setting05;
    public static final MenuItem2 setting06;
    public static final MenuItem2 setting07;
    public static final MenuItem2 setting08;
    public static final MenuItem2 setting09;
    public static final MenuItem2 setting10;
    public static final MenuItem2 setting11;
    public static final MenuItem2 setting12;
    public static final MenuItem2 setting13;
    public static final MenuItem2 setting14;
    public static final MenuItem2 setting15;
    public static final MenuItem2 setting16;
    public static final MenuItem2 setting17;
    public static final MenuItem2 setting18;
    /**
     * setting20 is declared before setting19, which has no effect: the values are assigned in the
     * static block, where setting19 is built first.
     */
    public static final MenuItem2 setting20;
    public static final MenuItem2 setting19;
    public static final MenuItem2 setting21;
    public static final MenuItem2 setting22;
    public static final MenuItem2 setting23;
    public static final MenuItem2 setting24;
    public static final MenuItem2 setting25;
    public static final MenuItem2 setting26;
    public static final MenuItem2 setting27;
    public static final MenuItem2 setting28;
    public static final MenuItem2 setting29;
    /**
     * setting30 is the only field that is not final, so other code can replace the item;
     * registerAll then retitles whatever object the field holds at that moment.
     */
    public static MenuItem2 setting30;
    public static final MenuItem2 setting31;
    public static final MenuItem2 setting32;
    public static final MenuItem2 setting33;
    public static final MenuItem2 setting34;
    public static final MenuItem2 setting35;
    public static final MenuItem2 setting36;
    public static final MenuItem2 setting37;
    public static final MenuItem2 setting38;
    public static final MenuItem2 setting39;
    public static final MenuItem2 setting40;
    public static final MenuItem2 setting41;
    /**
     * setting42, 43, 46, 47, 48, 50 and 51 have package access, so only code in app.ui4 can reach
     * them, unlike the public items.
     */
    static final MenuItem2 setting42;
    static final MenuItem2 setting43;
    public static final MenuItem2 setting44;
    public static final MenuItem2 setting45;
    static final MenuItem2 setting46;
    static final MenuItem2 setting47;
    static final MenuItem2 setting48;
    public static final MenuItem2 setting49;
    static final MenuItem2 setting50;
    static final MenuItem2 setting51;
    public static final MenuItem2 setting52;
    public static final MenuItem2 setting53;
    public static final MenuItem2 setting54;
    public static final MenuItem2 setting55;
    public static final MenuItem2 setting56;
    public static final MenuItem2 setting57;
    public static final MenuItem2 setting58;

    static {
        // Items built with create carry only a title and two ints; items built with createWithData
        // add two more arguments.
        setting01 = MenuItem2.create(StringTable.getString(98),
                        3, 10);
        setting02 = MenuItem2.create(StringTable.getString(122),
                        3, 10);
        setting03 = MenuItem2.create(StringTable.getString(691),
                        4, 5);
        setting04 = MenuItem2.create(StringTable.getString(875),
                        8, 5);
        setting05 = MenuItem2.create(StringTable.getString(928),
                        4, 5);
        // The touch-UI check is made once, when the class initializes: 2 is passed on touch UIs
        // and 4 otherwise, and a later change of mode does not rebuild the item.
        setting06 = MenuItem2.create(StringTable.getString(535),
                        AppContext.getInstance().isTouchUi() ? 2
                                        : 4, 10);
        setting07 = MenuItem2.create(StringTable.getString(64),
                        2, 15);
        setting08 = MenuItem2.create(StringTable.getString(574),
                        2, 15);
        setting09 = MenuItem2.create(StringTable.getString(582),
                        4, 5);
        setting10 = MenuItem2.create(StringTable.getString(2),
                        4, 5);
        setting11 = MenuItem2.create(StringTable.getString(135),
                        7, 7);
        setting12 = MenuItem2.create(StringTable.getString(403),
                        4, 5);
        setting13 = MenuItem2.create(StringTable.getString(170),
                        8, 7);
        // From here most items use createWithData, and either extra argument may be an Integer or
        // null; setting14 passes 1 and null, while setting18 passes null and 301.
        setting14 = MenuItem2.createWithData(StringTable.getString(375),
                        8, 5, new Integer(1),
                        null
        );
        setting15 = MenuItem2.createWithData(StringTable.getString(796),
                        8,
                        7,
                        new Integer(2),
                        new Integer(228)
        );
        setting16 = MenuItem2.createWithData(StringTable.getString(687),
                        8,
                        1,
                        new Integer(3),
                        new Integer(1)
        );
        setting17 = MenuItem2.createWithData(StringTable.getString(686),
                        8,
                        1,
                        new Integer(4),
                        null
        );
        // setting18 through setting21, setting23 and setting26 all pass the ints 8 and 1, null as
        // the first data argument, and a distinct Integer as the second.
        setting18 = MenuItem2.createWithData(StringTable.getString(355),
                        8,
                        1,
                        null, new Integer(301)
        );
        // setting19 and setting26 both take title string 624, so they show the same text while
        // differing in their last argument, 401 versus 504.
        setting19 = MenuItem2.createWithData(StringTable.getString(624),
                        8,
                        1,
                        null, new Integer(401)
        );
        setting20 = MenuItem2.createWithData(StringTable.getString(333),
                        8,
                        1,
                        null, new Integer(320)
        );
        setting21 = MenuItem2.createWithData(StringTable.getString(39),
                        8,
                        1,
                        null, new Integer(318)
        );
        setting22 = MenuItem2.create(StringTable.getString(240),
                        4, 5);
        setting23 = MenuItem2.createWithData(StringTable.getString(38),
                        8,
                        1,
                        null, new Integer(319)
        );
        setting24 = MenuItem2.createWithData(StringTable.getString(481),
                        8,
                        5,
                        new Integer(5),
                        new Integer(1003)
        );
        setting25 = MenuItem2.createWithData(StringTable.getString(480),
                        8,
                        5,
                        new Integer(6),
                        new Integer(1001)
        );
        setting26 = MenuItem2.createWithData(StringTable.getString(624),
                        8,
                        1,
                        null, new Integer(504)
        );

        setting27 = MenuItem2.createWithData(StringTable.getString(748),
                        8, 7,
                        null, new Integer(1402));
        // As with setting06, the second argument depends on the touch-UI check made once at
        // initialization: 8 on touch UIs and 2 otherwise.
        setting28 = MenuItem2.createWithData(StringTable.getString(674),
                        AppContext.getInstance().isTouchUi() ? 8
                                        : 2,
                        3, new Integer(1), null);

        setting29 = MenuItem2.createWithData(StringTable.getString(147),
                        8, 5, new Integer(2),
                        null
        );

        // The title formats string 209 with either an empty string when AppContext.hideKeyHints is
        // set, or the text of the 'L' glyph; registerAll repeats this same expression.
        setting30 = MenuItem2.createWithData(TextUtil.format(StringTable
                        .getString(209), AppContext.hideKeyHints ? ""
                        : UiHelper.glyphToString('L')),
                        8,
                        7,
                        new Integer(17), null
        );
        setting31 = MenuItem2.createWithData(StringTable.getString(250),
                        8, 8,
                        new Integer(25), null);
        setting32 = MenuItem2.createWithData(StringTable.getString(249),
                        8, 8, new Integer(47), null
        );
        setting33 = MenuItem2.createWithData(StringTable.getString(719),
                        8,
                        9,
                        new Integer(28),
                        null
        );
        setting34 = MenuItem2.createWithData(StringTable.getString(450),
                        8,
                        9,
                        new Integer(29),
                        null
        );
        setting35 = MenuItem2.createWithData(StringTable.getString(666),
                        8, 10,
                        new Integer(3), null
        );
        setting36 = MenuItem2.createWithData(StringTable.getString(528),
                        8,
                        10,
                        new Integer(27),
                        null
        );
        setting37 = MenuItem2.createWithData(StringTable.getString(478),
                        8,
                        6,
                        new Integer(46),
                        null
        );
        setting38 = MenuItem2.createWithData(StringTable.getString(120),
                        8,
                        15,
                        new Integer(5),
                        new Integer(1004)
        );
        // setting39 and setting40 take identical ints and data, 20 and 14, and differ only in
        // title string.
        setting39 = MenuItem2.createWithData(StringTable.getString(192),
                        8,
                        20,
                        new Integer(14), null
        );
        setting40 = MenuItem2.createWithData(StringTable.getString(742),
                        8,
                        20,
                        new Integer(14), null
        );

        setting41 = MenuItem2.createWithData(StringTable.getString(467),
                        8, 22,
                        new Integer(58), null);
        setting42 = MenuItem2.createWithData(StringTable.getString(930),
                        8, 25,
                        new Integer(20),
                        null
        );
        setting43 = MenuItem2.createWithData(StringTable.getString(587),
                        8, 30,
                        new Integer(21),
                        null
        );

        setting44 = MenuItem2.createWithData(StringTable.getString(458),
                        8, 33,
                        new Integer(45), null);
        setting45 = MenuItem2.createWithData(StringTable.getString(424),
                        5, 35,
                        new Integer(19), null);

        // setting46 and setting47 take literal English titles instead of string-table ids, so a
        // language refresh leaves this text as it is.
        setting46 = MenuItem2.create("Debug",
                        8, 45);
        setting47 = MenuItem2.create("Toggle widget library",
                        8, 46);
        setting48 = MenuItem2.create(StringTable.getString(534),
                        8, 47);
        setting49 = MenuItem2.createWithData(StringTable.getString(723),
                        8,
                        48,
                        new Integer(23),
                        null
        );
        setting50 = MenuItem2.createWithData(StringTable.getString(726),
                        8,
                        49,
                        new Integer(24),
                        null
        );
        setting51 = MenuItem2.createWithData(StringTable.getString(187),
                        7, 50,
                        new Integer(22),
                        null
        );

        // setting52 to setting56 pass null first and the Integers 201, 203, 204, 208 and 209
        // second, with their second ints running 51 to 55.
        setting52 = MenuItem2.createWithData(StringTable.getString(11),
                        8,
                        51,
                        null,
                        new Integer(201));
        setting53 = MenuItem2.createWithData(StringTable.getString(395),
                        8, 52,
                        null,
                        new Integer(203));
        setting54 = MenuItem2.createWithData(StringTable.getString(874),
                        8,
                        53,
                        null, new Integer(204));
        setting55 = MenuItem2.createWithData(StringTable.getString(721),
                        8,
                        54,
                        null, new Integer(208));
        setting56 = MenuItem2.createWithData(StringTable.getString(452),
                        8,
                        55,
                        null,
                        new Integer(209));
        setting57 = MenuItem2.createWithData(StringTable.getString(492),
                        8,
                        56,
                        new Integer(51), null);
        // From setting39 onward the second int never decreases from one item to the next, ending
        // at 57 here, the highest value in the block.
        setting58 = MenuItem2.createWithData(StringTable.getString(1),
                        8,
                        57,
                        new Integer(53), null);
    }

    /**
     * Re-reads every title from StringTable using the ids from the static block. Entries may
     * appear in any order, since each call is independent. setting46 and 47 are not included.
     */
    public static void registerAll() {
        // Each call must use the same string id as the matching static-block entry; an item
        // missing here keeps the text loaded at class initialization.
        setting01.setTitle(StringTable.getString(98));
        setting02.setTitle(StringTable.getString(122));
        setting03.setTitle(StringTable.getString(691));
        setting04.setTitle(StringTable.getString(875));
        setting05.setTitle(StringTable.getString(928));
        setting06.setTitle(StringTable.getString(535));
        setting07.setTitle(StringTable.getString(64));
        setting08.setTitle(StringTable.getString(574));
        setting09.setTitle(StringTable.getString(582));
        setting10.setTitle(StringTable.getString(2));
        setting11.setTitle(StringTable.getString(135));
        setting12.setTitle(StringTable.getString(403));
        setting13.setTitle(StringTable.getString(170));

        setting14.setTitle(StringTable.getString(375));
        setting15.setTitle(StringTable.getString(796));
        setting16.setTitle(StringTable.getString(687));
        setting17.setTitle(StringTable.getString(686));
        setting18.setTitle(StringTable.getString(355));
        setting20.setTitle(StringTable.getString(333));
        setting19.setTitle(StringTable.getString(624));
        setting21.setTitle(StringTable.getString(39));
        setting22.setTitle(StringTable.getString(240));
        setting23.setTitle(StringTable.getString(38));
        setting24.setTitle(StringTable.getString(481));
        setting25.setTitle(StringTable.getString(480));
        // As in the static block, setting19 and setting26 are both retitled from string 624.
        setting26.setTitle(StringTable.getString(624));

        setting27.setTitle(StringTable.getString(748));
        setting28.setTitle(StringTable.getString(674));
        setting29.setTitle(StringTable.getString(147));
        // hideKeyHints is read again at call time, so changing that flag and then calling
        // registerAll changes setting30's title.
        setting30.setTitle(TextUtil.format(StringTable.getString(209),
                        AppContext.hideKeyHints ? ""
                                        : UiHelper.glyphToString('L')));
        setting31.setTitle(StringTable.getString(250));
        setting32.setTitle(StringTable.getString(249));
        setting33.setTitle(StringTable.getString(719));
        setting34.setTitle(StringTable.getString(450));
        setting35.setTitle(StringTable.getString(666));
        setting36.setTitle(StringTable.getString(528));
        setting37.setTitle(StringTable.getString(478));
        setting38.setTitle(StringTable.getString(120));
        setting39.setTitle(StringTable.getString(192));
        setting40.setTitle(StringTable.getString(742));
        setting42.setTitle(StringTable.getString(930));
        setting43.setTitle(StringTable.getString(587));
        setting44.setTitle(StringTable.getString(458));
        setting45.setTitle(StringTable.getString(424));
        setting41.setTitle(StringTable.getString(467));
        // setting48 has a string-table title and so is retitled here, unlike the two
        // literal-titled items built just before it.
        setting48.setTitle(StringTable.getString(534));
        setting49.setTitle(StringTable.getString(723));
        setting50.setTitle(StringTable.getString(726));
        setting51.setTitle(StringTable.getString(187));
        setting52.setTitle(StringTable.getString(11));
        setting53.setTitle(StringTable.getString(395));
        setting54.setTitle(StringTable.getString(874));
        setting55.setTitle(StringTable.getString(721));
        setting56.setTitle(StringTable.getString(452));
        setting57.setTitle(StringTable.getString(492));
        setting58.setTitle(StringTable.getString(1));
    }

    /**
     * Logs an item under the "s" prefix; a null item, or one whose tag is null, logs nothing.
     */
    public static void logEvent(MenuItem2 option) {
        logWithPrefix(option, "s");
    }

    /**
     * Shared by logEvent and logMode: it returns without logging when the item is null or its tag
     * is null.
     */
    private static void logWithPrefix(MenuItem2 option, String prefix) {
        if (option != null) {
            Object value = option.getTag();
            if (value != null) {
                // Passes the short 16, the prefix, and a payload formatted from the fixed pair
                // "a=s" and "i=" plus the tag's string form; an Integer tag of 17 gives "i=17".
                Logger.log((short) 16, prefix,
                                Logger.format(new String[]{"a=s",
                                                "i=" + value}));
            }
        }
    }

    /**
     * Same path as logEvent but with the "m" prefix; the payload still carries the fixed "a=s"
     * pair.
     */
    public static void logMode(MenuItem2 option) {
        logWithPrefix(option, "m");
    }
}
