/*
 * Static drawing and text helpers for widgets: fixed-point easing and colour blending, clip-aware
 * gradient fills, bevelled and inset frames built from small colour tables, tick marks and tiles,
 * width-based truncation, line wrapping, and insertion sorts over paired lists. drawPanel calls
 * drawFaceFrame, which draws drawBevelFrame's border and then a vertical gradient inside it.
 * drawBevelFrame and drawInsetFrame both delegate to drawBevelFrameWithColors, whose side columns
 * use fillVerticalGradient, which in turn uses blendColors. wrapLines relies on TextLayout for the
 * actual breaking and on wrapText to shorten the last allowed line. The only shared state is the
 * private static colour tables, which the shown code only reads.
 */
package app.ui;

import app.text.Canvas2;
import app.text.Font;
import app.text.TextLayout;
import app.common.LongList;

public class WidgetPainter {
  /**
   * Suffix that wrapText passes to truncateWithSuffix to mark text that was cut short.
   */
  private static String ellipsis = "...";

  /**
   * Default 3x3 colour block for the top frame corners, indexed [row][column], with row 0 the top
   * row and column 0 the outermost pixel; the right corner reads the same table mirrored by
   * column.
   */
  private static int[][] topCornerColors = new int[][] {
      new int[] { 0xffffff, 0xf7fbff, 0xf0f3ff },
      new int[] { 0xf7fbff, 0xc7ddf7, 0x76a5da },
      new int[] { 0xebf3fd, 0x76a5da, 0xb2d3ee } };

  /**
   * One colour per row of the three-row top edge drawn between the corners.
   */
  private static int[] topEdgeColors = new int[] { 0xe7efff, 0x6192c7, 0xeaeff3 };

  /**
   * One [start, end] pair per side column, column 0 outermost, passed to fillVerticalGradient down
   * both sides of the frame.
   */
  private static int[][] sideColors = new int[][] {
      new int[] { 0xe3ebfb, 0xe3e7fb },
      new int[] { 0x6192c7, 0x2c5992 },
      new int[] { 0xe3ebf7, 0xb2d3ee } };

  /**
   * Rows run top-down, so row 2 lands on the frame's last pixel row.
   */
  private static int[][] bottomCornerColors = new int[][] {
      new int[] { 0xe7effb, 0x4875ac, 0x85ace0 },
      new int[] { 0xf3f3fb, 0xb2cce8, 0x4875ac },
      new int[] { 0xfbfbff, 0xebeffb, 0xd7dff3 } };

  private static int[] bottomEdgeColors = new int[] {
      0xb6d4f3, 0x2c5992, 0xd3d7f3 };

  /**
   * Inset counterparts of the five default tables, used by drawInsetFrame in the same layout.
   */
  private static int[][] insetTopCornerColors = new int[][] {
      new int[] { 0xffffff, 0xffffff, 0xffffff },
      new int[] { 0xffffff, 0xeeeeee, 0xaaaaaa },
      new int[] { 0xffffff, 0xaaaaaa, 0xe1e1e1 } };

  private static int[] insetTopEdgeColors = new int[] { 0xeeeeee, 0x979797, 0xeeeeee };

  private static int[][] insetSideColors = new int[][] {
      new int[] { 0xffffff, 0xffffff },
      new int[] { 0xaaaaaa, 0xaaaaaa },
      new int[] { 0xe1e1e1, 0xe1e1e1 } };

  private static int[][] insetBottomCornerColors = new int[][] {
      new int[] { 0xffffff, 0xaaaaaa, 0xe1e1e1 },
      new int[] { 0xffffff, 0xeeeeee, 0xaaaaaa },
      new int[] { 0xffffff, 0xffffff, 0xffffff } };

  private static int[] insetBottomEdgeColors = new int[] { 0xeeeeee, 0x979797, 0xeeeeee };

  /**
   * Top and bottom colours of the gradient that drawFaceFrame fills inside the bevel.
   */
  private static int faceColor = 0xf7fbff;
  private static int faceShadowColor = 0xc7ddf7;

  private WidgetPainter() { }

  /**
   * Fixed-point values carry 8 fractional bits, so 3 becomes 768; fromFixedPoint shifts
   * arithmetically and rounds toward negative infinity, so -1 gives -1.
   */
  public static int toFixedPoint(int value) { return value << 8; }
  public static int fromFixedPoint(int value) { return value >> 8; }

  /**
   * Moves current part of the way toward target on each call, with factor capped at 1000. The step
   * is factor*32768/13312 and the move is step*(target-current)/512: for factor 100 the step is
   * 246, so current 0 with target 10000 moves to 4804. Near the cap the move exceeds the gap, so
   * the result is clamped to target, and a gap under 512 (2.0 in toFixedPoint units) snaps to
   * target so that repeated calls settle.
   */
  public static int easeToward(int current, int target, int factor) {
    // Long arithmetic keeps the step times the gap from overflowing int.
    long value = current;
    long goal = target;
    long speed = Math.min(1000, factor);
    if (value != goal) {
      long step = (speed << 15) / 13312;
      boolean ascend = value < goal;
      value += (step * (goal - value)) >> 9;
      if (ascend) {
        if (value > goal) value = goal;
      } else {
        if (value < goal) value = goal;
      }
      if (Math.abs(goal - value) < 512) value = goal;
    }
    return (int) value;
  }

  /**
   * Mixes two 0xRRGGBB colours channel by channel, weighting end by amount out of 256. Amount 0
   * gives start, and 128 gives the halfway point: blue 0xff to 0x00 gives 127. Bits above the low
   * 24 are dropped, and the unsigned shift keeps the red sums correct when they reach the int sign
   * bit.
   */
  public static int blendColors(int start, int end, int amount) {
    int remAdvance = 256 - amount;
    return ((start & 0xff) * remAdvance + (end & 0xff) * amount) >>> 8 |
          (((start & 0xff0000) * remAdvance + (end & 0xff0000) * amount) >>> 8 & 0xff0000) |
          (((start & 0x00ff00) * remAdvance + (end & 0x00ff00) * amount) >>> 8 & 0x00ff00);
  }

  private static int skipLeadingChar(String text, char target) {
    return skipChars(text, target, 0); 
  }

  /**
   * Returns the index of the first character at or after start that differs from target, or -1
   * when the rest is all target or start is past the end.
   */
  private static int skipChars(String text, char target, int start) {
    for (int i = start; i < text.length(); i++)
      if (text.charAt(i) != target) return i;
    return -1;
  }

  /**
   * Returns the index of the first space after the first non-space run, so "  ab cd" gives 4. If
   * no such space exists, or the text is all spaces, the text's length is returned.
   */
  private static int findTokenEnd(String text) {
    int charStart = skipLeadingChar(text, ' ');
    return charStart == -1 ? text.length() : text.indexOf(' ', charStart) == -1 ?
            text.length() : text.indexOf(' ', charStart);
  }

  /**
   * Returns the first non-space index at or after start, or the length when only spaces follow;
   * wrapLines uses it to step over the spaces after its first line.
   */
  private static int findWordEnd(String text, int start) {
    int nextSpace = skipChars(text, ' ', start);
    return nextSpace == -1 ? text.length() : nextSpace;
  }

  /**
   * Strips only ' ' characters, not other whitespace; null and "" are returned unchanged, and an
   * all-space string becomes "".
   */
  public static String trimSpaces(String text) {
    if (text == null || text.equals("")) return text;

    int endIndex = text.length();
    int begin    = skipLeadingChar(text, ' ');

    if (begin == -1)
      return ("");

    for (int i = endIndex - 1; i >= 0; i--)
      if (text.charAt(i) == ' ') endIndex--;
      else break;
    return text.substring(begin, endIndex);
  }

  public static String wrapText(String text, Font font, int textWidth, boolean fill) {
    return truncateWithSuffix(text, font, textWidth, fill, ellipsis);
  }

  /**
   * Text that is empty, fits in textWidth, or is given width 0 is returned as is. Otherwise
   * characters are appended until the prefix is wider than textWidth minus the closer's width. The
   * character that crossed the limit is then removed and the closer appended. With fill, runs of
   * spaces collapse to one as they are copied.
   */
  public static String truncateWithSuffix(String text, Font font, int textWidth, boolean fill,
                                          String closing) {
    if (text.length() == 0 || textWidth == 0)
      return text;

    if (font.stringWidth(text) <= textWidth) return text;

    int length      = text.length();
    // A closer longer than the text is cut to the text's length, so a two-character text gets ".."
    // rather than "...".
    String closer   = closing.length() > text.length() ? closing.substring(0, text.length()) : closing;
    int closerWidth = font.stringWidth(closer);
    int finalWidth  = textWidth - closerWidth;
    StringBuffer processedText = new StringBuffer("");
    boolean lastWasSpace = false;

    for (int i = 0; i < length - 1; i++) {
      char c = text.charAt(i);
      if (fill) {
        if (c == ' ') {
          if (!lastWasSpace) {
            processedText.append(' ');
            lastWasSpace = true;
          }
        } else {
          processedText.append(c);
          lastWasSpace = false;
        }
      } else {
        processedText.append(c);
      }

      // Measuring after each append finds the first prefix that overflows, and the loop stops
      // there.
      if (font.stringWidth(processedText.toString()) > finalWidth) {
        processedText.deleteCharAt(processedText.length() - 1);
        break;
      }
    }
    processedText.append(closer);

    return processedText.toString();
  }

  // Draws one vertical line per visible column, blending from start to end across the width.
  public static void drawHorizontalGradient(Canvas2 canvas, int start, int end, int startX,
                                            int y, int width, int height) {
    // Only columns inside the clip rectangle are drawn. When startX lies left of the clip, idx
    // starts at the number of hidden columns, so each visible column keeps the colour it would
    // have had without clipping.
    if (width == 0) return;

    int endX = startX + width;
    int leftX = canvas.getClipX();
    int crossLength = canvas.getClipWidth() + leftX;

    if (startX >= crossLength || endX <= leftX) return;

    int xPos = startX >= leftX ? startX : leftX;
    int idx  = startX >= leftX ? 0          : leftX - startX;

    int freeTop = canvas.getClipY();
    if (y >= freeTop + canvas.getClipHeight() || y + height <= freeTop)
      return;

    int freeRight = crossLength;
    if (endX <= crossLength)
      freeRight = endX;
    width <<= 8;
    int x = idx;
    do {
      // (x<<16)/(width<<8) equals x*256/width, so width 4 gives amounts 0, 64, 128 and 192, and
      // the end colour itself is never drawn.
      canvas.setColor(blendColors(start, end, (x << 8 << 8) / width));
      canvas.drawLine(xPos, y, xPos, y + height - 1);
      xPos++;
      x++;
    } while (xPos < freeRight);
  }

  // Draws one horizontal line per visible row, blending from start to end across the height.
  public static void fillVerticalGradient(Canvas2 canvas, int start, int end, int xPos,
                                          int startY, int width, int height) {
    // Vertical counterpart of drawHorizontalGradient: rows above the clip are skipped through idx,
    // and each visible row is drawn as one line of the full given width.
    if (height == 0) return;
    int height2 = height;
    int endY = startY + height2;
    int downY = canvas.getClipY();
    int freeBottom = canvas.getClipHeight() + downY;

    if (startY >= freeBottom || endY <= downY) return;

    int yPos = startY >= downY ? startY : downY;
    int idx  = startY >= downY ? 0          : downY - startY;

    int freeLeft = canvas.getClipX();
    if (xPos >= freeLeft + canvas.getClipWidth() ||
        xPos + width <= freeLeft) return;

    int freeBottom2 = freeBottom;
    if (endY <= freeBottom2)
      freeBottom2 = endY;
    height2 <<= 8;
    int y = idx;
    do {
      canvas.setColor(blendColors(start, end, (y << 8 << 8) / height2));
      canvas.drawLine(xPos, yPos, xPos + width - 1, yPos);
      yPos++;
      y++;
    } while (yPos < freeBottom2);
  }

  /**
   * Fills a tileSize square, shades it with diagonal lines, draws a tick when full, then outlines
   * it; pressed changes the shading range, tick colour and top/left edge colour. initialTop is
   * passed as the x coordinate and initialLeft as the y coordinate in every Canvas2 call.
   */
  public static void drawGlossyTile(Canvas2 canvas, int initialTop, int initialLeft, int tileSize,
                                    boolean full, boolean pressed) {
    canvas.setColor(-1);
    canvas.fillRect(initialTop, initialLeft, tileSize, tileSize);

    int startColor = 0xffb3b3b3;
    int spanColor  = 0xff0000ff;
    if (pressed) {
      startColor = 0xff808080;
      spanColor  = 0xff0000de;
    }

    // Line x joins points whose offsets from the corner add up to x. Running x to 1.5*tileSize
    // covers that part of the tile's 0 to 2*tileSize diagonal range and leaves the far corner with
    // the first fill.
    int endY      = 3 * tileSize / 2;
    int increment = tileSize;

    // Diagonal grey shading lines across the tile.
    for (int x = 0; x < endY; x++) {
      // The & applies after the addition and keeps one byte as a grey level. Unpressed, the
      // difference is zero, so every line gets 0xff; pressed, the level rises from 0xde by
      // 0x21*x/endY.
      int color = ((0xff0000ff - spanColor) * x / endY) + spanColor & 0xff;
      canvas.setColor((color << 16) | (color << 8) | color);
      // Up to x = tileSize each line runs between two tile edges; beyond that, both ends are
      // clamped to the tile's far sides.
      canvas.drawLine(initialTop + (x <= increment ? 0 : x - increment),
                      initialLeft + (x <= increment ? x : increment),
                      initialTop + (x <= increment ? x : increment),
                      initialLeft + (x <= increment ? 0 : x - increment));
    }

    if (full) {
      canvas.setColor(pressed ? 0xff3b63a3 : 0xffc8c8c8);
      drawTickMark(canvas, initialTop, initialLeft, tileSize);
    }

    // Right and bottom edges are drawn first and top and left last, so startColor wins at the
    // pixels the edges share.
    canvas.setColor(0xffb3b3b3);
    canvas.drawLine(initialTop, initialLeft + tileSize,
                    initialTop + tileSize, initialLeft + tileSize);
    canvas.drawLine(initialTop + tileSize, initialLeft, initialTop + tileSize,
                    initialLeft + tileSize);

    canvas.setColor(startColor);
    canvas.drawLine(initialTop, initialLeft, initialTop + tileSize, initialLeft);
    canvas.drawLine(initialTop, initialLeft, initialTop, initialLeft + tileSize);
  }

  /**
   * Three nested outlines: the given rectangle, then rings 1 and 2 pixels outside it.
   */
  public static void drawShadowBox(Canvas2 canvas, int x, int y, int width, int height) {
    canvas.setColor(0xff5691f0);
    canvas.drawRect( x, y, width, height);
    canvas.setColor(0xff81acf0);
    canvas.drawRect( x - 1, y - 1, width + 2, height + 2);
    canvas.setColor(0xff81acf0);
    canvas.drawRect( x - 2, y - 2, width + 4, height + 4);
  }

  /**
   * off is an inset of 1, or 2 from size 20. Strokes repeat at vertical offsets from -size/6 to
   * size/6 to thicken the mark: for size 12 the inner size is 9, and offsets 0, 1, -1, 2 and -2
   * give five strokes.
   */
  public static void drawTickMark(Canvas2 canvas, int x, int y, int size) {
    int off = 1;
    if (size >= 20) off++;

    for (int i = 0; i <= (size / 6); i++) {
      drawTickStroke(canvas, x + off, y + off, size - (off * 2) - 1, i);
      if (i > 0)
        drawTickStroke(canvas, x + off, y + off, size - (off * 2) - 1, -i);
    }
  }

  /**
   * Fills the outer shape in alternate, then a shape shrunk by strokeWidth on each side in fill,
   * leaving an alternate ring strokeWidth wide. Each shape's arc size equals its own width and
   * height.
   */
  public static void drawInsetBox(Canvas2 canvas, int x, int y, int width, int height, int fill,
    int alternate, int strokeWidth) {
    canvas.setColor(alternate);
    canvas.fillRoundRect(x, y, width, height, width, height);
    canvas.setColor(fill);
    canvas.fillRoundRect(x + strokeWidth, y + strokeWidth, width - (2 * strokeWidth),
                         height - (2 * strokeWidth), width - 2 * strokeWidth,
                         height - 2 * strokeWidth);
  }

  /**
   * The outer box reaches 2 pixels beyond the given area with a 1-pixel ring in alternate. The
   * inner box is inset by insetWidth-1 (2 for insetWidth 3), filled with -1 and ringed in
   * alternateFill.
   */
  public static void drawDoubleBorder(Canvas2 canvas, int x, int y, int widthDiff, int heightDiff,
                                      int insetWidth, int alternateFill, int fill,
                                      int alternate) {
    drawInsetBox(canvas, x - 2, y - 2, widthDiff + 4, heightDiff + 4, fill, alternate, 1);
    int offset = insetWidth - 1;
    drawInsetBox(canvas, x + offset, y + offset, widthDiff - offset * 2,
                 heightDiff - offset * 2, -1, alternateFill, 1);
  }

  public static void drawBevelFrame(Canvas2 canvas, int x, int y, int width, int height) {
    drawBevelFrameWithColors(canvas, x, y, width, height, topCornerColors, topEdgeColors,
                             sideColors, bottomCornerColors, bottomEdgeColors);
  }

  /**
   * Null tables fall back to the defaults. A 3x3 block is drawn at each corner, with the right
   * ones mirrored by column, then three edge rows between them, then three gradient columns per
   * side over the remaining height-6. The pieces meet without overlapping only when width and
   * height are at least 6.
   */
  public static void drawBevelFrameWithColors(Canvas2 canvas, int x, int y, int width, int height,
    int[][] topCorners, int[] topEdges, int[][] sides, int[][] bottomCorners,
    int[] bottomEdges) {
    if (topCorners == null)    topCorners = topCornerColors;
    if (topEdges == null)      topEdges   = topEdgeColors;
    if (sides == null)         sides      = sideColors;
    if (bottomCorners == null) bottomCorners = bottomCornerColors;
    if (bottomEdges == null)   bottomEdges   = bottomEdgeColors;

    for (int y2 = 0; y2 < 3; y2++) {
      for (int x2 = 0; x2 < 3; x2++) {
        canvas.setColor(topCorners[y2][x2]);
        canvas.fillRect(x + x2, y + y2, 1, 1);
        canvas.fillRect(x + width - (x2 + 1), y + y2, 1, 1);

        canvas.setColor(bottomCorners[y2][x2]);
        // Bottom rows start at height-3, so table row 0 is the third row from the bottom.
        canvas.fillRect(x + x2, y + y2 + (height - 3), 1, 1);
        canvas.fillRect(x + width - (x2 + 1), y + y2 + (height - 3), 1, 1);
      }

      canvas.setColor(topEdges[y2]);
      canvas.fillRect(x + 3, y + y2, width - 6, 1);

      canvas.setColor(bottomEdges[y2]);
      canvas.fillRect(x + 3, y + y2 + (height - 3), width - 6, 1);
    }

    for (int x2 = 0; x2 < 3; x2++) {
      // Column x2 counts inward from the edge on both sides, so the same sides entry colours
      // matching columns.
      fillVerticalGradient(canvas, sides[x2][0], sides[x2][1], x + x2, y + 3, 1, height - 6);
      fillVerticalGradient(canvas, sides[x2][0], sides[x2][1], x + width - (x2 + 1), y + 3, 1, height - 6);
    }
  }

  /**
   * Same layout as drawBevelFrame, using the inset tables.
   */
  public static void drawInsetFrame(Canvas2 canvas, int x, int y, int width, int height) {
    drawBevelFrameWithColors(canvas, x, y, width, height, insetTopCornerColors,
                             insetTopEdgeColors, insetSideColors, insetBottomCornerColors,
                             insetBottomEdgeColors);
  }

  /**
   * The gradient fills exactly the area inside the three-pixel border.
   */
  public static void drawFaceFrame(Canvas2 canvas, int x, int y, int width, int height){
    drawBevelFrame( canvas, x, y, width, height);
    fillVerticalGradient(canvas, faceColor, faceShadowColor, x + 3, y + 3, width - 6, height - 6);
  }

  public static void drawPanel(Canvas2 canvas, int left, int top, Widget widget) {
    drawFaceFrame(canvas, left, top, widget.getWidth(), widget.getHeight());
  }

  // Draws one stroke of a check mark, shifted vertically by offset.
  private static void drawTickStroke(Canvas2 canvas, int left, int top, int size, int offset) {
    // With s = size, the vertex is at (left + s/2 - s/8, top + s - s/4). The long arm runs
    // up-right to (left + s - s/8, top + s/2 - s/4), the short arm runs up-left, and every y is
    // shifted by -offset. For size 9, s/8 is 1 and s/4 is 2, so the vertex is at (left+3, top+7).
    int xDiff = -size / 8;
    int yDiff = -size / 4;
    int x = left + size / 2;
    int y = top + size;

    canvas.drawLine(x + xDiff, y + yDiff - offset, left + size + xDiff, top + size / 2 +
                    yDiff - offset);
    canvas.drawLine(x + xDiff, y + yDiff - offset, left + size / 4 + xDiff,
                    top + 3 * size / 4 + yDiff - offset);
  }

  /**
   * Stable insertion sort that reorders both lists by the values list, moving each key with its
   * value. The comparisons put smaller values first, so values 5, 2, 7 end as 2, 5, 7, and equal
   * values keep their order. Lists shorter than two are left as they are.
   */
  public static void sortPairsDescending(LongList keys, LongList values) {
    if (keys.size() < 2) return;

    int position2;
    long key;
    long value;

    for (int position = 1; position < keys.size(); position++) {
      key   = keys.get(position);
      value = values.get(position);

      for (position2 = position - 1; position2 >= 0;
           position2--) {
        if (values.get(position2) <= value)
          break;
        // Entries whose values are larger than the held value move one slot right, opening the gap
        // where the held pair goes.
        keys.set(keys.get(position2), position2 + 1);
        values.set(values.get(position2), position2 + 1);
      }

      // position2 stopped one slot below the gap.
      position2++;
      if (position != position2) {
        keys.set(key, position2);
        values.set(value, position2);
      }
    }
  }

  /**
   * Same insertion sort with the comparison reversed, so larger values come first: 5, 2, 7 becomes
   * 7, 5, 2, and equal values keep their order.
   */
  public static void sortPairsAscending(LongList keys, LongList values) {
    if (keys.size() < 2) return;

    int position2;
    long key;
    long value;

    for (int position = 1; position < keys.size(); position++) {
      key   = keys.get(position);
      value = values.get(position);

      for (position2 = position - 1; position2 >= 0;
           position2--) {
        if (values.get(position2) >= value)
          break;
        keys.set(keys.get(position2), position2 + 1);
        values.set(values.get(position2), position2 + 1);
      }

      position2++;
      if (position != position2) {
        keys.set(key, position2);
        values.set(value, position2);
      }
    }
  }

  /**
   * Wraps text into lines no wider than width. A positive leadingOffset narrows only the first
   * line. Lines past maxLines are folded into the last kept line, and spaces can be trimmed from
   * both ends of each line.
   */
  public static String[] wrapLines(int width, int maxLines, Font font, String text,
                                   int leadingOffset, boolean removeExtraSpaces) {
    // Empty text gives a single empty line.
    if (text.length() == 0)
      return (new String[] { text });

    String[] wrappedLines;
    String[] lines;

    if (leadingOffset > 0) {
      int tokenLength = findTokenEnd(text);
      int minWidth    = tokenLength < text.length() ? font.stringWidth(text.substring(0,
                        tokenLength)) : font.stringWidth(text);

      // minWidth grows to the widest single character, so the narrowed first line has to hold the
      // first token and any one glyph.
      for (int i = 0; i < text.length(); i++)
        minWidth = Math.max(minWidth, font.charWidth(text.charAt(i)));

      String firstLine;

      // If the narrowed width is not larger than minWidth, the first line is left empty and all
      // the text goes to the following lines.
      if ((width - leadingOffset) > minWidth && (lines =
            TextLayout.wrapText(font, text, width - leadingOffset, 1, TextLayout.EMOJI_PROVIDER, TextLayout.FONT_PROVIDER, true)).length > 0)
        firstLine = lines[0];
      else
        firstLine = "";

      // The remainder starts at firstLine's length in text, after skipping any spaces found there.
      int requiredSpaceIndex = findWordEnd(text, firstLine.length());
      String subsequentText = text.substring(requiredSpaceIndex);
      lines = new String[0];
      // A remainder of exactly "\n" adds no further lines.
      if (!"\n".equals(subsequentText))
        lines = TextLayout.wrapText(font, subsequentText, width, Integer.MAX_VALUE,
                    TextLayout.EMOJI_PROVIDER, TextLayout.FONT_PROVIDER, true);

      String[] result = new String[lines.length + 1];
      result[0] = firstLine;
      System.arraycopy(lines, 0, result, 1, lines.length);

      lines = result;
    } else {
      lines = TextLayout.wrapText(font, text, width, -1, TextLayout.EMOJI_PROVIDER, TextLayout.FONT_PROVIDER, true);
    }

    if (lines.length > maxLines) {
      wrappedLines = new String[maxLines];
      System.arraycopy(lines, 0, wrappedLines, 0, maxLines - 1);
      wrappedLines[maxLines - 1] = wrapText(lines[maxLines - 1] + " " +
                                   lines[maxLines], font, width, false);
    } else {
      wrappedLines = lines;
    }

    // Trimming runs after truncation, so the spaces that wrapping leaves at line ends are removed
    // as well.
    if (removeExtraSpaces)
      for (int i = 0; i < wrappedLines.length; i++)
        wrappedLines[i] = trimSpaces(wrappedLines[i]);

    return (wrappedLines);
  }
}
