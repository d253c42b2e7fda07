/*
 * Renders newline-split text inside a padded item with per-line fonts and several optional extras:
 * a decoration image placed before one line, a right-edge style image, and, off touch UIs, a
 * right-aligned indicator made of a string-table text and a glyph. setText builds the line array,
 * an empty truncation cache of the same length and, for a single overflowing unwrapped line, a
 * Marquee. paintContent fills the cache lazily and uses the Marquee only while focused. Focus
 * changes clear the cache and width changes re-run setText, so truncation follows the current
 * fonts and width. computeSize derives height from the same per-line fonts as painting.
 */
package app.widget;

import app.core.AppContext;
import app.input.KeyPress;
import app.input.MotionSample;
import app.model.StringTable;
import app.text.Canvas2;
import app.text.Font;
import app.text.GlyphProvider;
import app.text.Image;
import app.text.Marquee;
import app.text.TextLayout;
import app.ui.ImageView;
import app.ui.WidgetPainter;
import app.ui4.ComponentSpec;
import app.ui4.TextSpan;
import app.ui4.UiHelper;
import html.TextUtil;

public class TextComponent extends BaseTextItem {
  /**
   * '\0' means no access key; hasAccessKey and getEventIndex test against it.
   */
  private char accessKey;
  private static final char iconGlyph = UiHelper.glyphU;
  private int[][] frameWidths;
  private int[] frameHeights;
  private final GlyphProvider glyphFont;
  protected String[] lines;
  private boolean enabled;
  private int textColor;
  private int iconColor;
  private boolean sticky;
  protected int borderColor;
  protected String[] clippedLines;
  private Marquee singleLineLabel;
  protected int selectedColor;
  private int[][] frameColors;
  private int[] frameOffsets;
  private int[][] frameShades;
  protected boolean selected;
  private final boolean hasIcon;
  protected final int maxIndex;
  private final int extraIndex;
  protected final Font[] fonts;
  private ImageView decoration;
  private final ComponentSpec style;
  private final boolean wrapText;
  /**
   * Static, so every construction overwrites it for all instances; 1 right-aligns truncated lines.
   */
  private static int rtlMode;
  private final int glyphWidth;

  public TextComponent(int x, int y, int width, int leftPad, int rightPad, Font font, String text, boolean hasUser) {
    this(x, y, width, leftPad, rightPad, font, text, hasUser, 0, null, null);
  }

  public TextComponent(int x, int y, int width, int padding, int rightPadding, Font font,
                       String text, boolean showIcon, int maxIcon, Font[] subFonts, Image iconBmp) {
    this(x, y, width, padding, rightPadding, font, text, showIcon, maxIcon, maxIcon, subFonts, new ImageView(iconBmp), null);
  }

  public TextComponent(int x, int y, int width, int leftPad, int rightPad, Font font,
                       String text, boolean isUser, int maxIcon, int element, Font[] subFonts,
                       ImageView icon, ComponentSpec componentSpec) {
    // Initial height is one default-font line plus vertical padding; computeSize replaces it once
    // the lines are known.
    super(x, y, width, font.getHeight() + getPadding() * 2, leftPad, rightPad, font);
    this.enabled = true;
    this.accessKey = '\0';
    this.textColor = -16621882;
      this.iconColor = -16777216;
      this.sticky = false;
      this.selectedColor = -1571;
      this.borderColor = -2687;
      this.selected = false;
      this.glyphFont = UiHelper.getInstance().getMainLayout();
      this.hasIcon = isUser;
      this.maxIndex = maxIcon;
      this.extraIndex = element;
      this.fonts = subFonts;
      this.decoration = icon;
      this.style = componentSpec;
      this.wrapText = componentSpec != null && componentSpec.wrapping;
      // hasIcon, wrapText and glyphWidth must be set before setText and computeSize below, which
      // read them through getIconWidth and computeContentWidth.
      this.glyphWidth = this.glyphFont.getGlyphWidth(iconGlyph);
    this.setText(text);
    computeSize(false);
    AppContext.getInstance();
    if (AppContext.isHighRes()) {
        rtlMode = 1;
    } else {
      rtlMode = 0;
    }
  }

  /**
   * Sums horizontal space reserved beside the text: indicator width plus 2, style image plus 8,
   * and decoration plus 8 (or a bare 4). The last is skipped when the marquee draws the line.
   * Indicator 30, image 16 and decoration 20 give 32 + 24 + 28 = 84.
   */
  private int computeContentWidth() {
    int width = 0;
    if (hasIcon && !AppContext.getInstance().isTouchUi()) {
      width = 0 + (getIconWidth() + 2);
    }
    Image image = getStyleIcon();
    if (image != null) {
      width = width + image.getWidth() + 4 + 4;
    }
    if (lines.length == 1 && usesSingleLineLabel() && !wrapText) {
      return width;
    }
    return width + (getDecoration() != null ? 4 + (getDecoration().getPreferredWidth() + 4) : 4);
  }

  private Image getStyleIcon() {
    if (style != null) {
      TextSpan left = style.rightEdge;
      if (style.hasRightEdge()) {
          return left.bitmap;
      }
    }
    return null;
  }

  private boolean usesSingleLineLabel() {
    if (hasFocus()) {
      if (singleLineLabel != null) {
        return true;
      }
    }
    return false;
  }

  private int getIconWidth() {
    if (!hasIcon || AppContext.getInstance().isTouchUi()) {
      return 0;
    }
    // Glyph width plus the 4-pixel right margin and 8-pixel gap that paintContent leaves around
    // the glyph, plus the indicator text width.
    return this.glyphWidth + 8 + 4 + this.font.stringWidth(StringTable.getString(170));
  }

  protected boolean hasAccessKey() {
    return this.accessKey != '\0';
  }

  @Override
  public int getEventIndex(KeyPress keyPress) {
    int result;
    // hasFocus is read before focusIfAble, so the result follows the state before focusing: -3 when
    // sticky or root, else -2.
    if (this.accessKey != '\0' && keyPress.getKeyCode() == this.accessKey) {
      boolean root = hasFocus();
      focusIfAble();
      return (this.sticky || root) ? -3 : -2;
    }
    if (!hasFocus()) {
      return super.getEventIndex(keyPress);
    }
    // When focused, repeat counts 4 and 11 give -4 only for items with the indicator, and 7 gives
    // -3; anything else is left to the base widget.
    switch (keyPress.getRepeatCount()) {
      case 4:
      case 11:
        result = this.hasIcon ? -4 : -1;
        break;
      case 7:
        result = -3;
        break;
      default:
        result = super.getEventIndex(keyPress);
        break;
    }
    return result;
  }

  @Override
  public String getText() {
    return this.text;
  }

  protected Font fontFor(int line, boolean header1) {
    // Without a fonts array, or past its end, lines use the default font.
    return this.fonts != null && line < this.fonts.length ? this.fonts[line] : this.font;
  }

  public void setColors(int textColor, int iconColor) {
    this.textColor = textColor;
    this.iconColor = iconColor;
  }

  @Override
  public void setText(String text) {
    this.text = text;
    this.lines = TextUtil.split(text, '\n');
    // Cache length always matches lines; entries stay null until paint truncates them.
    this.clippedLines = new String[this.lines.length];
    // A marquee is only made for exactly one line that overflows and does not wrap; its width
    // leaves room for the indicator.
    if (this.lines.length == 1 && this.font.stringWidth(this.lines[0]) > getAvailableWidth() && !this.wrapText) {
      this.singleLineLabel = new Marquee(this.font, this.text, (getAvailableWidth() - getIconWidth()),
              -14006936);
    } else {
      this.singleLineLabel = null;
    }
  }

  protected void drawClippedLine(Canvas2 canvas, int x, int y, int line, Font font) {
    // Expects paintContent to have filled this cache entry first.
    font.drawString(canvas, this.clippedLines[line], x, y);
  }

  @Override
  protected void onStateChanged(boolean focused) {
    // Cached truncations are cleared because fontFor receives the focus state, and subclasses such
    // as ListItemBox pick different fonts by it.
    int N = this.clippedLines.length;
    for (int i = 0; i < N; i = i + 1) {
      this.clippedLines[i] = null;
    }
    super.onStateChanged(focused);
  }

  @Override
  protected int hitTestSecondary(MotionSample motion, int x, int y) {
    return motion.isMotionActive() ? -3 : -1;
  }

  public void setFrame(int[][] colors, int[] offsets, int[][] shades, int[][] widths, int[] heights) {
    this.frameColors = colors;
    this.frameOffsets = offsets;
    this.frameShades = shades;
    this.frameWidths = widths;
    this.frameHeights = heights;
  }

  public ImageView getDecoration() {
    return this.decoration;
  }

  @Override
  protected void paintContent(Canvas2 canvas, int x, int y) {
    int pad = getPaddingOffset();
     int width = getWidth();
     int height = getHeight();
     // Background: focused and selected gets the bevel frame plus a gradient inset 3 pixels;
     // focused only gets the panel; selected only gets the reversed gradient over the full bounds.
     // Otherwise the marquee is reset so it starts over on next focus.
     if (hasFocus()) {
       if (this.selected) {
         WidgetPainter.drawBevelFrameWithColors(canvas, x, y, width, height,
                 this.frameColors, this.frameOffsets, this.frameShades,
                 this.frameWidths, this.frameHeights);
         WidgetPainter.fillVerticalGradient(canvas, this.selectedColor, this.borderColor, x + 3, y + 3,
                 width - 6, height - 6);
       } else {
         WidgetPainter.drawPanel(canvas, x, y, this);
       }
       if (this.hasIcon && !AppContext.getInstance().isTouchUi()) {
         this.font.setColor(this.iconColor);
         int w = getIconWidth();
         // The indicator text starts w pixels from the right edge and the glyph sits 4 pixels in
         // from it, leaving 8 pixels between them; both are centred vertically.
         int left = (getWidth() + x) - w;
         int top = ((getHeight() - this.font.getHeight()) / 2) + y;
         this.font.drawString(canvas, StringTable.getString(170), left, top);
         int glyphY = (y + ((getHeight() - this.glyphFont.getGlyphHeight(iconGlyph)) / 2));
         this.glyphFont.drawGlyph(iconGlyph, canvas, ((getWidth() + x) - this.glyphWidth) - 4, glyphY);
       }
     } else if (this.selected) {
       WidgetPainter.fillVerticalGradient(canvas, this.borderColor, this.selectedColor, x, y, width, height);
     } else {
       if (this.singleLineLabel != null) {
         this.singleLineLabel.reset();
       }
     }
     Image rightIcon = getStyleIcon();
     if (rightIcon != null) {
       canvas.drawImage(rightIcon, (getWidth() + x) - rightIcon.getWidth() - 4,
               ((getHeight() - rightIcon.getHeight()) / 2) + y);
     }
     // Disabled items use a fixed alternate colour instead of textColor.
     this.font.setColor(this.enabled ? this.textColor : -3618616);
     int textX = x + this.leftPad;
     int textY = y + pad;
     // The loop runs unless the marquee applies: exactly one line, focused, marquee present, no
     // wrapping.
     if (this.lines.length != 1 || !usesSingleLineLabel() || this.wrapText) {
       for (int i = 0; i < this.lines.length; i = i + 1) {
         Font font = fontFor(i, hasFocus());
         // The decoration is drawn before line extraIndex. textX is not reset, so this and every
         // later line shift right by 4 + width + 4.
         if (i == this.extraIndex && getDecoration() != null && getDecoration().hasImage()) {
           // The clip is saved, narrowed to the widget and restored, so the decoration cannot draw
           // outside it.
           int prevClipX = canvas.getClipX();
           int prevClipY = canvas.getClipY();
           int prevClipW = canvas.getClipWidth();
           int prevClipH = canvas.getClipHeight();
           canvas.clipRect(x, y, width, height);
           // vertically centre the decoration against the line's ascent
           int iconY = textY;
           if (font != null) {
             int iconHeight = getDecoration().getPreferredHeight();
             int textHeight = font.getAscent() + 1;
             if (textHeight > iconHeight) {
               // Ascent 11 gives textHeight 12; with an 8-pixel image, iconY = textY + (12 - 8 +
               // 1)/2 = textY + 2.
               iconY = (textHeight - iconHeight + 1) / 2 + textY;
             }
           }
           textX += 4;
           getDecoration().paint(canvas, textX, iconY);
           canvas.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
           textX += getDecoration().getPreferredWidth() + 4;
         }
         int lineX = textX;
         if (rtlMode == 1 && font != null) {
           // Right alignment to the widget's edge applies only to truncated lines; wrapped lines
           // are drawn at textX.
           lineX = (x + getWidth()) - font.stringWidth(this.lines[i]);
         }
         // Lines with a null font are neither drawn nor advance textY.
         if (font != null) {
           int contentWidth = computeContentWidth();
           if (this.wrapText) {
             String[] wrappedLines = WidgetPainter.wrapLines(width - contentWidth, Integer.MAX_VALUE, font,
                     this.lines[i], 0, true);
             int line = 0;
             while (line < wrappedLines.length) {
               font.drawString(canvas, wrappedLines[line], textX, textY);
               textY = textY + font.getHeight();
               line++;
             }
           } else {
             if (this.clippedLines[i] == null) {
               // Truncation to getWidthFor(i) minus the reserved width, with a "..." suffix, runs
               // once per line until the cache is cleared.
               this.clippedLines[i] = TextLayout.truncateWithSuffix(this.lines[i], font,
                       getWidthFor(i) - contentWidth, "...");
             }
             drawClippedLine(canvas, lineX, textY, i, font);
             textY = font.getHeight() + textY;
           }
         }
       }
     } else {
       this.singleLineLabel.paint(canvas, textX, textY);
     }
     // setColor changes the Font object itself, so its colour is reset after drawing.
     this.font.setColor(0);
  }

  protected void computeSize(boolean header) {
    int padding = getPaddingOffset() * 2;
     for (int i = 0; i < this.lines.length; i = i + 1) {
       Font font = fontFor(i, header);
       // Lines with a null font are skipped, as in paint.
       if (font == null) {
         continue;
       }
       // Wrapped lines are measured with the same width as in paint, so the height fits all
       // wrapped rows.
       if (this.wrapText) {
         String[] lines = WidgetPainter.wrapLines(getWidth() - computeContentWidth(), Integer.MAX_VALUE, font,
                 this.lines[i], 0, true);
         padding = (font.getHeight() * lines.length) + padding;
       } else {
         padding = font.getHeight() + padding;
       }
     }
     // Height is at least the decoration plus padding: pad 2 and two 10-pixel lines give 24, but a
     // 30-pixel decoration raises it to 34.
     setHeight(Math.max(padding,
             (getDecoration() == null ? 0 : getDecoration().getPreferredHeight()) + (getPaddingOffset() * 2)));
  }

  public ComponentSpec getStyle() {
    return this.style;
  }

  @Override
  public void onIndexChanged(int line) {
    // Refreshes only while the marquee is in use; the decoration is told of the index as well.
    if (usesSingleLineLabel()) {
        refresh();
    }
    if (this.decoration != null) {
        this.decoration.onIndexChanged(line);
    }
  }

  @Override
  protected void onResized(int a, int width, int widthSpec, int heightSpec) {
    // A width change re-runs setText, rebuilding the marquee decision and emptying the truncation
    // cache for the new width.
    if (widthSpec != getWidth()) {
        setText(this.text);
    }
  }

  public void setEnabled(boolean enabled) {
      this.enabled = enabled;
  }

  public boolean isFocusable() {
      return this.enabled;
  }

  public void setSelected(boolean selected) {
      this.selected = selected;
  }
}
