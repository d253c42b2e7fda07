/*
 * Lays out and paints a callout bubble holding a primary item and an optional secondary item. Each
 * item has an optional image on the left, wrapped text lines with per-line fonts and an optional
 * name tag on the right. The constructor measures icon and trailer widths and splits each item's
 * joined labels into lines. computeLayout then derives the height from the same wrapped text that
 * paintContent later draws. Focus changes the frame colours, and the view is focusable only when
 * expandable.
 */
package app.widget;

import app.input.KeyPress;
import app.input.MotionSample;
import app.text.Canvas2;
import app.text.Font;
import app.ui.ImageView;
import app.ui.Widget;
import app.ui.WidgetPainter;
import app.ui4.ComponentSpec;
import app.ui4.ItemInfo;
import app.ui4.TextSpan;
import app.ui4.UiHelper;
import app.images.LazyImageView;
import html.TextUtil;

/**
 * A bubble containing one or more labels.
 */
public class CalloutView extends Widget {
  private static final int CONTENT_MARGIN = 4;
  private static final int CONTENT_PADDING = 8;

  /**
   * These five tables are passed together to drawBevelFrameWithColors for the unfocused frame;
   * accentColors and secondaryAccentColors are the pointer outline colours drawBevel uses when
   * unfocused and focused.
   */
  private static final int[][] backgroundColors = { { 0xffffff, 0xfbfbfb, 0xf3f3f3 },
      { 0xfbfbfb, 0xdddddd, 0xA5A5A5 }, { 0xf3f3f3, 0xa5a5a5, 0xD3D3D3 } };
  private static final int[] bevelColors = { 0xefefef, 0x929292, 0xefefef };
  private static final int[][] shadowColors = { { 0xebebeb, 0xe7e7e7 }, { 0x929292, 0x595959 },
      { 0xebebeb, 0xd3d3d3 } };
  private static final int[][] highlightColors = { { 0xefefef, 0x757575, 0xacacac },
      { 0xf3f3f3, 0xcccccc, 0x757575 }, { 0xfbfbfb, 0xefefef, 0xdfdfdf } };
  private static final int[] textColors = { 0xd4d4d4, 0x595959, 0xd7d7d7 };
  private static final int[] accentColors = { 0x595959, 0x929292 };
  private static final int[] secondaryAccentColors = { 0x2c5992, 0x6192c7 };

  private final Font defaultFont;
  private final ComponentSpec primaryItem;
  private final ComponentSpec secondaryItem;

  private final boolean expandable;

  private ImageView primaryLabel;
  private String[] primaryLines;
  private Font[] primaryFonts;
  /**
   * Horizontal space reserved left of the text; text width is the widget width minus the icon and
   * trailer widths.
   */
  private int primaryIconWidth;
  private int primaryTrailerWidth;

  private ImageView secondaryLabel;
  private String[] secondaryLines;
  private Font[] secondaryFonts;
  private int secondaryIconWidth;
  private int secondaryTrailerWidth;

  public CalloutView(int x, int y, int width, Font defaultFont, ComponentSpec primaryItem,
      ComponentSpec secondaryItem, boolean expandable) {
    // Height starts at 0 and is set by computeLayout once all measurements exist.
    super(x, y, width, 0);
    this.defaultFont = defaultFont;
    this.primaryItem = primaryItem;
    this.secondaryItem = secondaryItem;
    this.expandable = expandable;

    primaryLabel = createLabel(primaryItem);
    primaryLines = TextUtil.split(UiHelper.joinLabels(primaryItem.items), '\n');
    primaryFonts = UiHelper.getFonts(primaryItem.items);
    primaryIconWidth = measureIconWidth(primaryItem);
    primaryTrailerWidth = measureTrailerWidth(defaultFont, primaryItem);

    if (hasSecondaryItem()) {
      secondaryLabel = createLabel(secondaryItem);
      secondaryLines = TextUtil.split(UiHelper.joinLabels(secondaryItem.items), '\n');
      secondaryFonts = UiHelper.getFonts(secondaryItem.items);
      secondaryIconWidth = measureIconWidth(secondaryItem);
      secondaryTrailerWidth = measureTrailerWidth(defaultFont, secondaryItem);
    }

    computeLayout();
  }

  /**
   * For each source line, adds its font height times the number of wrapped lines at width. width
   * must match the one paintContent uses, or painted text and computed height disagree.
   */
  private int measureLinesHeight(int width, String[] lines, Font[] fonts) {
    int totalHeight = 0;
    for (int i = 0; i < lines.length; i++) {
      Font font = fontAt(i, fonts);
      String[] wrapped = wrapLines(lines, i, width, font);
      totalHeight += font.getHeight() * wrapped.length;
    }
    return totalHeight;
  }

  private static int measureIconWidth(ComponentSpec item) {
    ImageView label = createLabel(item);
    // 4 px with no image, otherwise 4 + image width + 8; for example, a 16 px image gives 28.
    return !label.hasImage() ? 4 : 4 + label.getPreferredWidth() + 4 + 4;
  }

  private static int measureTrailerWidth(Font defaultFont, ComponentSpec item) {
    // 4 px with no name, otherwise the name width plus 8.
    return item.second == null || TextUtil.isEmpty(item.second.name) ? 4 : 4
        + defaultFont.stringWidth(item.second.name) + 4;
  }

  private Font fontAt(int index, Font[] fonts) {
    // Lines beyond the font array fall back to defaultFont, so fonts may be shorter than lines.
    return index >= fonts.length ? defaultFont : fonts[index];
  }

  /**
   * Draws the small pointer leftward from x: one pair of outline strokes per colour, each shifted
   * by one pixel, then five vertical strokes in color to fill it.
   */
  private void drawBevel(Canvas2 canvas, int x, int y, int[] colors, int color) {
    for (int i = 0; i < colors.length; i++) {
      canvas.setColor(colors[i]);
      canvas.drawLine(x, y + i, x + i - CONTENT_MARGIN, y + CONTENT_MARGIN);
      canvas.drawLine(x + i - CONTENT_MARGIN, y + CONTENT_MARGIN, x,
          y + CONTENT_MARGIN + CONTENT_MARGIN - i);
    }
    canvas.setColor(color);
    for (int i = 0; i <= CONTENT_MARGIN; i++) {
      canvas.drawLine(x - i + CONTENT_MARGIN / 2, y + i, 
          x - i + CONTENT_MARGIN / 2,
          y + CONTENT_MARGIN + CONTENT_MARGIN - i);
    }
  }

  private String[] wrapLines(String[] lines, int i, int width, Font font) {
    // No line limit is passed, so a long line wraps into as many lines as it needs.
    return WidgetPainter.wrapLines(width, Integer.MAX_VALUE, font, lines[i], 0, true);
  }

  private static ImageView createLabel(ComponentSpec info) {
    TextSpan label = info.leftEdge;
    // Without a left edge or its source, an empty ImageView is returned, so the label fields are
    // never null.
    return label == null || label.source == null ? new ImageView(null) : new LazyImageView(
        label.source, label.colorSource);
  }

  private boolean hasSecondaryItem() {
    return secondaryItem != null;
  }

  private void computeLayout() {
    int primaryTextHeight = measureLinesHeight(getWidth() - (primaryIconWidth + primaryTrailerWidth),
        primaryLines, primaryFonts);
    // Example: padding 3 and three 12 px lines give 6 + 36 = 42, which is raised to the primary
    // image height plus 6 if that is taller.
    int height = BaseTextItem.getPadding() * 2 + primaryTextHeight;

    if (hasSecondaryItem()) {
      // The secondary text is narrower because it also loses its own icon and trailer widths,
      // matching the width paintContent uses.
      int secondaryTextHeight = measureLinesHeight(getWidth() - (primaryIconWidth + primaryTrailerWidth)
          - (secondaryIconWidth + secondaryTrailerWidth), secondaryLines, secondaryFonts);
      height += secondaryTextHeight;
    }
    setHeight(Math.max(height, primaryLabel.getPreferredHeight() + BaseTextItem.getPadding() * 2));
  }

  @Override
  public int getEventIndex(KeyPress event) {
    int res;
    if (hasFocus()) {
      // When focused, a key event with repeat count 7 maps to -3; every other event goes to the
      // base widget.
      switch (event.getRepeatCount()) {
      case 7:
        res = -3;
        break;
      default:
        res = super.getEventIndex(event);
      }
    } else {
      res = super.getEventIndex(event);
    }
    return res;
  }

  public ItemInfo getPrimaryInfo() {
    return primaryItem;
  }

  @Override
  protected int hitTestSecondary(MotionSample motion, int offset, int x) {
    // An active motion maps to -3, otherwise -1.
    return motion.isMotionActive() ? -3 : -1;
  }

  @Override
  protected void paintContent(Canvas2 canvas, int x, int y) {
    int width = getWidth();
    int height = getHeight();

    if (primaryLabel.hasImage()) {
      // The current clip is saved and restored around the image, so the image is confined to the
      // widget bounds while later drawing is not.
      int translateX = canvas.getClipX();
      int translateY = canvas.getClipY();
      int clipWidth = canvas.getClipWidth();
      int clipHeight = canvas.getClipHeight();

      canvas.clipRect(x, y, width, height);
      primaryLabel.paint(canvas, x, y + BaseTextItem.getPadding());
      canvas.setClip(translateX, translateY, clipWidth, clipHeight);
    }

    // drawBevel draws the pointer leftward from bubbleLeft, into the icon area.
    int bubbleLeft = x + primaryIconWidth - CONTENT_MARGIN;
    int bubbleRight = getWidth() - primaryIconWidth + CONTENT_MARGIN;

    if (hasFocus()) {
      WidgetPainter.drawFaceFrame(canvas, bubbleLeft, y, bubbleRight, getHeight());
      drawBevel(canvas, bubbleLeft, y + CONTENT_PADDING, secondaryAccentColors, 0xf7fbff);
    } else {
      WidgetPainter.drawBevelFrameWithColors(canvas, bubbleLeft, y, bubbleRight, getHeight(),
          backgroundColors, bevelColors, shadowColors, highlightColors, textColors);
      // The gradient fills the inside of the frame, inset by CONTENT_MARGIN - 1 on each side.
      WidgetPainter.fillVerticalGradient(canvas, 0xfbfbfb, 0xdddddd, bubbleLeft
          + CONTENT_MARGIN - 1, y + CONTENT_MARGIN - 1, bubbleRight
          - (CONTENT_MARGIN + CONTENT_MARGIN - 2), getHeight()
          - (CONTENT_MARGIN + CONTENT_MARGIN - 2));
      drawBevel(canvas, bubbleLeft, y + CONTENT_PADDING, accentColors, 0xfbfbfb);
    }

    // The trailer name is drawn right-aligned on a filled rectangle at the top right, half a
    // margin from the top.
    if (primaryItem.second != null && !TextUtil.isEmpty(primaryItem.second.name)) {
      int trailerWidth = defaultFont.stringWidth(primaryItem.second.name);
      canvas.setColor(0x7c9cd2);
      canvas.fillRect(x + width - (CONTENT_MARGIN + trailerWidth - 1),
          y + CONTENT_MARGIN / 2, trailerWidth + 1, defaultFont.getHeight());
      defaultFont.drawString(canvas, primaryItem.second.name,
          x + width - (trailerWidth + CONTENT_MARGIN / 2),
          y + CONTENT_MARGIN / 2);
    }

    int textX = x + primaryIconWidth;
    int textY = y + BaseTextItem.getPadding();
    int textWidth = width - (primaryIconWidth + primaryTrailerWidth);

    // textY advances by one font height per wrapped line, and the secondary text continues from
    // where the primary text ended.
    for (int i = 0; i < primaryLines.length; i++) {
      Font font = fontAt(i, primaryFonts);
      String[] wrapped = wrapLines(primaryLines, i, textWidth, font);
      for (int j = 0; j < wrapped.length; j++) {
        font.drawString(canvas, wrapped[j], textX, textY);
        textY += font.getHeight();
      }
    }

    if (hasSecondaryItem()) {
      // The secondary image sits one margin below the primary text, but the secondary text starts
      // at textY itself.
      int labelY = textY + CONTENT_MARGIN;

      if (secondaryLabel.hasImage()) {
        int translateX = canvas.getClipX();
        int translateY = canvas.getClipY();
        int clipWidth = canvas.getClipWidth();
        int clipHeight = canvas.getClipHeight();

        canvas.clipRect(x, y, width, height);
        secondaryLabel.paint(canvas, x + primaryIconWidth + CONTENT_MARGIN, labelY);
        canvas.setClip(translateX, translateY, clipWidth, clipHeight);
      }

      // These shifts must match computeLayout, so the painted text uses the width its height was
      // measured for.
      textX += secondaryIconWidth;
      textWidth = width - (primaryIconWidth + primaryTrailerWidth)
          - (secondaryIconWidth + secondaryTrailerWidth);

      for (int i = 0; i < secondaryLines.length; i++) {
        Font font = fontAt(i, secondaryFonts);
        String[] wrapped = wrapLines(secondaryLines, i, textWidth, font);
        for (int j = 0; j < wrapped.length; j++) {
          font.drawString(canvas, wrapped[j], textX, textY);
          textY += font.getHeight();
        }
      }
    }
  }

  @Override
  public boolean isFocusable() {
    return expandable;
  }
}
