/*
 * Turns packed chars into drawings taken from a wrapped CompositeGlyphSource. getMarkerGlyph packs
 * a glyph set, a glyph index, an overlay index and two flags into one char. resolveGlyph maps the
 * set and index to one of the glyph chars obtained from UiHelper.nextGlyph, and resolveOverlay
 * maps the overlay index to one of ten index glyphs. drawGlyph paints the base glyph and then the
 * overlay over it. The hasGlyph, width and height queries reach the wrapped source through the
 * base glyph alone. The static get...Glyphs methods return each group of glyph chars as a string.
 */
package app.ui4;

import app.text.BitmapOps;
import app.text.Canvas2;
import app.text.CompositeGlyphSource;
import app.text.GlyphProvider;
import app.text.Image;
import math.IntMath;

public class CharMapper implements GlyphProvider {
  /**
   * Every glyph char comes from one UiHelper.nextGlyph call, and Java runs these initializers from
   * top to bottom. Reordering the fields changes which call result each name receives.
   */
  private static final char PRIMARY_A = UiHelper.nextGlyph();
  private static final char PRIMARY_B = UiHelper.nextGlyph();
  private static final char PRIMARY_C = UiHelper.nextGlyph();
  private static final char PRIMARY_D = UiHelper.nextGlyph();
  private static final char PRIMARY_E = UiHelper.nextGlyph();
  private static final char PRIMARY_F = UiHelper.nextGlyph();
  private static final char PRIMARY_G = UiHelper.nextGlyph();
  private static final char PRIMARY_H = UiHelper.nextGlyph();
  private static final char SECONDARY_I = UiHelper.nextGlyph();
  private static final char SECONDARY_J = UiHelper.nextGlyph();
  private static final char SECONDARY_K = UiHelper.nextGlyph();
  private static final char SECONDARY_L = UiHelper.nextGlyph();
  private static final char SECONDARY_M = UiHelper.nextGlyph();
  private static final char SECONDARY_N = UiHelper.nextGlyph();
  private static final char SECONDARY_O = UiHelper.nextGlyph();
  private static final char TERTIARY_P = UiHelper.nextGlyph();
  private static final char TERTIARY_Q = UiHelper.nextGlyph();
  private static final char TERTIARY_R = UiHelper.nextGlyph();
  private static final char TERTIARY_S = UiHelper.nextGlyph();
  private static final char TERTIARY_T = UiHelper.nextGlyph();
  private static final char TERTIARY_U = UiHelper.nextGlyph();
  private static final char QUATERNARY_V = UiHelper.nextGlyph();
  private static final char QUATERNARY_W = UiHelper.nextGlyph();
  private static final char QUATERNARY_X = UiHelper.nextGlyph();
  private static final char QUATERNARY_Y = UiHelper.nextGlyph();
  private static final char QUATERNARY_Z = UiHelper.nextGlyph();
  private static final char QUATERNARY_A = UiHelper.nextGlyph();
  private static final char FLAG_B = UiHelper.nextGlyph();
  private static final char FLAG_C = UiHelper.nextGlyph();
  private static final char FLAG_D = UiHelper.nextGlyph();
  private static final char INDEX_E = UiHelper.nextGlyph();
  private static final char INDEX_F = UiHelper.nextGlyph();
  private static final char INDEX_G = UiHelper.nextGlyph();
  private static final char INDEX_H = UiHelper.nextGlyph();
  private static final char INDEX_I = UiHelper.nextGlyph();
  private static final char INDEX_J = UiHelper.nextGlyph();
  private static final char INDEX_K = UiHelper.nextGlyph();
  private static final char INDEX_L = UiHelper.nextGlyph();
  private static final char INDEX_M = UiHelper.nextGlyph();
  private static final char INDEX_N = UiHelper.nextGlyph();
  /**
   * Filled by the static block at the end of the class. That block runs after every field above
   * has its char, so the array never holds unassigned zeros.
   */
  private static final char[] INDEX_CHARS;
  /**
   * Every lookup reaches this source only after the packed char has been resolved.
   */
  private CompositeGlyphSource font;

  public CharMapper(CompositeGlyphSource font) {
    this.font = font;
  }

  /**
   * 1 to 5 map to TERTIARY_P through TERTIARY_T. 10 maps to a space, which drawGlyph skips. 11
   * maps to FLAG_D. Everything else, including 0 and negatives, maps to TERTIARY_U.
   */
  public static char tertiaryGlyph(int kind) {
    char glyph;
    switch (kind) {
      case 1:
        glyph = TERTIARY_P;
        break;
      case 2:
        glyph = TERTIARY_Q;
        break;
      case 3:
        glyph = TERTIARY_R;
        break;
      case 4:
        glyph = TERTIARY_S;
        break;
      case 5:
        glyph = TERTIARY_T;
        break;
      case 6:
      case 7:
      case 8:
      case 9:
      default:
        glyph = TERTIARY_U;
        break;
      case 10:
        glyph = 32;
        break;
      case 11:
        glyph = FLAG_D;
    }

    return glyph;
  }

  // bits 0-3: overlay index, 4-7: glyph index, 8-13: glyph set, 14 and 15: flags
  public static char getMarkerGlyph(boolean topFlag, boolean flagged, int low, int mid, int high) {
    // -1 becomes 15, which is at least INDEX_CHARS.length (10), so resolveOverlay returns a space
    // and no overlay is drawn.
    if (low == -1) {
      low = 15;
    }

    // Example: getMarkerGlyph(false, true, 2, 3, 15) = 2 + 48 + 3840 + 16384 = 20274. Each input
    // is masked, so out-of-range values lose their high bits instead of spilling into the
    // neighbouring field.
    return (char) ((low & 15) + (mid << 4 & 240) + (high << 8 & 16128) + ((flagged ? 1 : 0) << 14) + ((topFlag ? 1 : 0) << 15));
  }

  /**
   * Same layout as tertiaryGlyph over the QUATERNARY chars: 1 to 5 each get their own char, 10
   * gives a space, 11 gives FLAG_D, and any other value gives QUATERNARY_A.
   */
  public static char quaternaryGlyph(int index) {
    char glyph;
    switch (index) {
      case 1:
        glyph = QUATERNARY_V;
        break;
      case 2:
        glyph = QUATERNARY_W;
        break;
      case 3:
        glyph = QUATERNARY_X;
        break;
      case 4:
        glyph = QUATERNARY_Y;
        break;
      case 5:
        glyph = QUATERNARY_Z;
        break;
      case 6:
      case 7:
      case 8:
      case 9:
      default:
        glyph = QUATERNARY_A;
        break;
      case 10:
        glyph = 32;
        break;
      case 11:
        glyph = FLAG_D;
    }

    return glyph;
  }

  public static String getMarkerGlyphs() {
    return new StringBuffer()
        .append(PRIMARY_A)
        .append(PRIMARY_B)
        .append(PRIMARY_C)
        .append(PRIMARY_D)
        .append(PRIMARY_E)
        .append(PRIMARY_F)
        .append(PRIMARY_G)
        .append(PRIMARY_H)
        .toString();
  }

  /**
   * 1 to 4 map to PRIMARY_A through PRIMARY_D, 5 to PRIMARY_H, 10 to PRIMARY_G, 11 to FLAG_D, and
   * anything else to PRIMARY_F. Unlike the tertiary table, 10 gives a drawable char here.
   */
  public static char primaryGlyph(int index) {
    char glyph;

    switch (index) {
      case 1:
        glyph = PRIMARY_A;
        break;
      case 2:
        glyph = PRIMARY_B;
        break;
      case 3:
        glyph = PRIMARY_C;
        break;
      case 4:
        glyph = PRIMARY_D;
        break;
      case 5:
        glyph = PRIMARY_H;
        break;
      case 6:
      case 7:
      case 8:
      case 9:
      default:
        glyph = PRIMARY_F;
        break;
      case 10:
        glyph = PRIMARY_G;
        break;
      case 11:
        glyph = FLAG_D;
    }

    return glyph;
  }

  public static String getInexactMarkerGlyphs() {
    return new StringBuffer()
        .append(SECONDARY_I)
        .append(SECONDARY_J)
        .append(SECONDARY_K)
        .append(SECONDARY_L)
        .append(SECONDARY_M)
        .append(SECONDARY_N)
        .append(SECONDARY_O)
        .toString();
  }

  /**
   * 1 to 5 map to SECONDARY_I through SECONDARY_M, 10 to SECONDARY_O rather than a space, 11 to
   * FLAG_D, and the rest to SECONDARY_N.
   */
  public static char secondaryGlyph(int index) {
    char glyph;
    switch (index) {
      case 1:
        glyph = SECONDARY_I;
        break;
      case 2:
        glyph = SECONDARY_J;
        break;
      case 3:
        glyph = SECONDARY_K;
        break;
      case 4:
        glyph = SECONDARY_L;
        break;
      case 5:
        glyph = SECONDARY_M;
        break;
      case 6:
      case 7:
      case 8:
      case 9:
      default:
        glyph = SECONDARY_N;
        break;
      case 10:
        glyph = SECONDARY_O;
        break;
      case 11:
        glyph = FLAG_D;
    }

    return glyph;
  }

  public static String getMeaslesGlyphs() {
    return new StringBuffer()
        .append(TERTIARY_P)
        .append(TERTIARY_Q)
        .append(TERTIARY_R)
        .append(TERTIARY_S)
        .append(TERTIARY_T)
        .append(TERTIARY_U)
        .toString();
  }

  public static String getSmallMeaslesGlyphs() {
    return new StringBuffer()
        .append(QUATERNARY_V)
        .append(QUATERNARY_W)
        .append(QUATERNARY_X)
        .append(QUATERNARY_Y)
        .append(QUATERNARY_Z)
        .append(QUATERNARY_A)
        .toString();
  }

  /**
   * True only when bit 14 is set. Bit 15, the top flag written by getMarkerGlyph, is never read in
   * this class.
   */
  public static boolean isFlagged(char packed) {
    return (packed & '\u4000') >> 14 == 1;
  }

  public static int lowNibble(char packed) {
    return packed & 15;
  }

  public static String getStripListPinGlyphs() {
    return new StringBuffer()
        .append(FLAG_B)
        .append(FLAG_C)
        .append(FLAG_D)
        .toString();
  }

  public static int midNibble(char packed) {
    return (packed & 240) >> 4;
  }

  public static String getLetterGlyphs() {
    return new StringBuffer()
        .append(INDEX_E)
        .append(INDEX_F)
        .append(INDEX_G)
        .append(INDEX_H)
        .append(INDEX_I)
        .append(INDEX_J)
        .append(INDEX_K)
        .append(INDEX_L)
        .append(INDEX_M)
        .append(INDEX_N)
        .toString();
  }

  /**
   * The mask keeps six bits, so the result is 0 to 63 and never negative despite the byte type.
   */
  public static byte highBits(char packed) {
    return (byte) ((packed & '\u3f00') >> 8);
  }

  /**
   * Sets 15, 16 and 17 select the secondary, tertiary and quaternary tables; any other set uses
   * primaryGlyph. When the flag bit is set, only set 15 is special, so flagged sets 16 and 17 fall
   * back to primaryGlyph. Example: 20274 is flagged with set 15 and index 3, which gives
   * SECONDARY_K.
   */
  private char resolveGlyph(char packed) {
    byte highByte = highBits(packed);
    int midNibble = midNibble(packed);
    char base;
    if (isFlagged(packed)) {
      switch (highByte) {
        case 15:
          base = secondaryGlyph(midNibble);
          break;
        default:
          base = primaryGlyph(midNibble);
      }
    } else {
      switch (highByte) {
        case 15:
          base = secondaryGlyph(midNibble);
          break;
        case 16:
          base = tertiaryGlyph(midNibble);
          break;
        case 17:
          base = quaternaryGlyph(midNibble);
          break;
        default:
          base = primaryGlyph(midNibble);
      }
    }

    return base;
  }

  /**
   * Returns a space, meaning no overlay, when the glyph index is 10, the set is 16 or 17, or the
   * overlay index is 10 or more. Otherwise INDEX_CHARS supplies the overlay; for 20274 that is
   * INDEX_G.
   */
  private char resolveOverlay(char packed) {
    int lowByte = lowNibble(packed);
    int midNibble = midNibble(packed);
    byte highByte = highBits(packed);
    return midNibble != 10 && highByte != 16 && highByte != 17 && lowByte < INDEX_CHARS.length ? INDEX_CHARS[lowByte] : 32;
  }

  @Override
  public String getName() {
    return this.font.getName();
  }

  @Override
  public boolean hasGlyph(char rawGlyph) {
    // Tests only the base glyph; whether the overlay glyph exists is not checked.
    return this.font.hasGlyph(this.resolveGlyph(rawGlyph));
  }

  @Override
  public boolean drawGlyph(char rawChar, Canvas2 canvas, int x, int y) {
    char resolved = this.resolveGlyph(rawChar);
    boolean drawn = false;
    // A space base glyph is not drawn, but the overlay is still considered, so the result is true
    // if either draw succeeded.
    if (resolved != ' ') {
      drawn = this.font.drawGlyph(resolved, canvas, x, y);
    }

    char overlay = this.resolveOverlay(rawChar);
    if (overlay != ' ') {
      int decWidth = this.font.getGlyphWidth(overlay);
      int decHeight = this.font.getGlyphHeight(overlay);
      int glyphWidth = this.font.getGlyphWidth(resolved);
      // Centers the overlay horizontally on the base glyph: a base 14 wide and an overlay 8 wide
      // give offsetX 3, and a wider overlay gives a negative offset.
      int offsetX = (glyphWidth - decWidth) / 2;
      int offsetY = 0;
      if (decHeight > decWidth) {
        offsetY = IntMath.divide(decHeight - decWidth, 2) - 1;
      }

      drawn |= this.font.drawGlyph(overlay, canvas, x + offsetX, y + offsetX - offsetY);
    }

    return drawn;
  }

  @Override
  public int getGlyphWidth(char packed) {
    // Reports the base glyph's width; the overlay never adds to it.
    return this.font.getGlyphWidth(this.resolveGlyph(packed));
  }

  @Override
  public int getGlyphHeight(char packed) {
    return this.font.getGlyphHeight(this.resolveGlyph(packed));
  }

  @Override
  public Image getGlyphImage(char packed) {
    // Starts from BitmapOps.copyBitmap of the base glyph's image, then paints the full packed
    // char, base plus overlay, into that result at (0, 0).
    char resolved = this.resolveGlyph(packed);
    Image source = this.font.getGlyphImage(resolved);
    Image copy = BitmapOps.copyBitmap(source);
    this.drawGlyph(packed, copy.getGraphics(), 0, 0);
    return copy;
  }

  static {
    INDEX_CHARS = new char[]{INDEX_E, INDEX_F, INDEX_G, INDEX_H, INDEX_I, INDEX_J, INDEX_K, INDEX_L, INDEX_M, INDEX_N};
  }
}
