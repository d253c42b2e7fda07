package app.render;

import app.text.Font;

/**
 * The computed style of a document node: its font and its style properties by property id, each
 * either unset, an absolute value, or a percentage of the containing width.
 */
public class RenderContext {

  /** Unit of a property that has no value. */
  public static final int UNSET = 0;
  /** Unit of an absolute value: pixels, a colour, or 0/1 for a switch. */
  public static final int ABSOLUTE = 1;
  /** Unit of a percentage of the containing width. */
  public static final int PERCENT = 2;

  private final Font font;
  private final int[] values;
  private final int[] units;

  /**
   * values and units are indexed by property id and have the same length; they are kept, not
   * copied.
   */
  public RenderContext(Font font, int[] values, int[] units) {
    this.font = font;
    this.values = values;
    this.units = units;
  }

  public Font font() {
    return font;
  }

  private boolean isSet(int property) {
    return property < units.length && units[property] != UNSET;
  }

  /**
   * A length in pixels; a percentage is taken of width, and an unset length is 0. For example
   * 50% of 320 is 160.
   */
  public int metric(int property, int width) {
    if (!isSet(property)) {
      return 0;
    }
    return units[property] == PERCENT ? values[property] * width / 100 : values[property];
  }

  /**
   * An ARGB colour; black when unset.
   */
  public int color(int property) {
    return isSet(property) ? values[property] : 0xFF000000;
  }

  /**
   * A switch: true for any non-zero value, or fallback when the property is unset.
   */
  public boolean flag(int property, boolean fallback) {
    return isSet(property) ? values[property] != 0 : fallback;
  }
}
