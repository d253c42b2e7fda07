/*
 * Defines a closed set of text styles as singleton instances created while the class initializes,
 * one per declaration below. Each constructor call reads and advances the shared static counter,
 * so a style's ordinal is the position of its declaration, counting from 0, and COUNT records the
 * total after the last one is built. Because the constructor is private, styles can be compared by
 * identity as well as by ordinal. An ItemKey holds one style as its kind: MenuItemBuilder.add
 * gives plain String components BODY, and TextFormatter.join gives each inserted space the kind of
 * the key before it.
 */
package app.mapview;

/**
 * An enum-like set of text styles, each with its own ordinal. An ItemKey carries one of them as
 * its kind; the renderer picks font and colour by it.
 */
public class StyleConstants {

    /**
     * Must be declared before the styles. Static initializers run in textual order, so a later
     * declaration would reset the counter to 0 after the styles were numbered.
     */
    private static int nextOrdinal = 0;
    /**
     * As the first declaration, this runs the first constructor call, which reads nextOrdinal as 0
     * and leaves it at 1. ACTION therefore has ordinal 0, and each later line gets one more than
     * the line above it.
     */
    public static final StyleConstants ACTION = new StyleConstants();
    public static final StyleConstants ALT_SUBTITLE = new StyleConstants();
    /**
     * Ordinal 2, after ACTION and ALT_SUBTITLE. Strings passed to MenuItemBuilder.add become text
     * parts holding this very instance.
     */
    public static final StyleConstants BODY = new StyleConstants();
    public static final StyleConstants BODY_LIGHT = new StyleConstants();
    public static final StyleConstants BODY_TEXT = new StyleConstants();
    public static final StyleConstants BUTTON = new StyleConstants();
    public static final StyleConstants BUTTON_TEXT = new StyleConstants();
    public static final StyleConstants CHOICE_TEXT = new StyleConstants();
    public static final StyleConstants COUNTER = new StyleConstants();
    /**
     * Ordinal 9. Despite its name, nothing in this class treats this style differently from the
     * others.
     */
    public static final StyleConstants DEFAULT_STYLE = new StyleConstants();
    public static final StyleConstants DESCRIPTION = new StyleConstants();
    public static final StyleConstants DETAIL = new StyleConstants();
    public static final StyleConstants DETAIL_LINE = new StyleConstants();
    public static final StyleConstants DETAIL_LINK = new StyleConstants();
    public static final StyleConstants DETAIL_TITLE = new StyleConstants();
    public static final StyleConstants DISTANCE = new StyleConstants();
    public static final StyleConstants EMPTY = new StyleConstants();
    public static final StyleConstants FIELD_LABEL = new StyleConstants();
    public static final StyleConstants FIELD_VALUE = new StyleConstants();
    public static final StyleConstants HEADER = new StyleConstants();
    public static final StyleConstants HEADER_DETAIL = new StyleConstants();
    public static final StyleConstants HEADER_LABEL = new StyleConstants();
    public static final StyleConstants HEADER_NOTE = new StyleConstants();
    public static final StyleConstants HEADER_TEXT = new StyleConstants();
    public static final StyleConstants HEADING = new StyleConstants();
    public static final StyleConstants HEADLINE = new StyleConstants();
    public static final StyleConstants HELP_EMPHASIS = new StyleConstants();
    public static final StyleConstants HELP_TEXT = new StyleConstants();
    public static final StyleConstants INPUT = new StyleConstants();
    public static final StyleConstants ITEM = new StyleConstants();
    public static final StyleConstants ITEM_DETAIL = new StyleConstants();
    public static final StyleConstants ITEM_INACTIVE = new StyleConstants();
    public static final StyleConstants LINK = new StyleConstants();
    public static final StyleConstants LINK_TEXT = new StyleConstants();
    public static final StyleConstants LIST_ITEM = new StyleConstants();
    public static final StyleConstants LIST_TEXT = new StyleConstants();
    public static final StyleConstants MATCH_STYLE = new StyleConstants();
    public static final StyleConstants MENU_DESCRIPTION = new StyleConstants();
    public static final StyleConstants MENU_ITEM = new StyleConstants();
    public static final StyleConstants MENU_LABEL = new StyleConstants();
    public static final StyleConstants MENU_TEXT = new StyleConstants();
    public static final StyleConstants MENU_TITLE = new StyleConstants();
    public static final StyleConstants MESSAGE = new StyleConstants();
    public static final StyleConstants NORMAL = new StyleConstants();
    public static final StyleConstants NOTE = new StyleConstants();
    public static final StyleConstants NOTE_TEXT = new StyleConstants();
    public static final StyleConstants OPTION = new StyleConstants();
    /**
     * Ordinal 47 (its line offset from ACTION). Ordinals come from the order of these lines, not
     * from the names, so moving or inserting a declaration above any style changes that style's
     * number.
     */
    public static final StyleConstants PENDING_BANNER = new StyleConstants();
    public static final StyleConstants PLACE = new StyleConstants();
    public static final StyleConstants PLACE_TEXT = new StyleConstants();
    public static final StyleConstants PRIMARY = new StyleConstants();
    public static final StyleConstants PRIMARY_TEXT = new StyleConstants();
    public static final StyleConstants PROMO_BADGE = new StyleConstants();
    public static final StyleConstants PROMO_BODY = new StyleConstants();
    public static final StyleConstants PROMO_LABEL = new StyleConstants();
    public static final StyleConstants PROMO_SLOGAN = new StyleConstants();
    public static final StyleConstants PROMO_TITLE = new StyleConstants();
    public static final StyleConstants QUERY_TEXT = new StyleConstants();
    public static final StyleConstants RATING = new StyleConstants();
    public static final StyleConstants SCALE_FILL = new StyleConstants();
    public static final StyleConstants SCALE_OUTLINE = new StyleConstants();
    public static final StyleConstants SECONDARY = new StyleConstants();
    public static final StyleConstants SECONDARY_TEXT = new StyleConstants();
    public static final StyleConstants SECTION = new StyleConstants();
    public static final StyleConstants SMALL_TEXT = new StyleConstants();
    public static final StyleConstants STATUS = new StyleConstants();
    public static final StyleConstants STATUS_BANNER = new StyleConstants();
    public static final StyleConstants SUBTITLE = new StyleConstants();
    public static final StyleConstants SUBTITLE_ACTIVE = new StyleConstants();
    public static final StyleConstants SUBTITLE_INACTIVE = new StyleConstants();
    public static final StyleConstants SUFFIX = new StyleConstants();
    public static final StyleConstants SUMMARY_META = new StyleConstants();
    public static final StyleConstants SUMMARY_NOTE = new StyleConstants();
    public static final StyleConstants SUMMARY_TITLE = new StyleConstants();
    public static final StyleConstants TEXT = new StyleConstants();
    public static final StyleConstants TITLE = new StyleConstants();
    public static final StyleConstants TITLE_ACTIVE = new StyleConstants();
    public static final StyleConstants TITLE_INACTIVE = new StyleConstants();
    /**
     * As the last declaration, this takes ordinal 78 and leaves nextOrdinal at 79. COUNT then
     * copies that value, so valid ordinals run from 0 to COUNT - 1. A style added after this line
     * keeps every existing ordinal, while one inserted in alphabetical place shifts every style
     * below it by one.
     */
    public static final StyleConstants VALUE = new StyleConstants();

    /**
     * How many styles there are.
     */
    public static final int COUNT = nextOrdinal;

    /**
     * The ordinal of this style.
     */
    public final int ordinal = nextOrdinal++;

    /**
     * Private, so the styles above are the only instances.
     */
    private StyleConstants() {
    }
}
