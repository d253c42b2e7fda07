package css;

import app.core.AppContext;
import app.text.Font;

import java.util.Hashtable;

/**
 * The computed style of a document node: its style properties by property id, each unset, a
 * length, a percentage, a keyword or a colour, and the font they give. A new context takes the
 * inherited properties of its parent's.
 */
public class RenderContext {

	public static final int BACKGROUND_COLOR = 0;
	public static final int COLOR = 4;
	public static final int DISPLAY = 5;
	public static final int FLOAT = 6;
	public static final int FONT_SIZE = 7;
	public static final int FONT_STYLE = 8;
	public static final int FONT_WEIGHT = 9;
	public static final int CLEAR = 10;
	public static final int TEXT_ALIGN = 11;
	public static final int WHITE_SPACE = 12;
	/** Border colours, top, right, bottom and left. */
	public static final int BORDER_TOP_COLOR = 20;
	/** Border widths, top, right, bottom and left. */
	public static final int BORDER_TOP_WIDTH = 24;
	/** Margins, top, right, bottom and left. */
	public static final int MARGIN_TOP = 38;
	public static final int MARGIN_RIGHT = 39;
	public static final int MARGIN_BOTTOM = 40;
	public static final int MARGIN_LEFT = 41;
	/** Paddings, top, right, bottom and left. */
	public static final int PADDING_TOP = 43;
	public static final int VERTICAL_ALIGN = 51;
	public static final int WIDTH = 52;

	/** Keyword values. */
	public static final int BOTTOM = 32, LEFT = 37, MIDDLE = 49, RIGHT = 48, TOP = 50;
	public static final int AUTO = 1001, NONE = 1002, NORMAL = 1003, BOLD = 1004, ITALIC = 1005, PRE = 1006,
			NOWRAP = 1007, SOLID = 1010, BOTH = 1102, CENTER = 1103, JUSTIFY = 1104;
	public static final int BLOCK = 1200, INLINE = 1201, LIST_ITEM = 1202, INLINE_BLOCK = 1203, TABLE = 1207,
			TABLE_ROW = 1208, TABLE_ROW_GROUP = 1209, TABLE_CELL = 1214;

	public static final int UNSET = 0, PX = 1, PERCENT = 2, EM = 3, KEYWORD = 4, RGB = 5;

	private static final String[] PROPERTIES = new String[53];
	private static final boolean[] INHERITED = new boolean[53];
	private static final Hashtable KEYWORDS = new Hashtable();
	private static final Hashtable COLORS = new Hashtable();
	private static final String[] SIDES = {"top", "right", "bottom", "left"};

	static {
		String[] names = {"background-color", null, null, null, "color", "display", "float", "font-size",
				"font-style", "font-weight", "clear", "text-align", "white-space"};
		System.arraycopy(names, 0, PROPERTIES, 0, names.length);
		for (int i = 0; i < 4; i++) {
			PROPERTIES[BORDER_TOP_COLOR + i] = "border-" + SIDES[i] + "-color";
			PROPERTIES[BORDER_TOP_WIDTH + i] = "border-" + SIDES[i] + "-width";
			PROPERTIES[MARGIN_TOP + i] = "margin-" + SIDES[i];
			PROPERTIES[PADDING_TOP + i] = "padding-" + SIDES[i];
		}
		PROPERTIES[VERTICAL_ALIGN] = "vertical-align";
		PROPERTIES[WIDTH] = "width";
		int[] inherited = {COLOR, FONT_SIZE, FONT_STYLE, FONT_WEIGHT, TEXT_ALIGN, WHITE_SPACE};
		for (int i = 0; i < inherited.length; i++)
			INHERITED[inherited[i]] = true;

		Object[] keywords = {"bottom", new Integer(BOTTOM), "left", new Integer(LEFT), "middle", new Integer(MIDDLE),
				"right", new Integer(RIGHT), "top", new Integer(TOP), "auto", new Integer(AUTO), "none",
				new Integer(NONE), "normal", new Integer(NORMAL), "bold", new Integer(BOLD), "bolder",
				new Integer(BOLD), "lighter", new Integer(NORMAL), "italic", new Integer(ITALIC), "oblique",
				new Integer(ITALIC), "pre", new Integer(PRE), "nowrap", new Integer(NOWRAP), "solid", new Integer(SOLID), "both", new Integer(BOTH), "center",
				new Integer(CENTER), "justify", new Integer(JUSTIFY), "block", new Integer(BLOCK), "inline",
				new Integer(INLINE), "list-item", new Integer(LIST_ITEM), "inline-block",
				new Integer(INLINE_BLOCK), "table", new Integer(TABLE), "table-row", new Integer(TABLE_ROW),
				"table-row-group", new Integer(TABLE_ROW_GROUP), "table-header-group",
				new Integer(TABLE_ROW_GROUP), "table-footer-group", new Integer(TABLE_ROW_GROUP), "table-cell",
				new Integer(TABLE_CELL)};
		for (int i = 0; i < keywords.length; i += 2)
			KEYWORDS.put(keywords[i], keywords[i + 1]);

		String[] colors = {"black", "000000", "white", "ffffff", "red", "ff0000", "green", "008000", "blue",
				"0000ff", "gray", "808080", "grey", "808080", "silver", "c0c0c0", "maroon", "800000", "navy",
				"000080", "yellow", "ffff00", "orange", "ffa500", "purple", "800080", "teal", "008080", "olive",
				"808000", "lime", "00ff00", "aqua", "00ffff", "fuchsia", "ff00ff"};
		for (int i = 0; i < colors.length; i += 2)
			COLORS.put(colors[i], new Integer(0xff000000 | Integer.parseInt(colors[i + 1], 16)));
	}

	private final RenderContext parent;
	private final int[] values = new int[PROPERTIES.length];
	private final int[] units = new int[PROPERTIES.length];
	private Font font;
	private int[] charWidths;

	/**
	 * A context with no property set, to collect declarations in.
	 */
	public RenderContext() {
		this.parent = null;
	}

	/**
	 * Takes the inherited properties of parent. Without a parent, text is black and 16 pixels high.
	 */
	public RenderContext(RenderContext parent) {
		this.parent = parent;
		if (parent == null) {
			set(COLOR, 0xff000000, RGB);
			set(FONT_SIZE, 16, PX);
		} else {
			for (int i = 0; i < values.length; i++)
				if (INHERITED[i]) {
					values[i] = parent.values[i];
					units[i] = parent.units[i];
				}
		}
	}

	public void set(int property, int value, int unit) {
		values[property] = value;
		units[property] = unit;
		font = null;
		charWidths = null;
	}

	/**
	 * Copies the properties that declarations sets. A relative font size is taken of the parent's
	 * font size, so 150% of 16 pixels gives 24.
	 */
	public void apply(RenderContext declarations) {
		for (int i = 0; i < values.length; i++) {
			int unit = declarations.units[i];
			if (unit == UNSET)
				continue;
			int value = declarations.values[i];
			if (i == FONT_SIZE && (unit == EM || unit == PERCENT)) {
				value = (parent == null ? 16 : parent.getLength(FONT_SIZE, 0)) * value / 100;
				unit = PX;
			}
			set(i, value, unit);
		}
	}

	/**
	 * The keyword a property is set to, or 0 when it holds no keyword.
	 */
	public int getKeyword(int property) {
		return units[property] == KEYWORD ? values[property] : 0;
	}

	/**
	 * A length in pixels. A percentage is taken of width and an em of the font size; any other
	 * value gives 0. For example 50% of 320 is 160.
	 */
	public int getLength(int property, int width) {
		switch (units[property]) {
		case PX:
			return values[property];
		case PERCENT:
			return values[property] * width / 100;
		case EM:
			return values[property] * values[FONT_SIZE] / 100;
		default:
			return 0;
		}
	}

	/**
	 * True when the property holds a length; with percent false, a percentage does not count.
	 */
	public boolean isSet(int property, boolean percent) {
		int unit = units[property];
		return unit == PX || unit == EM || (percent && unit == PERCENT);
	}

	/**
	 * An ARGB colour; 0, fully transparent, when the property holds none.
	 */
	public int color(int property) {
		return units[property] == RGB ? values[property] : 0;
	}

	/**
	 * The font of the font size, weight and style, in the text colour.
	 */
	public Font font() {
		if (font == null) {
			int size = getLength(FONT_SIZE, 0);
			int index = size <= 10 ? 0 : size <= 13 ? 1 : size <= 17 ? 2 : size <= 22 ? 3 : 4;
			font = AppContext.getInstance().getFontManager().getFont(index, getKeyword(FONT_WEIGHT) == BOLD,
					getKeyword(FONT_STYLE) == ITALIC, color(COLOR), true);
		}
		return font;
	}

	/**
	 * Widths of the characters below 256 in the font, for fast measuring.
	 */
	public int[] getCharWidths() {
		if (charWidths == null) {
			Font f = font();
			int[] widths = new int[256];
			for (int i = 0; i < widths.length; i++)
				widths[i] = f.charWidth((char) i);
			charWidths = widths;
		}
		return charWidths;
	}

	/**
	 * Sets a property from its CSS name and value text. The shorthands margin, padding,
	 * border-width, border-color, border (and its sides), background and font are split into
	 * their parts. Returns false for an unknown property or a value that does not parse.
	 */
	public boolean setProperty(String name, String value) {
		name = name.trim().toLowerCase();
		value = value.trim();
		if (name.equals("margin") || name.equals("padding") || name.equals("border-width")
				|| name.equals("border-color")) {
			int first = name.equals("margin") ? MARGIN_TOP : name.equals("padding") ? PADDING_TOP
					: name.equals("border-width") ? BORDER_TOP_WIDTH : BORDER_TOP_COLOR;
			String[] parts = split(value);
			if (parts.length == 0 || parts.length > 4)
				return false;
			// One value sets all sides, two set vertical and horizontal, three set top, horizontal
			// and bottom.
			for (int i = 0; i < 4; i++) {
				int n = parts.length;
				String part = parts[n == 1 ? 0 : n == 2 ? i % 2 : n == 3 ? (i == 3 ? 1 : i) : i];
				if (!setValue(first + i, part))
					return false;
			}
			return true;
		}
		if (name.equals("border") || name.startsWith("border-") && indexOf(SIDES, name.substring(7)) != -1) {
			int side = name.equals("border") ? -1 : indexOf(SIDES, name.substring(7));
			String[] parts = split(value);
			for (int j = 0; j < parts.length; j++)
				for (int i = 0; i < 4; i++)
					if (side == -1 || side == i) {
						if (parseColor(parts[j]) != 0 || parts[j].equalsIgnoreCase("transparent"))
							setValue(BORDER_TOP_COLOR + i, parts[j]);
						else if (parts[j].equalsIgnoreCase("none"))
							set(BORDER_TOP_WIDTH + i, 0, PX);
						else if (!KEYWORDS.containsKey(parts[j].toLowerCase()))
							setValue(BORDER_TOP_WIDTH + i, parts[j]);
					}
			return parts.length > 0;
		}
		if (name.equals("background")) {
			String[] parts = split(value);
			for (int j = 0; j < parts.length; j++)
				if (parseColor(parts[j]) != 0)
					return setValue(BACKGROUND_COLOR, parts[j]);
			return false;
		}
		if (name.equals("font")) {
			// The size is the part with a unit or a size keyword; style and weight come before it.
			String[] parts = split(value);
			boolean found = false;
			for (int j = 0; j < parts.length && !found; j++) {
				String part = parts[j].toLowerCase();
				int slash = part.indexOf('/');
				if (slash != -1)
					part = part.substring(0, slash);
				if (part.equals("bold") || part.equals("bolder") || part.equals("normal"))
					setValue(FONT_WEIGHT, part);
				else if (part.equals("italic") || part.equals("oblique"))
					setValue(FONT_STYLE, part);
				else
					found = setValue(FONT_SIZE, part);
			}
			return found;
		}
		int property = indexOf(PROPERTIES, name);
		return property != -1 && setValue(property, value);
	}

	private boolean setValue(int property, String value) {
		String v = value.toLowerCase();
		if (property == FONT_WEIGHT && v.length() > 0 && Character.isDigit(v.charAt(0))) {
			set(property, parseInt(v) >= 600 ? BOLD : NORMAL, KEYWORD);
			return true;
		}
		if (property == FONT_SIZE) {
			int[] sizes = {9, 10, 13, 16, 19, 24, 32};
			int i = indexOf(new String[] {"xx-small", "x-small", "small", "medium", "large", "x-large",
					"xx-large"}, v);
			if (i != -1) {
				set(property, sizes[i], PX);
				return true;
			}
			if (v.equals("smaller") || v.equals("larger")) {
				set(property, v.equals("smaller") ? 83 : 120, PERCENT);
				return true;
			}
		}
		Object keyword = KEYWORDS.get(v);
		if (keyword != null) {
			set(property, ((Integer) keyword).intValue(), KEYWORD);
			return true;
		}
		if (property == COLOR || property == BACKGROUND_COLOR
				|| property >= BORDER_TOP_COLOR && property < BORDER_TOP_COLOR + 4) {
			int color = parseColor(v);
			if (color != 0 || v.equals("transparent")) {
				set(property, color, color == 0 ? UNSET : RGB);
				return true;
			}
			return false;
		}
		return parseLength(property, v);
	}

	/**
	 * Reads a number with an optional unit: px (or none), pt, em, ex, % and the absolute units.
	 */
	private boolean parseLength(int property, String v) {
		int end = 0;
		while (end < v.length() && (Character.isDigit(v.charAt(end)) || v.charAt(end) == '.' || end == 0
				&& v.charAt(0) == '-'))
			end++;
		if (end == 0)
			return false;
		double number;
		try {
			number = Double.parseDouble(v.substring(0, end));
		} catch (NumberFormatException e) {
			return false;
		}
		String unit = v.substring(end).trim();
		if (unit.equals("%"))
			set(property, (int) number, PERCENT);
		else if (unit.equals("em"))
			set(property, (int) (number * 100), EM);
		else if (unit.equals("ex"))
			set(property, (int) (number * 50), EM);
		else if (unit.equals("pt"))
			set(property, (int) (number * 4 / 3), PX);
		else if (unit.equals("in") || unit.equals("cm") || unit.equals("mm") || unit.equals("pc"))
			set(property, (int) (number * (unit.equals("in") ? 96 : unit.equals("cm") ? 37.8
					: unit.equals("mm") ? 3.78 : 16)), PX);
		else if (unit.length() == 0 || unit.equals("px"))
			set(property, (int) number, PX);
		else
			return false;
		return true;
	}

	/**
	 * Reads #rgb, #rrggbb, rgb(r, g, b) or a colour name into an opaque ARGB value, or 0.
	 */
	public static int parseColor(String v) {
		v = v.trim().toLowerCase();
		try {
			if (v.startsWith("#") && v.length() == 4) {
				int rgb = Integer.parseInt(v.substring(1), 16);
				return 0xff000000 | (rgb & 0xf00) * 0x1100 | (rgb & 0xf0) * 0x110 | (rgb & 0xf) * 0x11;
			}
			if (v.startsWith("#") && v.length() == 7)
				return 0xff000000 | Integer.parseInt(v.substring(1), 16);
			if (v.startsWith("rgb(") && v.endsWith(")")) {
				String[] parts = split(v.substring(4, v.length() - 1).replace(',', ' '));
				if (parts.length == 3)
					return 0xff000000 | channel(parts[0]) << 16 | channel(parts[1]) << 8 | channel(parts[2]);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		Object named = COLORS.get(v);
		return named == null ? 0 : ((Integer) named).intValue();
	}

	private static int channel(String part) {
		int value = part.endsWith("%") ? Integer.parseInt(part.substring(0, part.length() - 1)) * 255 / 100
				: Integer.parseInt(part);
		return Math.max(0, Math.min(255, value));
	}

	private static int parseInt(String v) {
		int end = 0;
		while (end < v.length() && Character.isDigit(v.charAt(end)))
			end++;
		return end == 0 ? 0 : Integer.parseInt(v.substring(0, end));
	}

	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++)
			if (name.equals(names[i]))
				return i;
		return -1;
	}

	/**
	 * Splits at blanks, keeping a bracketed part such as rgb(1, 2, 3) whole.
	 */
	private static String[] split(String value) {
		java.util.Vector parts = new java.util.Vector();
		StringBuffer part = new StringBuffer();
		int depth = 0;
		for (int i = 0; i <= value.length(); i++) {
			char c = i < value.length() ? value.charAt(i) : ' ';
			if (c == '(')
				depth++;
			else if (c == ')')
				depth--;
			if (c <= ' ' && depth <= 0) {
				if (part.length() > 0)
					parts.addElement(part.toString());
				part.setLength(0);
			} else
				part.append(c);
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
