package app.ui4;

/**
 * An enum-like set of tags, each with its own ordinal.
 */
public class TypeTag {

    /**
     * Must be declared before the tags. Static initializers run in textual order, so a later
     * declaration would reset the counter to 0 after the tags were numbered.
     */
    private static int nextOrdinal = 0;
    public static final TypeTag POINT = new TypeTag();
    public static final TypeTag LINE = new TypeTag();
    public static final TypeTag LINKIFIED = new TypeTag();
    public static final TypeTag INFO = new TypeTag();
    public static final TypeTag RED = new TypeTag();
    public static final TypeTag INFO_2 = new TypeTag();
    public static final TypeTag BASE = new TypeTag();
    public static final TypeTag INFO_3 = new TypeTag();
    public static final TypeTag GRAY_LARGE = new TypeTag();
    public static final TypeTag WHITE_LARGE = new TypeTag();
    public static final TypeTag WHITE_LARGE_LINK = new TypeTag();
    public static final TypeTag WHITE_LARGE_INFO_LINK = new TypeTag();
    public static final TypeTag RED_2 = new TypeTag();
    public static final TypeTag INFO_4 = new TypeTag();
    public static final TypeTag HINT_GRAY = new TypeTag();
    public static final TypeTag HINT_WHITE = new TypeTag();
    public static final TypeTag HINT_GRAY_NO_PADDING = new TypeTag();
    public static final TypeTag HINT_GRAY_NARROW_PADDING = new TypeTag();
    public static final TypeTag GREEN = new TypeTag();
    public static final TypeTag INFO_LARGE = new TypeTag();
    public static final TypeTag MONOSPACE = new TypeTag();
    public static final TypeTag RED_BOLD = new TypeTag();
    public static final TypeTag BLUE_BOLD = new TypeTag();
    public static final TypeTag BASE_2 = new TypeTag();
    public static final TypeTag GRAY_LARGE_2 = new TypeTag();
    public static final TypeTag BASE_3 = new TypeTag();
    public static final TypeTag HOME_NEARBY = new TypeTag();
    public static final TypeTag STARTUP_TITLE = new TypeTag();
    public static final TypeTag STARTUP_NOTICE = new TypeTag();
    public static final TypeTag STARTUP_LIST = new TypeTag();
    public static final TypeTag HOME_NEARBY_MORE = new TypeTag();
    public static final TypeTag GREEN_2 = new TypeTag();
    public static final TypeTag INFO_RIGHT = new TypeTag();
    public static final TypeTag LEFT_GRAVITY = new TypeTag();
    public static final TypeTag LEFT_GRAVITY_2 = new TypeTag();
    public static final TypeTag BLUE_BOLD_2 = new TypeTag();
    public static final TypeTag STYLED = new TypeTag();
    public static final TypeTag STYLED_2 = new TypeTag();
    public static final TypeTag STYLED_SMALL = new TypeTag();
    public static final TypeTag STYLED_SMALL_2 = new TypeTag();
    public static final TypeTag BASE_4 = new TypeTag();
    public static final TypeTag INFO_5 = new TypeTag();
    public static final TypeTag INFO_6 = new TypeTag();
    public static final TypeTag LINK = new TypeTag();
    public static final TypeTag LINK_SECONDARY = new TypeTag();
    public static final TypeTag LINK_TERTIARY = new TypeTag();
    public static final TypeTag LINK_SMALL = new TypeTag();
    public static final TypeTag LINK_SMALL_SECONDARY = new TypeTag();
    public static final TypeTag LINK_SMALL_TERTIARY = new TypeTag();
    public static final TypeTag STYLED_BLUE = new TypeTag();
    public static final TypeTag PUSH = new TypeTag();
    public static final TypeTag BLUE_BOLD_3 = new TypeTag();
    public static final TypeTag LARGE_ITALIC = new TypeTag();
    public static final TypeTag STYLED_MONOSPACE = new TypeTag();
    public static final TypeTag GREEN_3 = new TypeTag();
    public static final TypeTag BASE_5 = new TypeTag();
    public static final TypeTag REFLINE_GREEN = new TypeTag();
    public static final TypeTag REFLINE_RED = new TypeTag();
    public static final TypeTag DUTY_CYCLE = new TypeTag();
    public static final TypeTag SUGGEST_AGENCY = new TypeTag();
    public static final TypeTag SELECT_ALTERNATIVE = new TypeTag();
    public static final TypeTag SUBTITLE = new TypeTag();
    public static final TypeTag REFLINE_BLUE = new TypeTag();
    public static final TypeTag SUBTITLE_NO_COLOR = new TypeTag();
    public static final TypeTag LINK_SECONDARY_2 = new TypeTag();
    public static final TypeTag SMALL_BLUE = new TypeTag();
    public static final TypeTag COUPON = new TypeTag();
    public static final TypeTag RED_3 = new TypeTag();
    public static final TypeTag GREEN_4 = new TypeTag();
    public static final TypeTag BLUE_BOLD_4 = new TypeTag();
    public static final TypeTag TYPE_AT = new TypeTag();
    public static final TypeTag TYPE_AU = new TypeTag();
    public static final TypeTag TYPE_AV = new TypeTag();
    public static final TypeTag TYPE_AW = new TypeTag();
    /**
     * COUNT below reads the counter after this last tag, giving 75. A tag declared after COUNT
     * would get an ordinal not below COUNT.
     */
    public static final TypeTag TYPE_AX = new TypeTag();

    /**
     * How many tags there are.
     */
    public static final int COUNT = nextOrdinal;

    /**
     * The ordinal of this tag.
     */
    public final int ordinal = nextOrdinal++;

    /**
     * Private, so the tags above are the only instances and ordinals 0 to 74 are all taken.
     */
    private TypeTag() {
    }
}
