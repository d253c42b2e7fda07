/*
 * Extends the text box so that it shows only its first lines while collapsed and every line when
 * expanded, changing its height as visibility changes. It overrides getLineFont to return null for
 * hidden lines, which the parent's paint and measure skip, and overrides measure to compute the
 * matching height.
 */
package ui;

import app.mapview.SuggestMovementMethod;
import app.text.Font;
import app.text.Image;
import ui.widget.Icon;

/**
 * A text box that shows the first <code>x</code> lines. If the box is
 * selected, it shows the complete box.
 */
public class CollapsibleBox extends TextBox {
    public CollapsibleBox(int x, int y, int width, int paddingLeft,
                          int paddingRight, Font font, String text,
                          int collapseCount, Font[] lineFonts, Image icon) {
        this(
                x, y, width, paddingLeft, paddingRight,
                font, text,
                collapseCount, collapseCount,
                lineFonts, new Icon(icon), null);
    }

    public CollapsibleBox(int x, int y, int width, int paddingLeft,
                          int paddingRight, Font font, String text,
                          int collapseCount, int iconLine,
                          Font[] lineFonts, Icon icon, SuggestMovementMethod model) {
        super(x, y, width, paddingLeft, paddingRight, font, text, false,
                collapseCount, iconLine, lineFonts, icon, model);
        // The parent constructor has already measured the collapsed height through this override;
        // this call switches to the full height.
        measure(true);
    }

    private int computeHeight(boolean topmost) {
        int height = getOffset() * 2;
        if (topmost) {
            for (int k = 0; k < lines.length; k++) {
                height += getLineFont(k, topmost).getHeight();
            }
        } else {
            height += (font.getHeight() * (visibleCount + 1));
        }
        return height;
    }

    @Override
    protected Font getLineFont(int aLine, boolean topmost) {
        // When not topmost, lines past visibleCount get a null font and so are neither drawn nor
        // measured.
        return topmost ? aLine < lineFonts.length ? lineFonts[aLine] : font
                : aLine <= visibleCount ? super.getLineFont(aLine, topmost)
                        : null;
    }

    @Override
    protected void onVisibilityChange(boolean isVisible) {
        measure(isVisible);
        super.onVisibilityChange(isVisible);
    }

    @Override
    protected void measure(boolean topmost) {
        setHeight(computeHeight(topmost));
    }
}
