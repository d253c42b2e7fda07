/*
 * Displays read-only text that may span several lines, with optional per-line fonts, an icon
 * widget beside one line, a model image and clear hint on the right, and a highlight shape or
 * focus frame. setText splits the text into lines, resets the truncation cache and builds a
 * scrolling marquee when a single line is too wide. measure sets the height from the lines.
 * onPaint draws them, either truncating and caching each line or wrapping it when the model asks.
 * Subclasses control what is shown through getLineFont: a null font hides a line in both measure
 * and paint.
 */
package ui;

import app.core.AppContext;
import app.input.KeyPress;
import app.input.MotionSample;
import html.TextUtil;
import app.mapview.IconInfo;
import app.mapview.SuggestMovementMethod;
import app.mapview.Theme;
import app.strings.ResourceStrings;
import app.text.Font;
import app.text.Canvas2;
import app.text.Image;
import app.text.Marquee;
import app.text.GlyphProvider;
import app.text.TextLayout;
import ui.widget.Icon;
import app.ui.WidgetPainter;

/**
 * Uneditable text box. If available, draws highlighting shape.
 */
public class TextBox extends Widget {
    private static final char ICON_CHAR = Theme.iconChar;

    /** Coordinates for points outlining highlight shape. */
    private int[][] pointsX, texCoords, pointsZ;

    /** Coordinates for points outlining highlight shape. */
    private int[] pointsY, texIndex;

    /** Lines created by splitting text on newlines. */
    protected String[] lines;

    /** For saving lines truncated to available width. */
    protected String[] cachedLines;

    /** If not <code>null</code>, used when <code>lines</code> is 1. */
    private Marquee singleLine;

    /**
     * Glyph source for the clear hint's icon; the glyph's width is cached in iconWidth.
     */
    private final GlyphProvider font2 = Theme.current().defaultStyle();

    /**
     * Read by subclasses such as CollapsibleBox to decide which lines stay visible.
     */
    protected final int visibleCount;

    /**
     * Index of the line the icon widget is drawn beside; a value outside the line range places it
     * nowhere.
     */
    private final int iconLine;

    private boolean editable = true;

    private int textColor = 0xFF025EC6;

    private int backgroundColor = 0xFF000000;

    /**
     * A value of '\0' means there is no mask character: canFocus then returns false and handleKey
     * skips the mask check.
     */
    private char maskChar = '\0';

    /** 1 when the platform lays text out right to left, else 0. */
    private static int rtlMode;
    
    private final int iconWidth;

    private final boolean showClear;

    protected final Font[] lineFonts;

    private Icon icon;

    private final SuggestMovementMethod model;

    /**
     * Taken from the model and false without one; when true, lines wrap instead of being truncated
     * or scrolled.
     */
    private final boolean wrapText;

    /**
     * When true, typing the mask character always returns -3.
     */
    private boolean keepOpen = false;
    
    /** If highlighted, draws a different color for the widget */
    protected int highlightColor = 0xFFFFF581;
    protected int highlightBorderColor = 0xFFFFF9DD;
    protected boolean highlighted = false;

    public TextBox(int x, int y, int width, int paddingLeft, int paddingRight,
                   Font font, String text, boolean showClear) {
        // Delegates through the Image-taking constructor with collapse count 0, no line fonts and
        // a null image, which that constructor wraps in an Icon.
        this(x, y, width, paddingLeft, paddingRight,
                font, text, showClear, 0, null, null);
    }

    public TextBox(int x, int y, int width, int paddingLeft, int paddingRight,
                   Font font, String text, boolean showClear, int visibleCount,
                   int iconLine, Font[] lineFonts, Icon icon,
                   SuggestMovementMethod model) {
        // Starts one line tall; the measure call below replaces this height.
        super(x, y, width, font.getHeight() + Widget.getPadding() * 2,
                paddingLeft, paddingRight, font);
        this.showClear = showClear;
        this.visibleCount = visibleCount;
        this.iconLine = iconLine;
        this.lineFonts = lineFonts;
        this.icon = icon;
        this.model = model;
        // wrapText and iconWidth must be set before setText, which reads wrapText and, through
        // getClearWidth, iconWidth.
        this.wrapText = model == null ? false : model.wrapText;
        iconWidth = font2.getGlyphWidth(ICON_CHAR);

        setText(text);
        // measure reads lines, so it must follow setText; a subclass that overrides measure has
        // its version run here.
        measure(false);

        AppContext.getInstance();
        // rtlMode is static, so the most recently constructed box sets the direction for every
        // TextBox.
        if (AppContext.isRightToLeft()) {
            rtlMode = 1;
        } else {
            rtlMode = 0;
        }
    }

    public TextBox(int x, int y, int width, int paddingLeft, int paddingRight,
                   Font font, String text, boolean showClear, int collapseCount,
                   Font[] lineFonts, Image icon) {
        // The collapse count is used as both visibleCount and iconLine.
        this(
                x, y, width, paddingLeft, paddingRight,
                font, text, showClear, collapseCount, collapseCount,
                lineFonts, new Icon(icon), null);
    }

    private int getIconExtent() {
        // Sums the space taken on the right of the text: the clear hint plus 2, the model image
        // plus 5 on each side, and the icon widget plus 5 on each side. For example, 40 + 2 + 26 +
        // 30 = 98.
        int width = 0;
        if (showClear && !AppContext.getInstance().isTouchUi()) {
            width += getClearWidth() + 2;
        }

        Image i = getIcon();
        if (i != null) {
            width += 5 + i.getWidth() + 5;
        }

        boolean hasIcon = getIconWidget() != null;
        // The icon widget's space is not reserved while a single focused line scrolls as a marquee
        // without wrapping.
        boolean isEnabled = lines.length != 1 || !usesLabel() || wrapText;

        return hasIcon && isEnabled ? width + 5 + getIconWidget().getWidth() + 5 : width;
    }

    private Image getIcon() {
        Image result = null;
        if (model != null) {
            IconInfo icon = model.icon;
            if (model.hasIcon()) {
                result = icon.image;
            }
        }
        return result;
    }

    private boolean isLineOverflowing(Font h) {
        // True only when both a font and an icon widget exist and the icon is taller than the
        // font's ascent plus 1.
        return h == null || getIconWidget() == null ?
                false : getIconWidget().getHeight() > (h.getAscent() + 1);
    }

    private boolean usesLabel() {
        return hasFocus() && singleLine != null;
    }

    @Override
    protected boolean canFocus() {
        return maskChar != '\0';
    }

    private int getClearWidth() {
        // The width is 0 on touch UIs or when showClear is off; otherwise it is the glyph, 12
        // pixels of spacing and resource string 172.
        if (!showClear || AppContext.getInstance().isTouchUi()) {
            return 0;
        }

        return iconWidth + 8 + 4 +
                font.stringWidth(ResourceStrings.getString(172));
    }

    @Override
    public int handleKey(KeyPress e) {
        int result;
        if (maskChar != '\0' && e.asChar() == maskChar) {
            // Focus is read before focusIfActive so the result depends on whether the box was
            // already focused: -3 if it was or keepOpen is set, otherwise -2.
            boolean wasTopmost = hasFocus();
            focusIfActive();
            if (keepOpen || wasTopmost) {
                result = -3;
            } else {
                result = -2;
            }
        } else if (!hasFocus()) {
            result = super.handleKey(e);
        } else {
            switch (e.getKeyCode()) {
                case 4: // falls through
                case 11:
                    // With the clear hint shown, key codes 4 and 11 yield -4; otherwise they yield
                    // -1.
                    result = showClear ? -4 : -1;
                    break;

                case 7:
                    result = -3;
                    break;

                default:
                    result = super.handleKey(e);
                    break;
            }
        }

        return result;
    }

    /**
     * Returns the Font to use for a given line: the line's own font if one
     * is set, else this TextBox's font.
     *
     * @param line zero-based line number
     * @param topmost whether this TextBox is topmost
     * @return the Font to use when drawing the corresponding <code>String</code>
     */
    protected Font getLineFont(int line, boolean topmost) {
        return lineFonts == null || line >= lineFonts.length ?
                font : lineFonts[line];
    }

    public void setColors(int fgColor, int bgColor) {
        textColor = fgColor;
        backgroundColor = bgColor;
    }

    @Override
    public void setText(String text) {
        this.text = text;
        lines = TextUtil.split(text, '\n');
        // A fresh cache sized to the new line count; onPaint fills each slot lazily.
        cachedLines = new String[lines.length];

        // A marquee is built only for a single unwrapped line wider than the content width; it
        // scrolls within the width left after the clear hint.
        if (lines.length == 1 && font.stringWidth(lines[0]) > getContentWidth() && !wrapText) {
            singleLine = new Marquee(
                    font, this.text, getContentWidth() - getClearWidth(),
                    0xFF2A4568);
        } else {
            singleLine = null;
        }
    }

    /**
     * Draws the cached, truncated text of a line.
     *
     * @param y Y position of line
     * @param line line number
     * @param lineFont the font to use
     */
    protected void drawLine(
            Canvas2 g,
            int x, int y,
            int line, Font lineFont) {
        // onPaint fills cachedLines[line] before each call, so the slot is non-null here.
        lineFont.drawString(g, cachedLines[line], x, y);
    }

    @Override
    protected void onVisibilityChange(boolean isVisible) {
        // Clearing the cache forces each line to be truncated again on the next paint.
        for (int i = 0, l = cachedLines.length; i < l; i++) {
            cachedLines[i] = null;
        }
        super.onVisibilityChange(isVisible);
    }

    /**
     * Sets coordinates for points outlining highlight shape.
     */
    public void setShape(int[][] sX, int[] sY, int[][] sZ, int[][] tC, int[] tI) {
        // The arrays are stored as given and passed to WidgetPainter.paintShape when a focused box
        // is highlighted.
        pointsX = sX;
        pointsY = sY;
        pointsZ = sZ;
        texCoords = tC;
        texIndex = tI;
    }

    @Override
    protected int handlePointerChild(MotionSample e, int screenX, int screenY) {
        return e.isInside() ? -3 : -1;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    protected void onPaint(Canvas2 g, int screenX, int screenY) {
        int width = getInnerWidth();
        int height = getInnerHeight();

        if (hasFocus()) {
            if (highlighted) {
                // A focused, highlighted box paints the shape first, then a gradient inset 3
                // pixels on each side.
                WidgetPainter.paintShape(g, screenX, screenY, width, height,
                    pointsX, pointsY, pointsZ, texCoords, texIndex);
                WidgetPainter.fillGradient(g, highlightBorderColor, highlightColor,
                        screenX + 3, screenY + 3, width - 6, height - 6);
            } else {
                WidgetPainter.paintFocus(g, screenX, screenY, this);
            }
            // The clear hint draws its label and then the glyph 4 pixels from the right edge, each
            // vertically centred.
            if (showClear && !AppContext.getInstance().isTouchUi()) {
                font.setColor(backgroundColor);
                int x = getInnerWidth() + screenX - getClearWidth();
                int y = (getInnerHeight() - font.getHeight()) / 2;
                font.drawString(g, ResourceStrings.getString(172), x, y + screenY);

                y = (getInnerHeight() - font2.getGlyphHeight(ICON_CHAR)) / 2;
                font2.drawGlyph(ICON_CHAR, g, getInnerWidth() + screenX -
                        iconWidth - 4, y + screenY);
            }
        } else {
            if (highlighted) {
                // An unfocused highlight reverses the gradient's two colors; without a highlight,
                // the marquee is reset instead.
                WidgetPainter.fillGradient(g, highlightColor, highlightBorderColor,
                        screenX, screenY, width, height);
            } else if (singleLine != null) {
                singleLine.reset();
            }
        }

        Image icon = getIcon();
        if (icon != null) {
            // centred
            int y = (getInnerHeight() - icon.getHeight()) / 2;
            g.drawImage(icon, getInnerWidth() + screenX - icon.getWidth() - 5,
                    y + screenY);
        }

        // Non-editable text uses a fixed color instead of textColor.
        font.setColor(editable ? textColor : 0xFFC8C8C8);

        int x = screenX + paddingLeft;
        int y = screenY + getOffset();

        // A focused single line that overflows scrolls as a marquee; every other case is drawn
        // line by line.
        if (lines.length == 1 && usesLabel() && !wrapText) {
            singleLine.paint(g, x, y);
        } else {
            for (int i = 0; i < lines.length; i++) {
                // Fonts depend on focus, so a subclass can show different lines when focused; a
                // null font skips the line entirely.
                Font lineFont = getLineFont(i, hasFocus());

                if (i == iconLine && getIconWidget() != null
                        && getIconWidget().isShown()) {
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipWidth = g.getClipWidth();
                    int clipHeight = g.getClipHeight();

                    // The clip is narrowed to the box so the icon cannot draw outside it, then
                    // restored below.
                    g.clipRect(screenX, screenY, width, height);
                    int overflowHeight;
                    int titleHeight;

                    if (isLineOverflowing(font)) {
                        overflowHeight = getOffset() + y;
                    } else {
                        overflowHeight = getIconWidget().getHeight();
                        titleHeight = lineFont.getAscent() + 1;
                        // If the line is taller than the icon, the icon moves down by about half
                        // the difference: an ascent of 11 gives a title height of 12, and an
                        // 8-pixel icon lands at y + (12 - 8 + 1) / 2 = y + 2.
                        overflowHeight = titleHeight > overflowHeight ?
                                (titleHeight - overflowHeight + 1) / 2 + y : y;
                    }

                    getIconWidget().draw(g, screenX + 5, overflowHeight);
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                    // x is not reset per line, so this line and every later one start after the
                    // icon and its 5-pixel margins.
                    x += getIconWidget().getWidth() + 5 + 5;
                }

                // In right-to-left mode a truncated line is right-aligned to the box; wrapped
                // lines always start at x.
                int sX = lineFont == null || rtlMode != 1 ? x :
                        screenX + width - lineFont.stringWidth(lines[i]);
                if (lineFont != null) {
                    int iconExtent = getIconExtent();
                    if (wrapText) {
                        String[] wrapped = WidgetPainter.wrapLines(
                            width - iconExtent, Integer.MAX_VALUE, lineFont,
                            lines[i], 0, true);
                        for (int j = 0; j < wrapped.length; j++) {
                            lineFont.drawString(g, wrapped[j], x, y);
                            y += lineFont.getHeight();
                        }
                    } else {
                        if (cachedLines[i] == null) {
                            // Truncated once with "..." to the line width minus the right-side
                            // extent, then reused until setText or a visibility change clears the
                            // cache.
                            cachedLines[i] = TextLayout.truncateWithSuffix(
                                lines[i], lineFont,
                                getLineWidth(i) - iconExtent, "...");
                        }

                        drawLine(g, sX, y, i, lineFont);
                        y += lineFont.getHeight();
                    }
                }
            }
        }

        // Reset font color.
        font.setColor(0);
    }

    /**
     * Height is the top and bottom offset plus each shown line's height, or that height times its
     * wrapped row count. The icon line instead needs the icon height plus two offsets, and two
     * more if it overflows; the larger total wins. For example, offset 2 and two 10-pixel lines
     * give 24, but an overflowing 30-pixel icon needs 38.
     */
    protected void measure(boolean topmost) {
        int height = getOffset()*2;
        int iconHeight = 0;
        Font lineFont;

        for (int i = 0; i < lines.length; i++) {
            lineFont = getLineFont(i, topmost);

            if (i == iconLine && getIconWidget() != null
                    && getIconWidget().isShown()) {
                iconHeight += getIconWidget().getHeight()
                        + getOffset() * 2
                        + (isLineOverflowing(font) ? getOffset() * 2 : 0);
            }

            // Lines with a null font are skipped, as in onPaint.
            if (lineFont == null) {
                continue;
            }

            if (wrapText) {
                // Wraps at the same width onPaint uses, so the measured height matches what is
                // drawn.
                int width = getInnerWidth() - getIconExtent();
                String[] wrapped = WidgetPainter.wrapLines(
                    width, Integer.MAX_VALUE, lineFont, lines[i], 0, true);
                height += (lineFont.getHeight() * wrapped.length);
            } else {
                height += lineFont.getHeight();
            }
        }
        setHeight(Math.max(height, iconHeight));
    }

    public Icon getIconWidget() {
        return icon;
    }

    public SuggestMovementMethod getModel() {
        return model;
    }

    @Override
    public void onItemSelected(int index) {
        // Repaints only while the marquee is in use; the index is always passed on to the icon
        // widget.
        if (usesLabel()) {
            repaint();
        }

        if (icon != null) {
            icon.select(index);
        }
    }

    @Override
    protected void onResized(int x, int y, int prevWidth, int prevHeight) {
        if (prevWidth != getInnerWidth()) {
            // A width change reruns setText so the marquee decision and the truncation cache fit
            // the new width.
            setText(text);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
    
    @Override
    public boolean isInteractive() {
        return editable;
    }
}
