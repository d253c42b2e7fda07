/*
 * Fixed set of tag objects, numbered in declaration order by a shared static counter so that
 * ordinals run from 0 without gaps. While the class is initialized, the tags are built one by one;
 * each construction takes the counter's value as its ordinal and then increments it. COUNT is read
 * after the last tag, so it equals the number of tags, and an array of length COUNT has one cell
 * per tag. Because numbering follows textual order, inserting, removing or moving a declaration
 * shifts the ordinal of every tag after it.
 */
package app.ui4;

/**
 * An enum-like set of tags, each with its own ordinal.
 */
public class TypeTag {

    /**
     * Read and incremented by each construction. It must be initialized before the first tag,
     * since static initializers run in textual order, and it ends class initialization at 226.
     */
    private static int nextOrdinal = 0;
    /**
     * Ordinal 0: built first, while the counter is still 0.
     */
    public static final TypeTag POINT = new TypeTag();
    /**
     * Ordinal 1. Touching any tag initializes the class and builds all tags at once, so ordinals
     * never depend on which tag is used first.
     */
    public static final TypeTag LINE = new TypeTag();
    public static final TypeTag LINKIFIED = new TypeTag();
    public static final TypeTag INFO = new TypeTag();
    public static final TypeTag RED = new TypeTag();
    /**
     * Ordinal 5. A numeric suffix in a name does not affect numbering; only position counts.
     */
    public static final TypeTag INFO_2 = new TypeTag();
    /**
     * Ordinal 6. Tags are equal only when they are the same object, since TypeTag does not
     * override equals.
     */
    public static final TypeTag BASE = new TypeTag();
    public static final TypeTag INFO_3 = new TypeTag();
    public static final TypeTag GRAY_LARGE = new TypeTag();
    public static final TypeTag WHITE_LARGE = new TypeTag();
    public static final TypeTag WHITE_LARGE_LINK = new TypeTag();
    public static final TypeTag WHITE_LARGE_INFO_LINK = new TypeTag();
    /**
     * Ordinal 12, six places after BASE.
     */
    public static final TypeTag RED_2 = new TypeTag();
    public static final TypeTag INFO_4 = new TypeTag();
    public static final TypeTag HINT_GRAY = new TypeTag();
    public static final TypeTag HINT_WHITE = new TypeTag();
    public static final TypeTag HINT_GRAY_NO_PADDING = new TypeTag();
    public static final TypeTag HINT_GRAY_NARROW_PADDING = new TypeTag();
    /**
     * Ordinal 18.
     */
    public static final TypeTag GREEN = new TypeTag();
    public static final TypeTag INFO_LARGE = new TypeTag();
    public static final TypeTag MONOSPACE = new TypeTag();
    public static final TypeTag RED_BOLD = new TypeTag();
    public static final TypeTag BLUE_BOLD = new TypeTag();
    /**
     * Ordinal 23; BASE, BASE_2, BASE_3 and later variants are separate tags with unrelated
     * ordinals.
     */
    public static final TypeTag BASE_2 = new TypeTag();
    public static final TypeTag GRAY_LARGE_2 = new TypeTag();
    public static final TypeTag BASE_3 = new TypeTag();
    public static final TypeTag HOME_NEARBY = new TypeTag();
    /**
     * Ordinal 27, the first of three consecutive startup tags numbered 27 to 29.
     */
    public static final TypeTag STARTUP_TITLE = new TypeTag();
    public static final TypeTag STARTUP_NOTICE = new TypeTag();
    public static final TypeTag STARTUP_LIST = new TypeTag();
    public static final TypeTag HOME_NEARBY_MORE = new TypeTag();
    public static final TypeTag GREEN_2 = new TypeTag();
    public static final TypeTag INFO_RIGHT = new TypeTag();
    /**
     * Ordinal 33.
     */
    public static final TypeTag LEFT_GRAVITY = new TypeTag();
    public static final TypeTag LEFT_GRAVITY_2 = new TypeTag();
    public static final TypeTag BLUE_BOLD_2 = new TypeTag();
    public static final TypeTag STYLED = new TypeTag();
    public static final TypeTag STYLED_2 = new TypeTag();
    public static final TypeTag STYLED_SMALL = new TypeTag();
    public static final TypeTag STYLED_SMALL_2 = new TypeTag();
    /**
     * Ordinal 40.
     */
    public static final TypeTag BASE_4 = new TypeTag();
    public static final TypeTag INFO_5 = new TypeTag();
    public static final TypeTag INFO_6 = new TypeTag();
    /**
     * Ordinal 43; the link tags that follow take 44 to 48.
     */
    public static final TypeTag LINK = new TypeTag();
    public static final TypeTag LINK_SECONDARY = new TypeTag();
    public static final TypeTag LINK_TERTIARY = new TypeTag();
    public static final TypeTag LINK_SMALL = new TypeTag();
    public static final TypeTag LINK_SMALL_SECONDARY = new TypeTag();
    public static final TypeTag LINK_SMALL_TERTIARY = new TypeTag();
    public static final TypeTag STYLED_BLUE = new TypeTag();
    /**
     * Ordinal 50.
     */
    public static final TypeTag PUSH = new TypeTag();
    public static final TypeTag BLUE_BOLD_3 = new TypeTag();
    public static final TypeTag LARGE_ITALIC = new TypeTag();
    public static final TypeTag STYLED_MONOSPACE = new TypeTag();
    public static final TypeTag GREEN_3 = new TypeTag();
    public static final TypeTag BASE_5 = new TypeTag();
    /**
     * Ordinal 56.
     */
    public static final TypeTag REFLINE_GREEN = new TypeTag();
    public static final TypeTag REFLINE_RED = new TypeTag();
    public static final TypeTag DUTY_CYCLE = new TypeTag();
    public static final TypeTag SUGGEST_AGENCY = new TypeTag();
    public static final TypeTag SELECT_ALTERNATIVE = new TypeTag();
    public static final TypeTag SUBTITLE = new TypeTag();
    public static final TypeTag REFLINE_BLUE = new TypeTag();
    /**
     * Ordinal 63.
     */
    public static final TypeTag SUBTITLE_NO_COLOR = new TypeTag();
    public static final TypeTag LINK_SECONDARY_2 = new TypeTag();
    public static final TypeTag SMALL_BLUE = new TypeTag();
    public static final TypeTag COUPON = new TypeTag();
    public static final TypeTag RED_3 = new TypeTag();
    public static final TypeTag GREEN_4 = new TypeTag();
    public static final TypeTag BLUE_BOLD_4 = new TypeTag();
    /**
     * Ordinal 70; TYPE_AT to TYPE_AX take 70 to 74.
     */
    public static final TypeTag TYPE_AT = new TypeTag();
    public static final TypeTag TYPE_AU = new TypeTag();
    public static final TypeTag TYPE_AV = new TypeTag();
    public static final TypeTag TYPE_AW = new TypeTag();
    public static final TypeTag TYPE_AX = new TypeTag();
    /**
     * Ordinal 75. From here the tags run in alphabetical order, which changes nothing about
     * numbering.
     */
    public static final TypeTag ACCENT = new TypeTag();
    public static final TypeTag ACTION = new TypeTag();
    public static final TypeTag ADDRESS = new TypeTag();
    public static final TypeTag ALERT = new TypeTag();
    public static final TypeTag AREA = new TypeTag();
    /**
     * Ordinal 80.
     */
    public static final TypeTag BODY = new TypeTag();
    public static final TypeTag BOLD = new TypeTag();
    public static final TypeTag BOLD_BODY = new TypeTag();
    public static final TypeTag BULLET = new TypeTag();
    public static final TypeTag BUSINESS = new TypeTag();
    public static final TypeTag BUTTON = new TypeTag();
    public static final TypeTag CAPTION = new TypeTag();
    public static final TypeTag CARD_DETAIL = new TypeTag();
    public static final TypeTag CARD_HEADER = new TypeTag();
    public static final TypeTag CARD_SMALL = new TypeTag();
    public static final TypeTag CARD_TITLE = new TypeTag();
    public static final TypeTag CHOICE = new TypeTag();
    /**
     * Ordinal 92; nothing in this class treats DEFAULT differently from any other tag.
     */
    public static final TypeTag DEFAULT = new TypeTag();
    public static final TypeTag DETAIL = new TypeTag();
    public static final TypeTag DISPLAY_NAME = new TypeTag();
    public static final TypeTag DISTANCE = new TypeTag();
    public static final TypeTag DISTANCE_VALUE = new TypeTag();
    public static final TypeTag EMPHASIS = new TypeTag();
    /**
     * Ordinal 98.
     */
    public static final TypeTag EMPTY = new TypeTag();
    public static final TypeTag EVENT = new TypeTag();
    /**
     * Ordinal 100.
     */
    public static final TypeTag EVENT_BOLD = new TypeTag();
    public static final TypeTag FEEDBACK_LABEL = new TypeTag();
    public static final TypeTag FERRY = new TypeTag();
    public static final TypeTag FOOTPATH = new TypeTag();
    public static final TypeTag GEO_INFO = new TypeTag();
    public static final TypeTag GEO_INFO_LINE = new TypeTag();
    public static final TypeTag GPS_RECORDING_TITLE = new TypeTag();
    public static final TypeTag HEADER = new TypeTag();
    public static final TypeTag HEADING = new TypeTag();
    public static final TypeTag HEADING_ALT = new TypeTag();
    public static final TypeTag HEADLINE = new TypeTag();
    /**
     * Ordinal 111.
     */
    public static final TypeTag HIDDEN = new TypeTag();
    public static final TypeTag HIGHLIGHT = new TypeTag();
    public static final TypeTag HIGHLIGHTED_TEXT = new TypeTag();
    public static final TypeTag HINT = new TypeTag();
    public static final TypeTag IMPERIAL_LABEL = new TypeTag();
    public static final TypeTag INFO_HEADER = new TypeTag();
    public static final TypeTag INFO_SUBTITLE = new TypeTag();
    public static final TypeTag INFO_TITLE = new TypeTag();
    public static final TypeTag INPUT = new TypeTag();
    public static final TypeTag INPUT_TEXT = new TypeTag();
    public static final TypeTag INTERSECTION = new TypeTag();
    public static final TypeTag INTERSECTION_HINT = new TypeTag();
    public static final TypeTag INTERSECTION_LINK = new TypeTag();
    public static final TypeTag INTERSECTION_PLACE = new TypeTag();
    public static final TypeTag INVERTED_TITLE = new TypeTag();
    /**
     * Ordinal 126.
     */
    public static final TypeTag ITEM = new TypeTag();
    public static final TypeTag ITEM_NOTE = new TypeTag();
    public static final TypeTag ITEM_PRIMARY = new TypeTag();
    public static final TypeTag ITEM_SECONDARY = new TypeTag();
    public static final TypeTag KEY = new TypeTag();
    public static final TypeTag LABEL = new TypeTag();
    public static final TypeTag LANDMARK = new TypeTag();
    public static final TypeTag LIST_ITEM = new TypeTag();
    public static final TypeTag LIST_SUBTITLE = new TypeTag();
    public static final TypeTag LIST_TITLE = new TypeTag();
    public static final TypeTag MENU_DESCRIPTION = new TypeTag();
    public static final TypeTag MENU_ITEM = new TypeTag();
    public static final TypeTag MENU_TEXT = new TypeTag();
    public static final TypeTag MENU_TITLE = new TypeTag();
    /**
     * Ordinal 140.
     */
    public static final TypeTag MESSAGE = new TypeTag();
    public static final TypeTag METRIC_LABEL = new TypeTag();
    public static final TypeTag MUTED = new TypeTag();
    public static final TypeTag NAV_ALERT = new TypeTag();
    public static final TypeTag NAV_CITIES = new TypeTag();
    public static final TypeTag NAV_DEVIATION = new TypeTag();
    public static final TypeTag NAV_GPS = new TypeTag();
    public static final TypeTag NAV_GPS_BLACK = new TypeTag();
    public static final TypeTag NAV_GPS_DETAIL = new TypeTag();
    public static final TypeTag NAV_HIGHWAYS = new TypeTag();
    /**
     * Ordinal 150.
     */
    public static final TypeTag NAV_OBTAINING_ROUTE = new TypeTag();
    public static final TypeTag NAV_RESULTS = new TypeTag();
    public static final TypeTag NAV_SEARCH = new TypeTag();
    public static final TypeTag NAV_SETTINGS = new TypeTag();
    public static final TypeTag NAV_SETTINGS_LARGE = new TypeTag();
    public static final TypeTag NAV_SETTINGS_VALUE = new TypeTag();
    public static final TypeTag NAV_STAR = new TypeTag();
    public static final TypeTag NAV_TEXT = new TypeTag();
    /**
     * Ordinal 158.
     */
    public static final TypeTag NORMAL = new TypeTag();
    public static final TypeTag NOTE = new TypeTag();
    public static final TypeTag NOTICE = new TypeTag();
    public static final TypeTag NOTICE_COUNT = new TypeTag();
    public static final TypeTag OPTION = new TypeTag();
    public static final TypeTag OTHER = new TypeTag();
    public static final TypeTag PAGE_INFO = new TypeTag();
    public static final TypeTag PARKING = new TypeTag();
    public static final TypeTag PHOTO = new TypeTag();
    public static final TypeTag PLACE = new TypeTag();
    public static final TypeTag PLACE_ADDRESS = new TypeTag();
    public static final TypeTag PLACE_BOLD = new TypeTag();
    public static final TypeTag PLACE_DETAIL = new TypeTag();
    public static final TypeTag PLACE_INFO = new TypeTag();
    public static final TypeTag PLACE_LABEL = new TypeTag();
    public static final TypeTag PLACE_NAME = new TypeTag();
    public static final TypeTag PLACE_PHONE = new TypeTag();
    /**
     * Ordinal 175.
     */
    public static final TypeTag PLAIN = new TypeTag();
    public static final TypeTag PRIMARY = new TypeTag();
    public static final TypeTag PRIMARY_FOCUSED = new TypeTag();
    public static final TypeTag PRIMARY_LABEL = new TypeTag();
    public static final TypeTag PUBLIC_INFO = new TypeTag();
    public static final TypeTag PUBLIC_INFO_DETAIL = new TypeTag();
    public static final TypeTag PUBLIC_INFO_NOTE = new TypeTag();
    /**
     * Ordinal 182.
     */
    public static final TypeTag REGULAR = new TypeTag();
    public static final TypeTag RESULT = new TypeTag();
    public static final TypeTag ROW_DETAIL = new TypeTag();
    public static final TypeTag ROW_LABEL = new TypeTag();
    public static final TypeTag SECONDARY = new TypeTag();
    public static final TypeTag SECONDARY_FOCUSED = new TypeTag();
    public static final TypeTag SECONDARY_LABEL = new TypeTag();
    public static final TypeTag SECONDARY_VALUE = new TypeTag();
    public static final TypeTag SECTION = new TypeTag();
    public static final TypeTag SECTION_COMPACT = new TypeTag();
    public static final TypeTag SECTION_HEADER = new TypeTag();
    public static final TypeTag SECTION_TITLE = new TypeTag();
    public static final TypeTag SMALL = new TypeTag();
    public static final TypeTag SMALL_BODY = new TypeTag();
    public static final TypeTag SMALL_TEXT = new TypeTag();
    public static final TypeTag SOFTKEY = new TypeTag();
    public static final TypeTag STATUS = new TypeTag();
    public static final TypeTag STATUS_FOCUSED = new TypeTag();
    /**
     * Ordinal 200.
     */
    public static final TypeTag STATUS_LINE = new TypeTag();
    public static final TypeTag SUBTEXT = new TypeTag();
    public static final TypeTag SUBTLE = new TypeTag();
    public static final TypeTag TAGLINE = new TypeTag();
    public static final TypeTag TEXT = new TypeTag();
    public static final TypeTag TITLE = new TypeTag();
    public static final TypeTag TITLE_BOLD = new TypeTag();
    public static final TypeTag TITLE_VALUE = new TypeTag();
    public static final TypeTag TOGGLE = new TypeTag();
    public static final TypeTag TRAIN = new TypeTag();
    public static final TypeTag TRANSIT = new TypeTag();
    /**
     * Ordinal 211.
     */
    public static final TypeTag TRANSIT_BOLD = new TypeTag();
    public static final TypeTag TRANSIT_HEADER = new TypeTag();
    public static final TypeTag TRANSIT_INFO_TITLE = new TypeTag();
    public static final TypeTag TRANSIT_LINE = new TypeTag();
    public static final TypeTag TRANSIT_NOTE = new TypeTag();
    public static final TypeTag TRANSIT_NOTE_BOLD = new TypeTag();
    public static final TypeTag TRANSIT_ROUTE = new TypeTag();
    public static final TypeTag TRANSIT_STOP = new TypeTag();
    public static final TypeTag TRANSIT_SUBHEADER = new TypeTag();
    public static final TypeTag TRANSIT_TIME = new TypeTag();
    public static final TypeTag TRANSIT_WARNING = new TypeTag();
    /**
     * Ordinal 222.
     */
    public static final TypeTag URL = new TypeTag();
    public static final TypeTag VALUE = new TypeTag();
    /**
     * Ordinal 224; only WARNING, at 225, follows.
     */
    public static final TypeTag WALKING = new TypeTag();
    /**
     * COUNT below reads the counter after this last tag, giving 226. A tag declared after COUNT
     * would get an ordinal not below COUNT.
     */
    public static final TypeTag WARNING = new TypeTag();

    /**
     * How many tags there are.
     */
    public static final int COUNT = nextOrdinal;

    /**
     * The ordinal of this tag.
     */
    public final int ordinal = nextOrdinal++;

    /**
     * Private, so the tags above are the only instances and ordinals 0 to 225 are all taken.
     */
    private TypeTag() {
    }
}
