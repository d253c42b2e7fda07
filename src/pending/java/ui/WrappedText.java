/*
 * Displays word-wrapped multi-line text from a suggestion model, with a left column reserved for
 * an icon and a right column for optional trailing text drawn in a filled box. The constructor
 * derives the lines, per-line fonts and both column widths from the model, then sets the height by
 * wrapping every line at the width between the columns. onPaint wraps at that same width, so the
 * drawn text fills the measured height. While focused, key code 7 gives -3, and a pointer event
 * inside gives -3 at any time.
 */
package ui;

import app.input.KeyPress;
import app.input.MotionSample;
import html.TextUtil;
import app.mapview.IconInfo;
import app.mapview.SuggestMovementMethod;
import app.mapview.Suggestion;
import app.mapview.Theme;
import resources.ResourceIcon;
import app.text.Font;
import app.text.Canvas2;
import ui.widget.Component;
import ui.widget.Icon;
import app.ui.WidgetPainter;

/**
 * This widget displays word-wrapped text with an optional icon.
 */
public class WrappedText extends Component {
    /**
     * Creates a text view based on a suggestion object.
     */
    public WrappedText(
        int x, int y, int width, Font font, SuggestMovementMethod model, boolean focusable) {
        // Height starts at 0 and is set by updateSize, which must run last because it reads the
        // lines, fonts and column widths.
        super(x, y, width, 0);
        this.font = font;
        this.model = model;
        this.focusable = focusable;

        this.lines = TextUtil.split(Theme.normalize(model.lines), '\n');
        this.lineFonts = Theme.fontsFor(model.lines);

        this.leftWidth = computeLeftWidth(font, model);
        this.rightWidth = computeRightWidth(font, model);
        updateSize();
    }

    /**
     * Computes the full height necessary given the subset of lines and
     * fonts passed in.
     */
    private int measureLines(int width, String[] lines, Font[] lineFonts) {
        int height = 0;
        for (int i = 0; i < lines.length; i++) {
            Font font = getLineFont(i, lineFonts);
            String[] wrappedLines = wrapLine(lines, i, width, font);
            // Each source line adds its font height times its number of wrapped rows, so a line
            // wrapping to 3 rows at height 12 adds 36.
            height += (font.getHeight() * wrappedLines.length);
        }

        return height;
    }


    private static int computeLeftWidth(Font font, SuggestMovementMethod model) {
        int width = 0;

        width += LabelField.getCharWidthHint(font);
        Icon icon = WrappedText.iconOf(model);

        // The left column is two character widths, plus the icon width and 4 pixels on each side
        // when the icon is shown; for example, 12 + 16 + 8 = 36.
        return icon.isShown() ? width + icon.getWidth() + 4 + 4 : width;
    }

    private static Icon iconOf(SuggestMovementMethod model) {
        Icon icon;
        IconInfo iconInfo = model.leftIcon;
        // Without an icon path, an Icon built from null is returned, and computeLeftWidth still
        // queries its isShown.
        if (iconInfo == null || iconInfo.path == null) {
            icon = new Icon(null);
        } else {
            icon = new ResourceIcon(iconInfo.path, iconInfo.size);
        }

        return icon;
    }

    private Font getLineFont(int line, Font[] lineFonts) {
        // Lines past the end of the per-line font array use the widget font.
        return line >= this.lineFonts.length ? font : lineFonts[line];
    }

    private String[] wrapLine(String[] lines, int line, int width, Font font) {
        return WidgetPainter.wrapLines(
            width, Integer.MAX_VALUE, font, lines[line], 0, true);
    }

    private static int computeRightWidth(Font font, SuggestMovementMethod model) {
        int width = 0;
        if (model.trailing != null && !TextUtil.isEmpty(model.trailing.text)) {
            // With trailing text, the right column is 4 pixels plus the text width plus two
            // character widths, for example 4 + 30 + 12 = 46; otherwise it is just 4.
            width = 4 + font.stringWidth(model.trailing.text)
                    + LabelField.getCharWidthHint(font);
        } else {
            width += 4;
        }

        return width;
    }

    private void updateSize() {
        // Total height is the top and bottom padding plus the wrapped lines measured at the width
        // between the columns.
        setHeight(Widget.getPadding() * 2 + measureLines(
            getInnerWidth() - (leftWidth + rightWidth), lines, lineFonts));
    }

    private final Font font;

    private final SuggestMovementMethod model;
    
    private final boolean focusable;

    private String[] lines;

    private Font[] lineFonts;

    private int leftWidth;

    private int rightWidth;

    @Override
    public int handleKey(KeyPress e) {
        int result;
        // Only a focused widget turns key code 7 into -3; every other key goes to the base class.
        if (!hasFocus()) {
            result = super.handleKey(e);
        } else {
            switch (e.getKeyCode()) {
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

    @Override
    protected int handlePointerChild(MotionSample e, int screenX, int screenY) {
        return e.isInside() ? -3 : -1;
    }

    public Suggestion getModel() {
        return model;
    }

    @Override
    protected void onPaint(Canvas2 g, int screenX, int screenY) {
        int width = getInnerWidth();
        int height = getInnerHeight();

        if (hasFocus()) {
            WidgetPainter.paintFocusFrame(g, screenX, screenY, width, height);
        }

        int x = screenX;
        int y = screenY;

        if (model.trailing != null && !TextUtil.isEmpty(model.trailing.text)) {
            int length = font.stringWidth(model.trailing.text);
            g.setColor(0x7C9CD2);
            // The filled box starts one pixel left of the trailing text and ends where the text
            // ends, 2 pixels in from the right edge and 2 below the top.
            g.fillRect(
                    x + width - (length + 3),
                    y + 2,
                    length + 1, font.getHeight());

            font.drawString(g, model.trailing.text,
                    x + width - (length + 2),
                    y + 2);
        }

        x += leftWidth;
        y += Widget.getPadding();

        // This must match the width updateSize uses, or the painted rows would not fit the
        // measured height.
        int wrapWidth = width - (leftWidth + rightWidth);
        for (int i = 0; i < lines.length; i++) {
            Font font = getLineFont(i, lineFonts);
            String[] texts = wrapLine(lines, i, wrapWidth, font);

            for (int j = 0; j < texts.length; j++) {
                font.drawString(g, texts[j], x, y);
                y += font.getHeight();
            }
        }
    }

    @Override
    public boolean isInteractive() {
        return focusable;
    }
}
